/*
 * Unit tests for GameLevel on a 9x9 board built from tables of cookie types. Each test starts with
 * a fresh level, a mocked libGDX application, reset singletons and the initial heroes model. A
 * chain-free board is loaded with one pattern planted in it: a row of three, an L of four and
 * three, a near-row that one swap completes, or a server board that differs in one cell. The
 * assertions follow chain detection, the counters of the local player and the hero, gravity in
 * fillHoles, the swap rules and board syncing.
 */
package com.miraria.com.miraria.gameobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.miraria.baseclasses.GameLevelDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.Player;
import com.miraria.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class GameLevelTest {
    private GameLevel level;
    private final GameLevelDelegate delegate = mock(GameLevelDelegate.class);

    @Before
    public void setUp() throws Exception {
        // Installed before the level is built, so any Gdx.app call made inside gets Mockito's
        // default answers instead of failing on null.
        Gdx.app = mock(Application.class);
        // Counters live in shared singletons such as GameInfo. Resetting them lets every test
        // assert exact counts from zero.
        TestSupport.resetSingletons();
        TestSupport.initialHeroesModel();
        level = new GameLevel();
        // The level holds its delegate weakly. The final field keeps the strong reference, so the
        // mock cannot be collected while a test runs.
        level.delegate = new WeakReference<GameLevelDelegate>(delegate);
    }

    /** A board without a chain: neighbours in a row differ by 1 and in a column by 2 (mod 5), types 2 to 6. */
    private static int[][] boardWithoutChains() {
        int[][] types = new int[9][9];
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                // For example, column 0 row 0 gives 2, column 1 gives 3 and column 2 gives 4,
                // while column 0 row 1 gives 4. Type 1 never appears, so the 1s a test plants form
                // the only chains.
                types[col][row] = (col + 2 * row) % 5 + 2;
            }
        }
        return types;
    }

    private void load(int[][] types) {
        HashSet<GameCookie> cookies = new HashSet<GameCookie>();
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                cookies.add(new GameCookie(col, row, types[col][row]));
            }
        }
        level.setInitialCookies(cookies);
    }

    private static GameSwap swap(GameCookie a, GameCookie b) {
        GameSwap swap = new GameSwap();
        swap.cookieA = a;
        swap.cookieB = b;
        return swap;
    }

    @Test
    public void rowOfThreeIsRemovedAndTheCookiesAboveDropIntoTheGap() {
        int[][] types = boardWithoutChains();
        // Row 0, columns 0 to 2, all become type 1, which is the board's only chain.
        types[0][0] = types[1][0] = types[2][0] = 1;
        load(types);
        GameCookie above = level.cookieAtColumnAndRow(1, 1);

        HashSet<GameChain> chains = level.removeMatches();

        assertEquals(1, chains.size());
        GameChain chain = chains.iterator().next();
        assertEquals(GameChain.ChainType.ChainTypeHorizontal, chain.chainType);
        assertEquals(3, chain.cookies.size());
        assertEquals(3, GameInfo.sharedInfo().localPlayer.cookieType1Counter);

        assertEquals(3, level.fillHoles().size());
        // Gravity: the cookie from (1,1) falls to row 0. Each of the three columns shifts down by
        // one, so row 8 empties and row 7 now holds what row 8 held.
        assertSame(above, level.cookieAtColumnAndRow(1, 0));
        assertEquals(0, above.row);
        for (int col = 0; col < 3; col++) {
            assertNull(level.cookieAtColumnAndRow(col, 8));
            assertEquals(types[col][8], level.cookieAtColumnAndRow(col, 7).cookieType);
        }
        // Column 3 had no hole, so its top cookie stays where it was.
        assertEquals(types[3][8], level.cookieAtColumnAndRow(3, 8).cookieType);
    }

    @Test
    public void crossingChainsBothScoreAndAChainOfFourAddsAComboToEveryCounter() {
        int[][] types = boardWithoutChains();
        // An L: column 0 rows 0 to 3 and row 0 columns 0 to 2, all of type 1.
        types[0][0] = types[0][1] = types[0][2] = types[0][3] = types[1][0] = types[2][0] = 1;
        load(types);

        HashSet<GameChain> chains = level.removeMatches();

        assertEquals(2, chains.size());
        Player player = GameInfo.sharedInfo().localPlayer;
        // 4 + 3 cookies, the corner counted in both chains, and 1 combo for the chain of four.
        assertEquals(7 + 1, player.cookieType1Counter);
        // No type-2 cookie was removed, so this 1 comes only from the combo of the chain of four.
        // The hero's type-1 counter reaches the same 8 as the player's.
        assertEquals(1, player.cookieType2Counter);
        assertEquals(8, player.hero.cookieType1Counter);
    }

    @Test
    public void onlySwapsThatMakeAChainArePossible() {
        int[][] types = boardWithoutChains();
        // Columns 0, 1 and 3 of row 0 are type 1, with a gap at column 2. Swapping the gap cookie
        // with column 3 brings a 1 into column 2 and completes the row.
        types[0][0] = types[1][0] = types[3][0] = 1;
        load(types);
        GameCookie gapCookie = level.cookieAtColumnAndRow(2, 0);

        assertTrue(level.isPossibleSwap(swap(gapCookie, level.cookieAtColumnAndRow(3, 0))));
        // Two column neighbours on the chain-free board: exchanging them still forms no line of
        // three, so the swap is refused.
        assertFalse(level.isPossibleSwap(swap(level.cookieAtColumnAndRow(5, 5), level.cookieAtColumnAndRow(5, 6))));

        level.performSwap(swap(gapCookie, level.cookieAtColumnAndRow(3, 0)), true);
        // The swap moves the cookie objects themselves. The type-1 cookie now answers at column 2,
        // and the former gap cookie carries column 3.
        assertEquals(1, level.cookieAtColumnAndRow(2, 0).cookieType);
        assertEquals(3, gapCookie.column);
    }

    @Test
    public void serverBoardReplacesOnlyWhatDiffers() {
        int[][] types = boardWithoutChains();
        load(types);
        HashSet<GameCookie> serverBoard = new HashSet<GameCookie>();
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                serverBoard.add(new GameCookie(col, row, types[col][row]));
            }
        }
        GameInfo.sharedInfo().currentBoardCookiesSet = serverBoard;
        // An identical server board needs no replacement, so an empty set comes back.
        assertTrue(level.getCurrentBoardFromServerIfNecessary().isEmpty());

        GameCookie changed = new GameCookie(4, 4, 1);
        // The removal uses a newly built cookie, so it only works if GameCookie equality goes by
        // its fields rather than by identity.
        serverBoard.remove(new GameCookie(4, 4, types[4][4]));
        serverBoard.add(changed);
        HashSet<GameCookie> newBoard = level.getCurrentBoardFromServerIfNecessary();
        // As soon as one cell differs, the whole 81-cookie board comes back, and the level adopts
        // the server's cookie objects.
        assertEquals(81, newBoard.size());
        assertSame(changed, level.cookieAtColumnAndRow(4, 4));
    }
}
