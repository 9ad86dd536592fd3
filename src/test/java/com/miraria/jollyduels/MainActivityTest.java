/*
 * End-to-end Robolectric tests for the menu activity against the local game server set up by
 * AppTestCase. They cover the start-up state and music, registration and the login with a stored
 * password, and nickname checks. They also cover falling back to the secondary address, the
 * address saved in Settings, the rankings and the friends list. Server effects arrive on network
 * threads, so they are awaited with waitFor, which settles the main looper between checks.
 */
package com.miraria.jollyduels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miraria.baseclasses.Constants;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.jollyduels.fragments.mainmenu.MainMenuFragment;
import com.miraria.jollyduels.fragments.rankings.RankingsFragment;
import com.miraria.jollyduels.fragments.registration.RegistrationFragment;
import com.miraria.jollyduels.fragments.searchfriends.SearchFriendsFragment;
import com.miraria.jollyduels.fragments.settings.SettingsFragment;
import com.miraria.testsupport.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.Buddy;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheMenuWithRegistrationOnTopAndPlaysMusic() throws Exception {
        start();
        assertTrue(top() instanceof RegistrationFragment);
        assertNotNull(activity.findViewById(R.id.play_button));
        // A first start shows the full 5 energy units.
        assertEquals("5", ((TextView) activity.findViewById(R.id.energy_counter)).getText().toString());
        int online = Integer.parseInt(((TextView) activity.findViewById(R.id.onlineplayers_label)).getText().toString());
        assertTrue(online >= 900 && online <= 1300);

        activity.onBackPressed();
        assertTrue("back is ignored while registering", top() instanceof RegistrationFragment);

        // Each login, resume and game starts the ping timer again, and no old ping thread stays.
        long pingThreads = pingThreads();
        for (int i = 0; i < 3; i++) {
            communication().startPingTimer();
        }
        waitFor("the old ping threads end", () -> pingThreads() <= pingThreads);

        // The player is read from a private field because the activity exposes no accessor.
        MediaPlayer music = (MediaPlayer) TestSupport.field(activity, "mediaPlayer");
        assertTrue(music.isPlaying());
        // Pausing stops the music. Destroying releases both players, which leaves them in the END
        // state.
        controller.pause();
        assertFalse(music.isPlaying());
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) TestSupport.field(activity, "startGameSound")).getState());
    }

    private static long pingThreads() {
        // Executors' default thread factory names its threads pool-N-thread-M. Other pools in the
        // JVM may match too, which is why only a count that does not grow is checked.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    @Test
    public void registeringSavesThePasswordAndTheNextStartLogsInWithIt() throws Exception {
        register("alice");
        // Registration stores a non-empty password obtained at login, together with the nickname
        // as the username.
        assertFalse(appData().getString("password", "").isEmpty());
        assertEquals("alice", appData().getString("username", ""));

        // Connecting again closes the old connection.
        SmartFox first = (SmartFox) TestSupport.field(communication(), "smartFoxClient");
        // Calling connect on a live manager replaces the client. The old SmartFox object reports
        // itself disconnected right away.
        communication().connect();
        assertFalse("the old connection is closed", first.isConnected());
        waitFor("the new connection", () -> communication().isConnected());

        // restart destroys the activity, resets the singletons and waits until the server drops
        // the old login. The next login can therefore only come from the stored credentials.
        restart("alice");
        // The client sends the login before it hides the connecting view.
        waitFor("the stored password logs in and the connecting view hides", () -> server.isLoggedIn("alice")
                && activity.findViewById(R.id.connecting_view).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aWrongStoredPasswordGetsNoLogin() throws Exception {
        // A server session for this name is opened and then closed, so the server already knows
        // the name when the wrong password is tried.
        TestSupport.otherPlayer("alice").disconnect();
        appData().edit().putString("username", "alice").putString("password", "wrong").commit();
        start();
        waitFor("the connection", () -> communication().isConnected());
        // A fixed pause gives a login reply time to arrive. The assert then shows that nothing
        // logged in during it.
        Thread.sleep(300);
        assertFalse(server.isLoggedIn("alice"));
    }

    @Test
    public void nicknamesThatAreEmptyOrHoldASemicolonAreRefused() throws Exception {
        start();
        // Both invalid forms, one with a semicolon and one empty, get the same dialog. click
        // settles the looper, so the dialog exists before it is read.
        for (String nickname : new String[] {"a;b", ""}) {
            ((EditText) activity.findViewById(R.id.nickname_edittext)).setText(nickname);
            click(R.id.register_button);
            assertEquals("Invalid username", title(dialog()));
        }
        // A refused nickname starts no connection, and the registration screen stays on top.
        assertFalse(communication().isConnected());
        assertTrue(top() instanceof RegistrationFragment);
    }

    @Test
    public void theConnectingViewShowsWhileOfflineAndAFailedConnectionTriesTheOtherAddress() throws Exception {
        // The server is stopped before the start, and the primary key is changed to an address
        // with no server, so the first attempts fail.
        server.stop();
        appData().edit().putString("username", "alice").putString("password", "secret")
                .putString(Constants.STEFAN_IP_KEY, "127.0.0.2").commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connecting_view).getVisibility());

        // Only the secondary address, 127.0.0.1, has a server.
        server = TestSupport.startServer(GameServer.DEFAULT_GOAL);
        // The connecting view can only hide once a connection succeeds through the secondary
        // address to the restarted server.
        waitFor("the connecting view hides", () -> activity.findViewById(R.id.connecting_view).getVisibility() == View.INVISIBLE);
        assertTrue(communication().isConnected());
    }

    @Test
    public void theAddressSavedInSettingsIsTheOneTheNextConnectionUses() throws Exception {
        // Both keys point at an address with no server, so only the edit made in Settings can make
        // the login succeed.
        appData().edit().putString(Constants.STEFAN_IP_KEY, "127.0.0.2").putString(Constants.PETAR_IP_KEY, "127.0.0.2").commit();
        start();
        activity.findViewById(R.id.settings_button).performClick();
        assertTrue(top() instanceof SettingsFragment);
        EditText primary = view(R.id.primary_ip_edittext);
        assertEquals("127.0.0.2", primary.getText().toString());
        primary.setText(TestSupport.HOST);
        // click settles the looper, so the save listener's commit has run before the preference is
        // read.
        click(R.id.settings_save_button);
        assertEquals(TestSupport.HOST, appData().getString(Constants.STEFAN_IP_KEY, ""));

        ((EditText) activity.findViewById(R.id.nickname_edittext)).setText("alice");
        activity.findViewById(R.id.register_button).performClick();
        waitFor("the login through the saved address", () -> server.isLoggedIn("alice"));
    }

    @Test
    public void rankingsShowTheOwnEntryInTheHeaderAndListEveryPlayer() throws Exception {
        // The other player makes the rankings hold two entries.
        TestSupport.otherPlayer("bob");
        register("alice");
        click(R.id.rankings_button);
        assertTrue(top() instanceof RankingsFragment);
        waitFor("the header", () -> ((TextView) view(R.id.rankings_playername_textview)).getText().toString().equals("alice"));
        // A newly registered player starts at a rating of 1000.
        assertEquals("1000", ((TextView) view(R.id.rankings_rating_textview)).getText().toString());

        ListView list = view(R.id.rankings_listView);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) second.findViewById(R.id.player_position)).getText().toString());
        // Positions are 1-based, and the other player, with no games played, shows 0% wins.
        assertEquals("0%", ((TextView) second.findViewById(R.id.player_info_wins_textview)).getText().toString());

        // Back tells the menu it is visible again, and it shows the energy spent meanwhile.
        EnergyManager.sharedEnergyManager().useEnergy();
        click(R.id.rankings_backbutton);
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals("4", ((TextView) view(R.id.energy_counter)).getText().toString());
    }

    /**
     * Checks the rows in order: each name matches, and each details text is the 1-based position
     * of its row.
     */
    private void assertFriends(String... names) {
        ListView friends = view(R.id.friends_listView);
        assertEquals(names.length, friends.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.friend_name_textview)).getText().toString());
            assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.friend_details_textview)).getText().toString());
        }
    }

    @Test
    public void aFriendAddedByNicknameIsListedInManageFriendsAlsoAtTheNextStart() throws Exception {
        TestSupport.otherPlayer("bob");
        register("alice");
        click(R.id.manage_friends_button);
        assertFriends();
        click(R.id.add_friends_button);
        assertTrue(top() instanceof SearchFriendsFragment);

        // The nickname field is still empty here, so the invalid-username dialog shows and nothing
        // is sent.
        click(R.id.search_add_button);
        assertEquals("Invalid username", title(dialog()));

        ((EditText) view(R.id.search_nickname_edittext)).setText("bob");
        click(R.id.search_add_button);
        waitFor("bob in the buddy list", () -> !communication().getBuddyList().isEmpty());
        Buddy buddy = communication().getBuddyList().get(0);
        assertEquals("bob", buddy.getName());
        // BuddyManager writes this line under tag sik3 when the buddy-add event arrives. Waiting
        // for it makes sure the list shown after back reflects the addition.
        waitFor("BuddyManager.onBuddyAdd", () -> ShadowLog.getLogsForTag("sik3").stream()
                .anyMatch(log -> log.msg.equals("bob is added in your BuddyList")));
        click(R.id.search_backbutton);
        assertFriends("bob");

        // The singletons are reset by the restart, so the list can only come back through the
        // buddy list received at login.
        restart("alice");
        waitFor("the buddy list of the login", () -> !communication().getBuddyList().isEmpty());
        click(R.id.manage_friends_button);
        assertFriends("bob");
    }
}
