/*
 * Runs the real game client under JUnit against a game server on this machine. Before each test it
 * clears the app's singletons, starts the server, logs the player in through CommunicationManager,
 * and only then starts MyGdxGame on a headless application with a fixed 640 x 1136 screen. The
 * class itself answers the game's platform callbacks and records main-menu showings and lives used
 * in fields the tests read. Helpers post input onto the render thread and poll until the client's
 * sprites, turn and 9 x 9 board match what the server holds. Anything thrown on any thread is
 * collected and asserted empty after each test.
 */
package com.miraria.matchthreegame;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miraria.baseclasses.AndroidModuleSFXDispatcher;
import com.miraria.baseclasses.LibGDXDelegate;
import com.miraria.baseclasses.LogDelegate;
import com.miraria.baseclasses.ShowServerStatusDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.stages.GameStage;
import com.miraria.testsupport.TestSupport;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Before;
import org.mockito.AdditionalAnswers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * MyGdxGame in libGDX's headless backend with a mock GL, against the game server stand-in; the
 * test plays AndroidLauncher's part and the menu's stored login.
 */
public abstract class GameTestCase implements LibGDXDelegate, LogDelegate, AndroidModuleSFXDispatcher, ShowServerStatusDelegate {
    /**
     * The username handed to the game, and the key for the server's login check and board lookup.
     */
    protected static final String NAME = "tester";
    protected GameServer server;
    protected HeadlessApplication application;
    protected MyGdxGame game;
    /**
     * Filled by the default uncaught-exception handler from the game's and network's threads while
     * the test thread reads it, hence a concurrent list.
     */
    protected final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
    protected final AtomicInteger mainMenuShown = new AtomicInteger();
    protected final AtomicInteger lifesUsed = new AtomicInteger();
    /**
     * Starts at 5 each test; useLife lowers it, haveEnoughLifes answers true while it is above
     * zero.
     */
    protected volatile int lifes = 5;
    protected volatile boolean loadingImageHidden;
    private volatile String password = "";

    /**
     * Subclasses override this to start the server with another goal.
     */
    protected int goal() {
        return GameServer.DEFAULT_GOAL;
    }

    @Before
    public void startGame() throws Exception {
        // Installed first, so that failures on other threads during the rest of setup are recorded
        // too.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        // Clears whatever a previous test left behind, including its open connection.
        TestSupport.resetSingletons();
        TestSupport.initialHeroesModel();
        server = TestSupport.startServer(goal());
        // Must be in place before the game creates any texture or shader.
        Gdx.gl = Gdx.gl20 = TestSupport.mockGL();

        CommunicationManager communication = CommunicationManager.sharedManager();
        // The manager holds the test only weakly; JUnit keeps the instance alive for the test's
        // duration.
        communication.setLogDelegate(new WeakReference<LogDelegate>(this));
        communication.androidModuleSFXDispatcher = new WeakReference<AndroidModuleSFXDispatcher>(this);
        communication.serverStatusDelegate = new WeakReference<ShowServerStatusDelegate>(this);
        communication.setServerAddresses(TestSupport.HOST, TestSupport.HOST);
        communication.connect();
        // The game is built only after the server knows the player, so its first requests find a
        // logged-in session.
        waitUntil("the login", () -> server.isLoggedIn(NAME));

        game = new MyGdxGame(this);
        // The headless application runs the game loop on its own thread and calls create there.
        application = new HeadlessApplication(game, new HeadlessApplicationConfiguration());
        // The headless graphics have no screen; touches are unprojected against this one's height.
        Graphics graphics = mock(Graphics.class, AdditionalAnswers.delegatesTo(Gdx.graphics));
        when(graphics.getWidth()).thenReturn(640);
        when(graphics.getHeight()).thenReturn(1136);
        // Assigned after the application is constructed, because its constructor sets Gdx.graphics
        // itself and would replace an earlier value.
        Gdx.graphics = graphics;
    }

    @After
    public void stopGame() throws Exception {
        server.stop();
        // Null when setup failed before the application was built.
        if (application != null) {
            application.exit();
        }
        TestSupport.resetSingletons();
        // Comparing the list's text against "[]" puts the collected throwables into the failure
        // message.
        assertEquals("failures on the game's threads", "[]", failures.toString());
    }

    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Nothing runs between checks; the condition is polled every 20 ms for up to 30 seconds.
        TestSupport.waitUntil(what, condition, () -> { });
    }

    /** Runs on the game's render thread, as input and frames do, and waits for it. */
    protected void onRenderThread(Runnable runnable) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
            }
        });
        // Waits at most 10 seconds; the await's result isn't checked, so the caller continues
        // either way.
        done.await(10, TimeUnit.SECONDS);
    }

    protected GameStage stage() {
        try {
            // Reads the screen's private field, searching superclasses; any reflective error
            // becomes an AssertionError so lambdas passed to waitUntil need not declare
            // exceptions.
            return (GameStage) TestSupport.field(game.screen, "stage");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the server's game and the board it sent, and gives the stage a device's screen size. */
    protected GameStage waitForTheBoard() throws InterruptedException {
        // The screen stays null until the server has started a game.
        waitUntil("the game screen", () -> game.screen != null && stage() != null);
        GameStage stage = stage();
        onRenderThread(() -> stage.getViewport().update(640, 1136, true));
        // 81 is the full 9 x 9 board, and every sprite must already be attached to this stage.
        waitUntil("81 cookie sprites", () -> stage.level.getCookies().size() == 81 && stage.level.getCookies().stream()
                .allMatch(cookie -> cookie != null && cookie.sprite != null && cookie.sprite.getStage() == stage));
        return stage;
    }

    protected void waitForMyTurn(GameStage stage) throws InterruptedException {
        // Boolean.TRUE.equals also treats a null turn flag as not my turn; the board check ensures
        // a move is planned on the same cells the server holds.
        waitUntil("my turn", () -> Boolean.TRUE.equals(GameInfo.sharedInfo().getIsMyTurn()) && stage.userInteractionEnabled
                && boardMatchesTheServer(stage));
    }

    protected void touch(GameStage stage, float x, float y) throws InterruptedException {
        onRenderThread(() -> {
            // Screen touches count y down from the top, so stage y is flipped against the 1136
            // height: y 100 becomes 1036.
            stage.touchDown((int) x, (int) (1136 - y), 0, 0);
            stage.touchUp((int) x, (int) (1136 - y), 0, 0);
        });
    }

    protected void swipe(GameStage stage, GameCookie from, GameCookie to) throws InterruptedException {
        // Both points use the same offset from their cells' positions, so the drag covers exactly
        // the step between the two cells.
        Vector2 start = stage.getPointForColAndRow(from.column, from.row).add(35, 36);
        Vector2 end = stage.getPointForColAndRow(to.column, to.row).add(35, 36);
        onRenderThread(() -> {
            stage.touchDown((int) start.x, (int) (1136 - start.y), 0, 0);
            // Down, drag and up go in one runnable, so no frame is rendered in between.
            stage.touchDragged((int) end.x, (int) (1136 - end.y), 0);
            stage.touchUp((int) end.x, (int) (1136 - end.y), 0, 0);
        });
    }

    protected int[][] clientBoard(GameStage stage) {
        // Indexed [column][row] like the server's cells, with an empty cell as 0.
        int[][] types = new int[9][9];
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                GameCookie cookie = stage.level.cookieAtColumnAndRow(col, row);
                types[col][row] = cookie == null ? 0 : cookie.cookieType;
            }
        }
        return types;
    }

    protected boolean boardMatchesTheServer(GameStage stage) {
        // deepEquals compares the inner arrays element by element, while equals on int[][] would
        // only compare references.
        return java.util.Arrays.deepEquals(clientBoard(stage), server.board(NAME));
    }

    /**
     * Depth-first in child order, returning the first label whose text matches exactly, or null.
     */
    protected static Label findLabel(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
            if (actor instanceof Group) {
                Label found = findLabel((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void showMainMenu() {
        mainMenuShown.incrementAndGet();
    }

    @Override
    public void hideLoadingImage() {
        loadingImageHidden = true;
    }

    @Override
    public void useLife() {
        lifesUsed.incrementAndGet();
        lifes--;
    }

    @Override
    public boolean haveEnoughLifes() {
        return lifes > 0;
    }

    @Override
    public void Log(String message) {
        System.out.println("game: " + message);
    }

    @Override
    public void savePassword(String str) {
        password = str;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        // Always NAME, so the game logs in as the same user the setup waited for.
        return NAME;
    }

    @Override
    public void dispatch(SFSObject object, String command) {
    }

    @Override
    public void hideConnectingView() {
    }
}
