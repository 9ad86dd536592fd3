package com.miraria.jollyduels;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.fragments.mainmenu.MainMenuFragment;
import com.miraria.testsupport.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The app under Robolectric, with the game server stand-in on this machine and Settings pointing at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackPressingShadowActivity.class)
public abstract class AppTestCase {
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpApp() throws Exception {
        // The menu's buttons pulse forever; frames must not advance the clock on their own.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        TestSupport.resetSingletons();
        server = startServer();
        appData().edit().putString(Constants.STEFAN_IP_KEY, TestSupport.HOST).putString(Constants.PETAR_IP_KEY, TestSupport.HOST).commit();
    }

    protected GameServer startServer() throws Exception {
        return TestSupport.startServer(GameServer.DEFAULT_GOAL);
    }

    @After
    public void tearDownApp() throws Exception {
        if (server != null) {
            server.stop();
        }
        TestSupport.resetSingletons();
    }

    protected static SharedPreferences appData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Closes the app and starts it again, as a new process, with what it stored. */
    protected MainActivity restart(String nickname) throws Exception {
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();
        waitFor("the old connection is gone", () -> !server.isLoggedIn(nickname));
        return start();
    }

    protected MainActivity register(String nickname) throws Exception {
        start();
        ((EditText) activity.findViewById(R.id.nickname_edittext)).setText(nickname);
        activity.findViewById(R.id.register_button).performClick();
        // The registration closes once the server's login has given the password.
        waitFor("the registration closes", () -> top() instanceof MainMenuFragment);
        return activity;
    }

    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitUntil(what, condition, () -> settle());
    }

    /**
     * Runs what is due on the main thread over one more frame: with paused frames a layout's sync
     * barrier holds the queue until a frame runs.
     */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void click(int id) {
        top().getView().findViewById(id).performClick();
        settle();
    }

    protected Fragment top() {
        settle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    protected static CommunicationManager communication() {
        return CommunicationManager.sharedManager();
    }
}
