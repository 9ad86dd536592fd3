/*
 * Tests of the match-three game screen against a test server, through GameTestCase helpers that
 * wait for the board and the player's turn, swipe or touch the stage, and run code on the render
 * thread. The tests read GameStage's private fields through TestSupport.field and compare the
 * client's board and counters with the server's. Some tests inject server messages: moveResponse
 * builds an "MR" extension response and dispatches it through CommunicationManager. board fills
 * the 9x9 board in a known pattern, and showsBoard checks that pattern. Game state changes on the
 * render thread, so the tests poll with waitUntil, and an empty onRenderThread task waits for the
 * current frame to end.
 */
package com.miraria.matchthreegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.miraria.baseclasses.AnimatedImage;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.Player;
import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.gameobjects.GameSwap;
import com.miraria.com.miraria.stages.GameStage;
import com.miraria.com.miraria.stages.PlayerInterfaceGroup;
import com.miraria.com.miraria.stages.SearchingForGameGroup;
import com.miraria.testsupport.TestSupport;

import org.junit.Test;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import sfs2x.client.core.SFSEvent;

public class GameScreenTest extends GameTestCase {

    @Test
    public void theGameJoinsTheWaitingListAndShowsTheServersBoardPlayersAndGoals() throws Exception {
        GameStage stage = waitForTheBoard();
        assertTrue(loadingImageHidden);
        assertTrue(server.isInGameRoom(NAME));
        // 81 tiles is the full 9x9 board.
        assertEquals(81, ((Group) TestSupport.field(stage, "tilesLayer")).getChildren().size);
        assertNotNull(findLabel(stage.getRoot(), NAME));
        String botName = GameInfo.sharedInfo().otherPlayer.name;
        assertTrue(botName.startsWith("Bot"));
        assertNotNull(findLabel(stage.getRoot(), botName));
        PlayerInterfaceGroup localPlayerHUD = (PlayerInterfaceGroup) TestSupport.field(stage, "localPlayerHUD");
        // The title label's centre x is 0 in its parent, within 0.01.
        assertEquals("the name is centred over the bubble", 0, localPlayerHUD.titleLabel.getX(Align.center), 0.01f);
        Object goals = TestSupport.field(stage, "goalView");
        assertEquals("15", ((Label) TestSupport.field(goals, "targetCookie4Label")).getText().toString());

        // Tapping a player's HUD toggles that player's info.
        Group info = (Group) TestSupport.field(TestSupport.field(stage, "localPlayerHUD"), "playerInfoGroup");
        assertFalse(info.isVisible());
        // The point (160, 920) on the stage falls on the local player's HUD; the first tap shows
        // the info, and a second tap hides it.
        touch(stage, 160, 920);
        assertTrue(info.isVisible());
        touch(stage, 160, 920);
        assertFalse(info.isVisible());

        SearchingForGameGroup searching = (SearchingForGameGroup) TestSupport.field(stage, "searchingForGameGroup");
        // scene2d actors are not thread-safe, so fadeInElements runs on the render thread; the
        // wait then requires an AnimatedImage as the first child and every child fully opaque.
        onRenderThread(searching::fadeInElements);
        waitUntil("the searching screen shows again, its background beneath", () -> searching.getChildren().first() instanceof AnimatedImage
                && Arrays.stream(searching.getChildren().toArray()).allMatch(actor -> actor.getColor().a == 1));

        // Pausing disposes the screen with every texture and font it made.
        AtomicInteger textures = new AtomicInteger(-1);
        // Pausing and counting run in one render-thread task, so no frame in between can create
        // textures; the initial -1 would fail the check if the task never ran.
        onRenderThread(() -> {
            game.onPause();
            textures.set(Texture.getNumManagedTextures());
        });
        assertEquals(0, textures.get());
    }

    @Test
    public void swipesPlayOutAsTheServerPlaysThemAndTheBotsMoveIsReplayed() throws Exception {
        GameStage stage = waitForTheBoard();
        waitForMyTurn(stage);

        GameCookie a = null, b = null;
        // Scans horizontal neighbour pairs for one that isPossibleSwap rejects; col < 8 keeps col
        // + 1 on the board, and both loops stop once b is set.
        for (int col = 0; col < 8 && b == null; col++) {
            for (int row = 0; row < 9 && b == null; row++) {
                GameSwap swap = new GameSwap();
                swap.cookieA = stage.level.cookieAtColumnAndRow(col, row);
                swap.cookieB = stage.level.cookieAtColumnAndRow(col + 1, row);
                if (!stage.level.isPossibleSwap(swap)) {
                    a = swap.cookieA;
                    b = swap.cookieB;
                }
            }
        }
        int[][] before = clientBoard(stage);
        swipe(stage, a, b);
        // 700 ms gives the bounce-back animation time to finish; after it the board must equal the
        // snapshot and the turn must still be ours.
        Thread.sleep(700);
        assertArrayEquals("an invalid swap bounces back", before, clientBoard(stage));
        assertTrue(boardMatchesTheServer(stage));
        assertTrue(GameInfo.sharedInfo().getIsMyTurn());

        // Records the texture count before the valid move, so the final wait can show that match
        // particles freed their textures.
        int textures = Texture.getNumManagedTextures();
        GameSwap valid = stage.level.getPossibleSwap();
        swipe(stage, valid.cookieA, valid.cookieB);
        // The cascade is over only when the turn has passed, input is enabled again, and the board
        // equals the server's.
        waitUntil("the cascade plays out as on the server", () -> !GameInfo.sharedInfo().getIsMyTurn()
                && stage.userInteractionEnabled && boardMatchesTheServer(stage));
        int[][] board = clientBoard(stage);
        // Checks for three equal cookies in a row horizontally (col < 7) or vertically (row < 7);
        // none may remain after the cascade.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                assertFalse("no match left", col < 7 && board[col][row] == board[col + 1][row] && board[col][row] == board[col + 2][row]);
                assertFalse("no match left", row < 7 && board[col][row] == board[col][row + 1] && board[col][row] == board[col][row + 2]);
            }
        }
        Player me = GameInfo.sharedInfo().localPlayer;
        int[] expected = server.counters(NAME);
        // Index 0 of the server's counters is skipped; indices 1 to 6 must equal the local
        // player's counters for cookie types 1 to 6.
        assertArrayEquals(new int[] {expected[1], expected[2], expected[3], expected[4], expected[5], expected[6]},
                new int[] {me.cookieType1Counter, me.cookieType2Counter, me.cookieType3Counter, me.cookieType4Counter,
                        me.cookieType5Counter, me.cookieType6Counter});

        // waitForMyTurn compares the board with the server's once the bot's move has played out.
        waitForMyTurn(stage);
        // The texture count returning to its earlier value shows the particle textures were
        // disposed.
        waitUntil("the match particles are gone with their textures", () -> Texture.getNumManagedTextures() == textures);
    }

    /**
     * The type is (col + 2 * row + shift) % 5 + 2, which lies in 2 to 6; e.g. col 1, row 2, shift
     * 0 gives (1 + 4) % 5 + 2 = 2. Horizontal neighbours differ by 1 mod 5 and vertical ones by 2,
     * so no two adjacent cookies match.
     */
    private static SFSArray board(int shift) {
        SFSArray cookies = new SFSArray();
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                cookies.addSFSObject(new GameCookie(col, row, (col + 2 * row + shift) % 5 + 2).asSFSObject());
            }
        }
        return cookies;
    }

    private static SFSArray playerInfo(int playerId) {
        // The player id is followed by six zero counters, one for each cookie type.
        SFSArray info = new SFSArray();
        info.addInt(playerId);
        for (int type = 1; type <= 6; type++) {
            info.addInt(0);
        }
        return info;
    }

    /** A move response as the server sends it: no waves, and the swap of the player who moved. */
    private static void moveResponse(int playerToMove, GameSwap swap, String boardKey, SFSArray board) throws Exception {
        // The response carries the player to move, an empty array, the swap, zeroed info for
        // players 1 and 2, no game over, winner 0, and the board under the key the caller gives.
        SFSObject params = new SFSObject();
        params.putInt("PTM", playerToMove);
        params.putSFSArray("MoPa", new SFSArray());
        params.putSFSObject("SO", swap.asSFSObject());
        params.putSFSArray("FPI", playerInfo(1));
        params.putSFSArray("SPI", playerInfo(2));
        params.putSFSArray("FPHI", playerInfo(1));
        params.putSFSArray("SPHI", playerInfo(2));
        params.putBool("IGO", false);
        params.putInt("WID", 0);
        params.putSFSArray(boardKey, board);
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("cmd", "MR");
        arguments.put("params", params);
        // Dispatching the event runs the client's listeners as if the server had sent the
        // response.
        CommunicationManager.sharedManager().dispatch(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, arguments));
    }

    private boolean showsBoard(GameStage stage, int shift) {
        // A cookie fails the check if it is null, breaks the pattern for this shift, or has no
        // sprite on this stage; all cookies must pass.
        for (GameCookie cookie : stage.level.getCookies()) {
            if (cookie == null || cookie.cookieType != (cookie.column + 2 * cookie.row + shift) % 5 + 2
                    || cookie.sprite == null || cookie.sprite.getStage() != stage) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aShuffleOrABoardFromTheServerReplacesTheSprites() throws Exception {
        GameStage stage = waitForTheBoard();
        waitForMyTurn(stage);
        int me = GameInfo.sharedInfo().localPlayer.playerId;

        // The opponent's move left no move: the server sends a new board with it.
        moveResponse(me, stage.level.getPossibleSwap(), "SCS", board(0));
        // The board sent with "SCS" must be drawn and input enabled again before the next step.
        waitUntil("the shuffled board", () -> showsBoard(stage, 0) && stage.userInteractionEnabled);

        // The server's board differs from the one shown: it replaces it when a swap bounces back.
        GameSwap invalid = new GameSwap();
        // (0, 0) and (0, 1) are vertical neighbours; the assertion confirms they cannot be
        // swapped.
        invalid.cookieA = stage.level.cookieAtColumnAndRow(0, 0);
        invalid.cookieB = stage.level.cookieAtColumnAndRow(0, 1);
        assertFalse(stage.level.isPossibleSwap(invalid));
        // With player ids 1 and 2, 3 - me is the other player; e.g. me = 1 gives 2. The response
        // is dispatched before the swipe, and its "CCS" board uses shift 1.
        moveResponse(3 - me, invalid, "CCS", board(1));
        swipe(stage, invalid.cookieA, invalid.cookieB);
        waitUntil("the server's board", () -> showsBoard(stage, 1));
        // The replaced sprites went back to the pool once each.
        Set<GameCookie.GameCookieActor> free = Collections.newSetFromMap(new IdentityHashMap<>());
        AtomicInteger freeCount = new AtomicInteger();
        // The pool is used on the render thread, so it is drained there too.
        onRenderThread(() -> {
            freeCount.set(GameStage.gameCookieActorPool.getFree());
            for (int i = 0; i < freeCount.get(); i++) {
                free.add(GameStage.gameCookieActorPool.obtain());
            }
        });
        assertEquals(freeCount.get(), free.size());
    }

    @Test
    public void theTurnTimerGivesHintsAndTheServerPassesTheTurnWhenItRunsOut() throws Exception {
        GameStage stage = waitForTheBoard();
        waitForMyTurn(stage);
        Label timer = (Label) TestSupport.field(stage, "timerLabel");
        // Polls until the turn timer label reads "10".
        waitUntil("10 seconds left", () -> timer.getText().toString().equals("10"));
        onRenderThread(() -> { }); // the timer's tick, which shows the hint, has ended
        assertTrue("a hint pulses a possible swap", stage.level.getCookies().stream().anyMatch(cookie -> cookie.sprite.getActions().size > 0));

        Actor otherPlayerTimerBackground = (Actor) TestSupport.field(stage, "otherPlayerTimerBackground");
        // When the timer runs out, the server passes the turn: it is no longer ours, and the
        // opponent's timer background shows.
        waitUntil("the turn passes", () -> !GameInfo.sharedInfo().getIsMyTurn() && otherPlayerTimerBackground.isVisible());
        assertFalse(((Actor) TestSupport.field(stage, "localPlayerTimerBackground")).isVisible());
    }

    @Test
    public void whenTheOpponentLeavesTheGameIsWon() throws Exception {
        // Connects a second player named bob to the test server.
        SmartFox bob = TestSupport.otherPlayer("bob");
        // Until the app's player waits too, bob joins the waiting list again, so he never gets the bot.
        waitUntil("a game with bob", () -> {
            if (server.isInGameRoom(NAME) && "bob".equals(GameInfo.sharedInfo().otherPlayer.name)) {
                return true;
            }
            if (!server.isInGameRoom(NAME)) {
                bob.send(new ExtensionRequest("JUWL", new SFSObject()));
            }
            // The sleep spaces out the retries by 500 ms; an interrupt is rethrown unchecked
            // because the lambda cannot throw InterruptedException.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return false;
        });
        GameStage stage = waitForTheBoard();
        // The match is against bob, not a bot.
        assertFalse(GameInfo.sharedInfo().isPlayingWithBot);

        // After bob sends "RTL", the app must show the win screen with +10.
        bob.send(new ExtensionRequest("RTL", new SFSObject()));
        Label ratingWon = (Label) TestSupport.field(stage, "ratingWon");
        waitUntil("the win screen", () -> ratingWon.isVisible());
        onRenderThread(() -> { });
        assertEquals("+10", ratingWon.getText().toString());
        // Disconnects bob so his connection does not outlive the test.
        bob.disconnect();
    }
}
