package com.miraria.matchthreegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miraria.baseclasses.GameState;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.gameobjects.GameSwap;
import com.miraria.com.miraria.stages.GameStage;
import com.miraria.testsupport.TestSupport;

import org.junit.Test;

/** With goals of 0 the first move ends the game. */
public class GameOverTest extends GameTestCase {

    @Override
    protected int goal() {
        return 0;
    }

    /** Plays the first move if it is ours, and waits for the win or lose screen. */
    private Label playToTheEnd(GameStage stage) throws Exception {
        if (GameInfo.sharedInfo().getIsMyTurn()) {
            GameSwap swap = stage.level.getPossibleSwap();
            swipe(stage, swap.cookieA, swap.cookieB);
        }
        Label ratingWon = (Label) TestSupport.field(stage, "ratingWon");
        waitUntil("the game-over screen", () -> ratingWon.isVisible());
        onRenderThread(() -> { }); // the frame that shows the numbers has set them all
        assertEquals(GameState.GAME_OVER, TestSupport.field(stage, "gameState"));
        boolean won = GameInfo.sharedInfo().winnerID == GameInfo.sharedInfo().localPlayer.playerId;
        assertEquals(won ? "+10" : "-5", ratingWon.getText().toString());
        return ratingWon;
    }

    @Test
    public void theGameOverScreenLeadsHomeOrToANewGameWhileLifesLast() throws Exception {
        GameStage first = waitForTheBoard();
        playToTheEnd(first);

        touch(first, 550, 100);
        touch(first, 550, 100);
        assertEquals("a second tap plays no other game", 1, lifesUsed.get());
        waitUntil("a new game", () -> stage() != first);
        GameStage second = waitForTheBoard();
        playToTheEnd(second);

        lifes = 0;
        touch(second, 550, 100);
        assertEquals("without lifes play again goes home", 1, mainMenuShown.get());
        touch(second, 100, 100);
        assertEquals(2, mainMenuShown.get());
        assertEquals(1, lifesUsed.get());
        assertTrue(server.isLoggedIn(NAME));
    }

    @Test
    public void noHintPulsesUnderTheLoseScreen() throws Exception {
        lifes = 100;
        GameStage stage = waitForTheBoard();
        // A game that starts with our move is won at once: play again until the bot moves first.
        while (GameInfo.sharedInfo().getIsMyTurn()) {
            playToTheEnd(stage);
            GameStage won = stage;
            touch(stage, 550, 100);
            waitUntil("a new game", () -> stage() != won);
            stage = waitForTheBoard();
        }
        playToTheEnd(stage);

        // The bot's winning move handed us the turn, whose timer would show a hint at 10 s left.
        int secondsLeft = (Integer) TestSupport.field(stage, "moveLength");
        long end = System.currentTimeMillis() + (secondsLeft - 8) * 1000L;
        while (System.currentTimeMillis() < end) {
            assertFalse("no hint pulses", stage.level.getCookies().stream().anyMatch(cookie -> cookie.sprite.getActions().size > 0));
            Thread.sleep(100);
        }
    }
}
