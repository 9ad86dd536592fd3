/*
 * Robolectric tests that drive the app's main menu through AppTestCase helpers (register, start,
 * click, settle, dialog, top) and check energy, store navigation, game launch and the reminder
 * alarm. Each test registers or starts the activity, clicks views, and lets pending work run with
 * settle. It then inspects the fragment on top, the next started activity, the shared
 * EnergyManager singleton and shadowed system services. The energy assertions expect five energy
 * at start: one play leaves 4, and unlimited energy leaves 5.
 */
package com.miraria.jollyduels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;

import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.jollyduels.Notifications.AlarmNotificationReceiver;
import com.miraria.jollyduels.fragments.friendsgame.FriendsGameFragment;
import com.miraria.jollyduels.fragments.managefriends.ManageFriendsFragment;
import com.miraria.jollyduels.fragments.play.PlayFragment;
import com.miraria.jollyduels.fragments.searchfriends.SearchFriendsFragment;
import com.miraria.jollyduels.fragments.store.StoreFragment;
import com.miraria.testsupport.TestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class MenuScreensTest extends AppTestCase {

    /**
     * Robolectric removes the intent from its queue when it is read, so a second call sees only
     * later launches; null means nothing was started since the last read, which lets a test assert
     * that a click launched nothing.
     */
    private String startedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theEnergyButtonShowsTheEnergyDialogWhoseBuyButtonOpensTheStore() throws Exception {
        register("alice");
        click(R.id.energy_button);
        AlertDialog energyDialog = dialog();
        assertEquals("Energy", title(energyDialog));
        // The positive button should open the store; settle lets the pending fragment transaction
        // run before top() is read.
        energyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(top() instanceof StoreFragment);
    }

    @Test
    public void playSpendsEnergyAndStartsTheGameAndWithoutEnergyShowsTheDialog() throws Exception {
        start();
        activity.findViewById(R.id.play_button).performClick();
        settle();
        assertEquals(AndroidLauncher.class.getName(), startedActivity());
        // Starting from 5, one play spends one and leaves 4.
        assertEquals(4, EnergyManager.sharedEnergyManager().getCurrentEnergy());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searching_for_game_view).getVisibility());
        assertTrue(((MediaPlayer) TestSupport.field(activity, "startGameSound")).isPlaying());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("Start Game")));

        // Four more uses spend the remaining 4 and leave 0, so the next click must show the dialog
        // instead of launching.
        for (int i = 0; i < 4; i++) {
            EnergyManager.sharedEnergyManager().useEnergy();
        }
        activity.findViewById(R.id.play_button).performClick();
        settle();
        assertEquals("Not enough energy", title(dialog()));
        // Null here proves no second launch, because startedActivity above already consumed the
        // first launch's intent.
        assertNull(startedActivity());
    }

    @Test
    public void unlimitedEnergyHidesTheCountAndPlaySpendsNothing() throws Exception {
        // The flag is written before start() so the activity finds it as it starts; commit writes
        // it synchronously.
        appData().edit().putBoolean("isUnlimitedEnergy", true).commit();
        start();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.energy_counter).getVisibility());
        activity.findViewById(R.id.play_button).performClick();
        settle();
        assertEquals(AndroidLauncher.class.getName(), startedActivity());
        // Energy stays at 5, so the unlimited play spent nothing.
        assertEquals(5, EnergyManager.sharedEnergyManager().getCurrentEnergy());
    }

    @Test
    public void friendsScreensLeadToSearchFriendsAndPlayFragmentStartsGames() throws Exception {
        start();
        activity.findViewById(R.id.manage_friends_button).performClick();
        assertTrue(top() instanceof ManageFriendsFragment);

        // Adds PlayFragment to the fragment container directly; settle runs the commit so its
        // buttons exist before click() looks for them.
        activity.getFragmentManager().beginTransaction().add(R.id.fragment_container, new PlayFragment()).commit();
        settle();
        click(R.id.quick_play_button);
        assertEquals(AndroidLauncher.class.getName(), startedActivity());
        assertEquals(4, EnergyManager.sharedEnergyManager().getCurrentEnergy());
        click(R.id.friends_game_button);
        assertTrue(top() instanceof FriendsGameFragment);
        click(R.id.add_friends_button);
        assertTrue(top() instanceof SearchFriendsFragment);
    }

    @Test
    public void theReminderAlarmIsSetAtStartAndPostsANotificationThatOpensTheApp() throws Exception {
        start();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // 24 * 3600000 ms is one day to the first trigger and 48 * 3600000 ms two days between
        // repeats; exact equality holds only if the test clock has not moved since start() set the
        // alarm.
        assertEquals(SystemClock.elapsedRealtime() + 24 * 3600000L, alarm.getTriggerAtMs());
        assertEquals(48 * 3600000L, alarm.getIntervalMs());
        // Unwraps the alarm's PendingIntent to the broadcast it would send, which must target
        // AlarmNotificationReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        // Calls the receiver directly with the saved intent, as the alarm would, and then reads
        // the first notification it posted.
        new AlarmNotificationReceiver().onReceive(context, fired);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // The notification's contentIntent is what a tap sends; its saved intent must launch
        // MainActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
