/*
 * Robolectric tests for the game activity, AndroidLauncher, built on AppTestCase. launch() first
 * starts the menu activity when none is running, then builds and sets up the launcher. The tests
 * cover the delayed hiding of the loading image, the leave dialog on back in a game room, and
 * lives checked against EnergyManager and the unlimited-energy flag. They also cover what pausing
 * does to the game room, the stage, the ping task and the log delegate.
 */
package com.miraria.jollyduels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.ShadowAndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.matchthreegame.MyGdxGame;
import com.miraria.testsupport.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;

/**
 * BackPressingShadowActivity keeps Android's own back behaviour for the launcher instead of
 * Robolectric's, which finishes at once.
 */
@Config(shadows = {ShadowAndroidGraphics.class, BackPressingShadowActivity.class})
public class AndroidLauncherTest extends AppTestCase {
    private ActivityController<AndroidLauncher> launcherController;
    private AndroidLauncher launcher;

    /** The menu comes first, as on a device: it loads the heroes and the energy the game uses. */
    private AndroidLauncher launch() {
        // Reuses a menu activity a test has already started, for example through register(),
        // instead of creating a second one.
        if (activity == null) {
            start();
        }
        launcherController = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = launcherController.get();
        return launcher;
    }

    @Test
    public void itStartsAndHidesItsLoadingImageHalfASecondAfterTheGameAsks() throws Exception {
        launch();
        View loadingImage = (View) TestSupport.field(launcher, "loadingImage");
        assertEquals(View.VISIBLE, loadingImage.getVisibility());
        launcher.hideLoadingImage();
        // 450 ms is just short of the half second, so the image still shows. After 100 ms more,
        // 550 ms in all, it is gone. The two checks bracket the delay from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(View.VISIBLE, loadingImage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, loadingImage.getVisibility());
    }

    @Test
    public void backInAGameRoomAsksBeforeLeaving() throws Exception {
        launch();
        launcher.onBackPressed();
        assertNull("outside a game room back does nothing", dialog());

        communication().isInGameRoom = true;
        launcher.onBackPressed();
        AlertDialog leave = dialog();
        assertEquals("Leave the game ?", title(leave));
        // The negative button keeps the player in the room and the activity alive.
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's effects are posted to the main looper, so they must run before the checks.
        settle();
        assertFalse(launcher.isFinishing());
        assertTrue(communication().isInGameRoom);

        launcher.onBackPressed();
        // A second back opens a new dialog. dialog() returns the latest one shown.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(launcher.isFinishing());
        assertFalse(communication().isInGameRoom);
    }

    @Test
    public void lifesFollowTheEnergyAndTheUnlimitedEnergyFlag() throws Exception {
        launch();
        // EnergyManager starts at 5, and each useLife spends one, so the sixth check finds 0 and
        // fails.
        for (int i = 0; i < 5; i++) {
            assertTrue(launcher.haveEnoughLifes());
            launcher.useLife();
        }
        assertFalse(launcher.haveEnoughLifes());
        assertEquals(0, EnergyManager.sharedEnergyManager().getCurrentEnergy());

        // With the flag set in appData, lives count as enough even at zero energy, and useLife
        // spends nothing.
        appData().edit().putBoolean("isUnlimitedEnergy", true).commit();
        assertTrue(launcher.haveEnoughLifes());
        launcher.useLife();
        assertEquals(0, EnergyManager.sharedEnergyManager().getCurrentEnergy());
    }

    @Test
    public void pausingTheGameLeavesItsRoomAndFinishes() throws Exception {
        register("alice");
        launch();
        // What the device's GL thread does first: it reads the GL extensions, and the game creates its screen and stage.
        Gdx.gl = Gdx.gl20 = TestSupport.mockGL();
        // Reflection is needed because the field is private and is normally filled only on the GL
        // thread.
        java.lang.reflect.Field extensions = Gdx.graphics.getClass().getDeclaredField("extensions");
        extensions.setAccessible(true);
        extensions.set(Gdx.graphics, "");
        MyGdxGame game = (MyGdxGame) TestSupport.field(launcher, "game");
        // create() is called by hand because no GL thread runs here. It builds the screen whose
        // stage is checked below.
        game.create();
        // The stage is read before pausing, because pausing disposes it and empties its actors.
        Stage stage = (Stage) TestSupport.field(TestSupport.field(game, "screen"), "stage");
        // Joining the waiting list puts the registered player into a game room on the server. The
        // reply comes from a network thread, hence waitFor.
        communication().joinUserToWaitingList();
        waitFor("a game room", () -> server.isInGameRoom("alice"));

        // Pausing alone must finish the launcher, clear the stage and drop the ping task. The room
        // exit reaches the server asynchronously, so it is awaited.
        launcherController.pause();
        assertTrue(launcher.isFinishing());
        assertEquals("the screen's stage is disposed", 0, stage.getActors().size);
        assertNull("no more pings", TestSupport.field(communication(), "pingTask"));
        waitFor("the player leaves the game room", () -> !server.isInGameRoom("alice"));

        // Back in the menu, the log is the menu's again.
        controller.pause().resume();
        // The log delegate is held weakly, so the check compares what the reference points to.
        assertSame(activity, ((WeakReference<?>) TestSupport.field(communication(), "logDelegate")).get());
    }
}
