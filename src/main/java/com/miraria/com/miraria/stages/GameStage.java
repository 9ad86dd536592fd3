/*
 * Runs the scene2d stage for a two-player match-three board. It turns raw touches into swipes that
 * become GameSwap requests for a SwipeHandler, and it plays the animations the game logic asks
 * for: swaps, matched cookies flying into a player's HUD, falling and new cookies, shuffles, hero
 * skills and the game-over screen. The board animations that take a CompletionAction run it once
 * their longest motion should be over. Cookie and tile actors mostly come from a shared static
 * pool and go back to it when removed, and a libGDX Timer counts down each turn and can trigger
 * hints. Shared GameInfo state decides whose turn it is, and level.isSimulation decides which HUD
 * receives effects. The expected order is the constructor, then initUIElements, then setting level
 * before addTiles, addSpritesForCookies or any touch reaches the board.
 */
package com.miraria.com.miraria.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.miraria.baseclasses.BaseStage;
import com.miraria.baseclasses.CompletionAction;
import com.miraria.baseclasses.Constants;
import com.miraria.baseclasses.GameState;
import com.miraria.baseclasses.ParticleEffectActor;
import com.miraria.baseclasses.StageDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.Player;
import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.com.miraria.gameobjects.GameChain;
import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.gameobjects.GameLevel;
import com.miraria.com.miraria.gameobjects.GameSwap;
import com.miraria.com.miraria.gameobjects.SoundManager;
import com.miraria.com.miraria.gameobjects.SoundManager.SoundType;
import com.miraria.com.miraria.screens.SwipeHandler;
import com.miraria.com.miraria.stages.PlayerInterfaceGroup.MyActor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * The stage is its own InputProcessor, since the constructor registers it. touchDown and touchUp
 * pass events on to the base Stage first so that actor listeners, such as the HUD click listeners,
 * still fire. touchDragged does not pass events on.
 */
public class GameStage extends BaseStage implements InputProcessor {

    /**
     * Flight speed of matched cookies in stage units per second. animateMatchedCookies divides a
     * distance by it, so a cookie 350 units from its target flies for 350 / 700 = 0.5 s.
     */
    private final static float COOKIE_SPEED = 700;

    /**
     * Marks "no swipe in progress". touchDragged only tests swipeFromColumn, so that field alone
     * decides whether a drag can still start a swap.
     */
    private static final int NOT_SELECTED = -1;

    private static final String TAG = "GameStage";
    /**
     * Cell size and grid origin shared by getPointForColAndRow and convertPointToColAndRow. Cell
     * (2, 3) maps to x = 2 * 70 + 5 = 145 and y = 3 * 72 + 36 = 252.
     */
    static final float TILE_WIDTH = 70;
    static final float TILE_HEIGHT = 72;
    static final float X_OFFSET = 5;

    /**
     * Must be assigned before addTiles, the touch handlers, hint display or the match animations
     * run, because all of them read it without a null check.
     */
    public GameLevel level;

    /**
     * Parent of the tiles, cookies, HUDs, effects and game-over actors.
     * getCookiePositionInGameLayer adds its position when converting cookie coordinates.
     */
    private Group gameLayer = new Group();

    /**
     * Holds the cookie actors and, while a cookie is selected, the selection sprite.
     * removeAllCookieSprites and dispose return its pooled children to the pool.
     */
    private Group cookiesLayer = new Group();
    private Group tilesLayer = new Group();
    private Random random = new Random();
    private AssetManager assetManager;
    private BitmapFont font ;
    /**
     * Every font made by getFont is kept here so that dispose can release it.
     */
    private ArrayList<BitmapFont> fonts = new ArrayList<BitmapFont>();

    /**
     * Grid cell where the current touch began. touchDown sets it and touchUp resets it to
     * NOT_SELECTED. touchDragged also resets the column after one swap attempt, so a single touch
     * can request at most one swap.
     */
    private int swipeFromRow,
            swipeFromColumn; //Used to set initial touch point

    private PlayerInterfaceGroup localPlayerHUD;
    private PlayerInterfaceGroup otherPlayerHUD;
    private GameState gameState;
    private Actor localPlayerTimerBackground;
    private Actor otherPlayerTimerBackground;
    private Label timerLabel;
    /**
     * Overlay over the board. addSpritesForCookies fades it out, and showGameOverUI fades it back
     * in beneath the game-over actors.
     */
    private MyActor glass;
    private WinConditionsGroup goalView;
    /**
     * Finger-following particle effect. It is null until initUIElements runs, which is why every
     * touch handler checks it before use.
     */
    private ParticleEffectActor effect;
    private SearchingForGameGroup searchingForGameGroup;

    public SoundManager soundManager;


    /* Selection indicator */
    private GameCookie.GameCookieActor selectionSprite;

    /**
     * May stay null, in which case trySwap does nothing.
     */
    public SwipeHandler swipeHandler; //Listener to be called when swiping is recognized.
    private TextureRegion backgroundRegion;
    private Actor background;

    /**
     * False until addSpritesForCookies or animateGameOver sets it. While it is false, the touch
     * handlers only move the finger effect and consume the event.
     */
    public boolean userInteractionEnabled;

    /**
     * Dereferenced with get() whenever a game-over button is touched, to abort, spend a life or
     * start a new game.
     */
    public WeakReference<StageDelegate> stageDelegate;


    /* Timer and hint */
    private Timer mTimer;
    /**
     * Serves two purposes: it lets the timer show hints at 10 and 5 seconds left, and it selects
     * which HUD's turn indicator is faded in.
     */
    private boolean shouldShowHint;
    /**
     * Seconds left in the turn. initTimer sets it to 25 and resetTimerAndShouldShowHint sets it
     * again for each turn; the timer task counts it down to 0.
     */
    private int moveLength;


    /**
     * Running count of actors obtained from the pool minus actors freed back to it. Only the
     * pool's obtain and free overrides change it.
     */
    private static int gameActorCounter = 0;

    /* Pool for game cookie actors */
    public static final Pool<GameCookie.GameCookieActor> gameCookieActorPool = new Pool<GameCookie.GameCookieActor>() {

        // The pool creates empty actors. Callers must call init with a texture region before the
        // actor is shown.
        @Override
        protected GameCookie.GameCookieActor newObject() {
            return new GameCookie.GameCookieActor();
        }

        // Counts each hand-out before delegating to the normal pool lookup.
        @Override
        public GameCookie.GameCookieActor obtain() {
            gameActorCounter++;
            return super.obtain();
        }

        // Restores scale 1, z index 1 and clears pending actions before pooling, so a reused actor
        // does not carry over a shrink, a pulse or a leftover removal from its last use.
        @Override
        public void free(GameCookie.GameCookieActor object) {
            gameActorCounter--;
            object.setScale(1f, 1f);
            object.setZIndex(1);
            object.clearActions();
            super.free(object);
        }
    };
    /**
     * Added to the stage before gameLayer, so the board background is drawn under everything else.
     */
    private Group backgroundGroup;

    /**
     * Loads the fallback font and takes over input. It then takes the selection sprite from the
     * pool and builds the layer order. Finally it asks the server for the money amount and adds
     * the searching overlay and the hidden game-over labels. It loads nothing from the
     * AssetManager; initUIElements does that later.
     */
    public GameStage(AssetManager assetManager) {
        super();
        this.assetManager = assetManager;


        font = new BitmapFont(Gdx.files.internal("data/font.fnt"));

        // From here on, raw input reaches this stage directly.
        Gdx.input.setInputProcessor(this);

        swipeFromRow = swipeFromColumn = NOT_SELECTED;

        // The one actor used to highlight every selection. It is re-textured each time in
        // showSelectionIndicatorForCookie.
        selectionSprite = gameCookieActorPool.obtain();

        /* Init order of layers */

        /* Background group */
        backgroundGroup = new Group();
        // The background never takes touches, so hits fall through to gameLayer.
        backgroundGroup.setTouchable(Touchable.disabled);
        addActor(backgroundGroup);
        /* Tile layer */
        gameLayer.addActor(tilesLayer);
        // Tiles and cookies are added before anything else in gameLayer, so the HUDs, effects and
        // overlays added later are drawn above them.
        tilesLayer.setTouchable(Touchable.disabled);
        /* Cookie layer */
        gameLayer.addActor(cookiesLayer);
        // Cookies are not hit-tested; board touches are resolved by grid math in touchDown instead
        // of by actor hits.
        cookiesLayer.setTouchable(Touchable.disabled);
        /* Game layer include all busy layers */
        addActor(gameLayer);
        // Kept touchable so the HUD click listeners inside it still receive events.
        gameLayer.setTouchable(Touchable.enabled);

        CommunicationManager.sharedManager().getAmountOfMoneyFromServer();

        // The overlay goes straight onto the stage, above gameLayer. It takes no touches, so input
        // still reaches the board beneath it.
        initSearchingScreen();
        // The game-over labels exist from the start but stay hidden until showGameOverUI reveals
        // them.
        initGameOverLabels();

    }

    /**
     * Creates a fresh overlay on each call. The play-again path calls it again to cover the
     * finished board. The z index of 120 keeps it above goalView, which is at 100.
     */
    private void initSearchingScreen() {
        searchingForGameGroup = new SearchingForGameGroup(assetManager);
        addActor(searchingForGameGroup);
        searchingForGameGroup.setTouchable(Touchable.disabled);
        searchingForGameGroup.setZIndex(120);
    }

    /**
     * Reads its textures with assetManager.get, so those assets must already be loaded. It
     * finishes by joining the waiting list, so the searching overlay stays visible until
     * hideSearchingView runs.
     */
    public void initUIElements() {
        backgroundRegion = new TextureRegion(assetManager.get("Background/boardBackground_3@2x.png", Texture.class));
        background = new MyActor(backgroundRegion);
        backgroundGroup.addActor(background);

        initPlayersHUD();
        initTimer();
        ParticleEffect followFingerEffect = new ParticleEffect();
        followFingerEffect.load(Gdx.files.internal("Particles/FollowFingerMagicParticle.particle"), Gdx.files.internal("Particles"));
        // Resetting the first emitter's duration timer restarts that emitter's lifetime from zero
        // before the effect is wrapped in an actor.
        followFingerEffect.getEmitters().get(0).durationTimer = 0;
        effect = new ParticleEffectActor(followFingerEffect);
        effect.setPosition(getWidth()/2, getHeight()/2);
        effect.setZIndex(99);
        gameLayer.addActor(effect);
        // A zero-length fade hides the effect until the first touchDown fades it in.
        effect.addAction(Actions.fadeOut(0));

        glass = new MyActor(new TextureRegion(assetManager.get("GameScreen/glass@2x.png", Texture.class)));
        gameLayer.addActor(glass);
        glass.setTouchable(Touchable.disabled);
        glass.setZIndex(90);

        goalView = new WinConditionsGroup(assetManager);
        // Centred horizontally. With a 720-wide stage and a 400-wide goal view, x = (720 - 400) /
        // 2 = 160.
        goalView.setPosition((getWidth()- goalView.getWidth())/2, getHeight()*0.3f);
        goalView.setTouchable(Touchable.disabled);
        addActor(goalView);
        goalView.setZIndex(100);

        // The searching overlay is raised again because the actors added since the constructor sit
        // later in the stage's children.
        searchingForGameGroup.setZIndex(120);
        CommunicationManager.sharedManager().joinUserToWaitingList();
    }

    /**
     * Both timer pads are placed at the same spot; setCorrectTimerBackground shows only the pad
     * for the player whose turn it is. The label text "20" is shown only until the first tick
     * rewrites it.
     */
    private void initTimer() {
        localPlayerTimerBackground = new MyActor(new TextureRegion(assetManager.get("GameScreen/timerPadGreen@2x.png", Texture.class)));
        localPlayerTimerBackground.setPosition(getWidth()/2 - localPlayerTimerBackground.getWidth()/2, getHeight()*0.6f);
        localPlayerTimerBackground.setZIndex(9);
        addActor(localPlayerTimerBackground);

        otherPlayerTimerBackground = new MyActor(new TextureRegion(assetManager.get("GameScreen/timerPadOrange@2x.png", Texture.class)));
        otherPlayerTimerBackground.setPosition(getWidth() / 2 - otherPlayerTimerBackground.getWidth() / 2, getHeight()*0.6f);
        otherPlayerTimerBackground.setZIndex(10);
        addActor(otherPlayerTimerBackground);

        LabelStyle labelStyle = new LabelStyle(getFont(40), Color.WHITE);
        timerLabel = new Label("20", labelStyle);
        // The label is placed 1.5 percent of the stage height above the pads and shifted right by
        // X_OFFSET.
        timerLabel.setPosition(getWidth() / 2 - timerLabel.getWidth() / 2 + X_OFFSET, getHeight()*0.615f);
        timerLabel.setZIndex(11);
        addActor(timerLabel);

        // Initial countdown, used before the first resetTimerAndShouldShowHint.
        moveLength = 25;
    }

    /**
     * Green pad and text on the local player's turn, orange pad and text on the other player's
     * turn.
     */
    private void setCorrectTimerBackground() {
        boolean ismyTurn = GameInfo.sharedInfo().getIsMyTurn();
        if (ismyTurn) {
            localPlayerTimerBackground.setVisible(true);
            otherPlayerTimerBackground.setVisible(false);
            timerLabel.setColor(Color.GREEN);
        } else {
            localPlayerTimerBackground.setVisible(false);
            otherPlayerTimerBackground.setVisible(true);
            timerLabel.setColor(Color.ORANGE);
        }
    }

    /**
     * Each call generates a new font through getFont, so labels never share a font instance.
     */
    private Label createLabel(int fontSize, String text) {
        LabelStyle labelStyle = new LabelStyle(getFont(fontSize), Color.WHITE);
        return new Label(text, labelStyle);
    }

    /**
     * For cookie types 1 to 4, each label shows how many are still needed: max(0, goal -
     * collected). With a goal of 10 and 12 collected, it shows 0 rather than -2. Types 5 and 6
     * show the hero's counter over its usage condition, for example "3/5". It expects
     * gameWinConditions to hold the keys "1" to "4" and each hero's usageConditions to hold "5"
     * and "6".
     */
    public void updateLabels() {
        HashMap<String, Integer> gameWinConditions =  GameInfo.sharedInfo().gameWinConditions;
        Gdx.app.log("sik3", "updateLabels " + gameWinConditions.toString());

        //local player
        Player localPlayer = GameInfo.sharedInfo().localPlayer;
        localPlayerHUD.titleLabel.setText(localPlayer.name);
        int targetCookie1LabelCounter  = Math.max(0, gameWinConditions.get(""+ 1) - localPlayer.cookieType1Counter);
        localPlayerHUD.targetCookie1Label.setText(""+targetCookie1LabelCounter);
        int targetCookie2LabelCounter  = Math.max(0, gameWinConditions.get(""+ 2) - localPlayer.cookieType2Counter);
        localPlayerHUD.targetCookie2Label.setText(""+targetCookie2LabelCounter);
        int targetCookie3LabelCounter  = Math.max(0, gameWinConditions.get(""+ 3) - localPlayer.cookieType3Counter);
        localPlayerHUD.targetCookie3Label.setText(""+targetCookie3LabelCounter);
        int targetCookie4LabelCounter  = Math.max(0, gameWinConditions.get(""+ 4) - localPlayer.cookieType4Counter);
        localPlayerHUD.targetCookie4Label.setText(""+targetCookie4LabelCounter);
        localPlayerHUD.targetCookie5Label.setText(localPlayer.hero.cookieType5Counter+"/"+String.valueOf(localPlayer.hero.usageConditions.get("5")));
        localPlayerHUD.targetCookie6Label.setText(localPlayer.hero.cookieType6Counter+"/"+String.valueOf(localPlayer.hero.usageConditions.get("6")));

        //other player
        Player otherPlayer = GameInfo.sharedInfo().otherPlayer;
        // The same computation is repeated for the opponent's HUD against the same win conditions.
        otherPlayerHUD.titleLabel.setText(otherPlayer.name);
        targetCookie1LabelCounter  = Math.max(0, gameWinConditions.get(""+ 1) - otherPlayer.cookieType1Counter);
        otherPlayerHUD.targetCookie1Label.setText(""+targetCookie1LabelCounter);
        targetCookie2LabelCounter  = Math.max(0, gameWinConditions.get(""+ 2) - otherPlayer.cookieType2Counter);
        otherPlayerHUD.targetCookie2Label.setText(""+targetCookie2LabelCounter);
        targetCookie3LabelCounter  = Math.max(0, gameWinConditions.get(""+ 3) - otherPlayer.cookieType3Counter);
        otherPlayerHUD.targetCookie3Label.setText(""+targetCookie3LabelCounter);
        targetCookie4LabelCounter  = Math.max(0, gameWinConditions.get(""+ 4) - otherPlayer.cookieType4Counter);
        otherPlayerHUD.targetCookie4Label.setText(""+targetCookie4LabelCounter);
        otherPlayerHUD.targetCookie5Label.setText(otherPlayer.hero.cookieType5Counter+"/"+String.valueOf(otherPlayer.hero.usageConditions.get("5")));
        otherPlayerHUD.targetCookie6Label.setText(otherPlayer.hero.cookieType6Counter+"/"+String.valueOf(otherPlayer.hero.usageConditions.get("6")));
    }

    /**
     * The local HUD sits at 25 percent and the opponent's at 75 percent of the width, both at 81
     * percent of the height. A centred origin makes their scale animations grow around the middle.
     * Clicking either HUD toggles its view state through the listener.
     */
    private void initPlayersHUD() {
        localPlayerHUD = new PlayerInterfaceGroup(true, assetManager);
        localPlayerHUD.setZIndex(20);
        localPlayerHUD.setOrigin(localPlayerHUD.getWidth() / 2, localPlayerHUD.getHeight() / 2);
        localPlayerHUD.setPosition(getWidth() * 0.25f, getHeight() * 0.81f);
        gameLayer.addActor(localPlayerHUD);
        localPlayerHUD.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                localPlayerHUD.switchViewState();
            }
        });

        otherPlayerHUD = new PlayerInterfaceGroup(false, assetManager);
        otherPlayerHUD.setZIndex(20);
        otherPlayerHUD.setOrigin(otherPlayerHUD.getWidth() / 2, otherPlayerHUD.getHeight() / 2);
        otherPlayerHUD.setPosition(getWidth() * 0.75f, getHeight() * 0.81f);
        gameLayer.addActor(otherPlayerHUD);
        otherPlayerHUD.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                otherPlayerHUD.switchViewState();
            }
        });


    }

    //Add Tiles into the level.
    public void addTiles() {
        // Places one pooled tile actor at each cell that is not a blank tile. Every tile gets its
        // own TextureRegion over the shared texture. dispose returns these actors to the pool.
        for (int row = 0; row < GameLevel.NUMBER_ROWS; ++row) {
            for (int column = 0; column < GameLevel.NUMBER_COLUMNS; ++column) {
                if (level.tileAtColumn(column, row).isBlankTile)
                    continue;

                TextureRegion tileRegion = new TextureRegion(assetManager.get("Cookies/Tile@2x.png", Texture.class));
                GameCookie.GameCookieActor tileActor = gameCookieActorPool.obtain();
                tileActor.init(tileRegion);

                Vector2 tilePosition = getPointForColAndRow(column, row);

                tileActor.setPosition(tilePosition.x, tilePosition.y);
                tilesLayer.addActor(tileActor);
            }
        }
    }


    /* Converts touch coordinates to logical col row coordinates. Returns point composed of them. */
    public Vector2 convertPointToColAndRow(Vector2 point) {
        // Inverse of getPointForColAndRow. The point (145, 252) gives (2.0, 3.0), and any point
        // inside that cell gives a fraction that callers cut down to the integer cell with an
        // (int) cast.
        return new Vector2((point.x - X_OFFSET) / TILE_WIDTH, (point.y - 36) / TILE_HEIGHT);
    }

    /* Calculates screen coordinates from col and row numbers */
    public Vector2 getPointForColAndRow(int column, int row) {
        // Returns the bottom-left corner of the cell in cookiesLayer coordinates.
        return new Vector2(column * TILE_WIDTH + X_OFFSET, row * TILE_HEIGHT + 36);
    }
    //Touch down
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The base Stage handles the event first, so HUD listeners see the touch even when the
        // board ignores it.
        super.touchDown(screenX, screenY, pointer, button);
        // Unprojecting through the viewport turns window pixels, whose y axis points down, into
        // stage coordinates.
        Vector3 unprojectedPos = getViewport().unproject(new Vector3(screenX,screenY,0));
        Gdx.app.log(TAG, "Pos: x: "+unprojectedPos.x +" y: "+unprojectedPos.y);
        if (effect != null) {
            effect.getEffect().reset();
            effect.setPosition(unprojectedPos.x, unprojectedPos.y);
            effect.addAction(Actions.fadeIn(0));
        }


        // While interaction is disabled, the touch is consumed after only moving the finger
        // effect.
        if (!userInteractionEnabled) {
            return true;
        }

        // Board and game-over input is allowed only on the local player's turn or after the game
        // has ended.
        if (!(GameInfo.sharedInfo().getIsMyTurn() || GameInfo.sharedInfo().isGameOver)) {
            return true;
        }

        // During play a touch selects a cookie. Once gameState is GAME_OVER, the same touch is
        // checked against the game-over buttons instead.
        if (gameState != GameState.GAME_OVER) {
            //Convert point to cols and rows
            Vector2 col_row = convertPointToColAndRow(new Vector2(unprojectedPos.x, unprojectedPos.y));
            Gdx.app.log(TAG, "Column: " + (int) col_row.x + " Row: " + (int) col_row.y);
            int column = (int) col_row.x;
            int row = (int) col_row.y;

            // Only the upper bounds are checked here. A touch above or right of the grid returns
            // without selecting anything.
            if (col_row.x >= GameLevel.NUMBER_COLUMNS || col_row.y >= GameLevel.NUMBER_ROWS) {
                return false;
            }

            // Empty or blank cells yield null, so no selection or swipe origin is recorded for
            // them.
            GameCookie cookie = level.cookieAtColumnAndRow(column, row);

            if (cookie != null) {
                showSelectionIndicatorForCookie(cookie);

                swipeFromColumn = column;
                swipeFromRow = row;
            }
        }

        else {
            processTouchForGameOverState(unprojectedPos);
        }

        return false;
    }

    /**
     * The game-over buttons are found by position rather than by actor hits. Touches below y = 300
     * and left of x = 200 go home. Touches right of x = 368 try to play again. The band in between
     * does nothing. For example, a touch at (100, 150) aborts the game, and one at (400, 150)
     * takes the play-again path.
     */
    private void processTouchForGameOverState(Vector3 touchedPos) {
        Gdx.app.log("sik3", "" + touchedPos);
        if (touchedPos.y < 300) {
            if (touchedPos.x < 200) {
                // The room flag is cleared before abortGame so the communication manager no longer
                // treats the player as seated.
                CommunicationManager.sharedManager().isInGameRoom = false;
                stageDelegate.get().abortGame();
            } else if (touchedPos.x > 200 + 168) {
                // Playing again uses up a life. A fresh searching overlay is added, later touches
                // are ignored, and the new game starts 0.2 s later. Without a life left, the
                // player is sent home instead.
                if (stageDelegate.get().haveEnoughLifes()) {
                    stageDelegate.get().useLife();
                    userInteractionEnabled = false;
                    initSearchingScreen();
                    addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stageDelegate.get().startNewGame();
                        }
                    })));
                }  else {
                    CommunicationManager.sharedManager().isInGameRoom = false;
                    stageDelegate.get().abortGame();
                }
            }

        }
    }


    /**
     * Moves the finger effect on every drag. The first time the finger enters a different cell, it
     * turns the move into one step in a single direction.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        Vector3 unprojectedPos = getViewport().unproject(new Vector3(screenX,screenY,0));
        if (effect != null) {
            effect.setPosition(unprojectedPos.x, unprojectedPos.y);
        }


        if (!userInteractionEnabled) {
            return true;
        }

        if (swipeFromColumn != NOT_SELECTED && gameState != GameState.GAME_OVER) {

            // Touched new point

            Vector2 col_row = convertPointToColAndRow(new Vector2(unprojectedPos.x, unprojectedPos.y));
            int column = (int) col_row.x;
            int row = (int) col_row.y;

            int horzDelta = 0, vertDelta = 0;
            // Horizontal movement is tested first, so a diagonal drag from (3, 4) into (4, 5)
            // becomes a swipe right with horzDelta = 1 and vertDelta = 0.
            if (column < swipeFromColumn) { // swipe left
                horzDelta = -1;
            } else if (column > swipeFromColumn) { // swipe right
                horzDelta = 1;
            } else if (row < swipeFromRow) { // swipe down
                vertDelta = -1;
            } else if (row > swipeFromRow) { // swipe up
                vertDelta = 1;
            }

            // Only an actual change of cell ends the swipe. Moving around inside the starting cell
            // keeps the selection alive.
            if (horzDelta != 0 || vertDelta != 0) {
                trySwap(horzDelta, vertDelta);

                hideSelectionIndicator();

                swipeFromColumn = NOT_SELECTED;
            }
        }

        return true;
    }

    //Touch up
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX,screenY,pointer,button);
        if (effect != null) {
            effect.addAction(Actions.fadeOut(0.2f));
        }

        if (!userInteractionEnabled) {
            return true;
        }

        if (gameState != GameState.GAME_OVER) {
            // Hides the highlight only if a selection from this touch is still showing. A
            // completed swipe has already hidden it and cleared the column.
            if (selectionSprite != null && selectionSprite.hasParent() && swipeFromColumn != NOT_SELECTED) {
                hideSelectionIndicator();
            }

            // Both coordinates are reset, so the next touchDown starts a new swipe from scratch.
            swipeFromRow = NOT_SELECTED;
            swipeFromColumn = NOT_SELECTED;
        }

        return false;
    }



    /**
     * Targets the neighbouring cell. It quietly gives up if that cell is off the grid or has no
     * cookie, so edge swipes and swipes into holes request nothing.
     */
    private void trySwap(int horzDelta, int vertDelta) {
        int toColumn = swipeFromColumn + horzDelta;
        int toRow = swipeFromRow + vertDelta;

        if (toColumn < 0 || toColumn >= GameLevel.NUMBER_COLUMNS) return;
        if (toRow < 0 || toRow >= GameLevel.NUMBER_ROWS) return;

        GameCookie toCookie = level.cookieAtColumnAndRow(toColumn, toRow);
        if (toCookie == null)
            return;

        GameCookie fromCookie = level.cookieAtColumnAndRow(swipeFromColumn, swipeFromRow);

        if (swipeHandler != null) {
            Gdx.app.log(TAG, "Try swap with: "+fromCookie +" and "+toCookie);
            // A new GameSwap is built for each attempt and passed to handleSwipe with the flag set
            // to false; the handler decides whether the swap is legal and which animation to play.
            GameSwap swap = new GameSwap();
            swap.cookieA = fromCookie;
            swap.cookieB = toCookie;
            swipeHandler.handleSwipe(swap, false);
        }
    }

    /**
     * Detaches the highlight from any previous cell, re-textures it with the cookie's highlighted
     * image, and adds it last to cookiesLayer. Being the last child, it draws over the cookie
     * beneath it.
     */
    private void showSelectionIndicatorForCookie(GameCookie cookie) {
        if (selectionSprite != null && selectionSprite.hasParent())
            selectionSprite.remove();

        TextureRegion cookieRegion = new TextureRegion(assetManager.get(cookie.highlightedSpriteName(), Texture.class));
        selectionSprite.init(cookieRegion);

        Vector2 cookiePosition = getPointForColAndRow(cookie.column, cookie.row);
        selectionSprite.setPosition(cookiePosition.x, cookiePosition.y);

        cookiesLayer.addActor(selectionSprite);
    }

    private void hideSelectionIndicator() {
        selectionSprite.remove();
    }

    /**
     * Cookie A is raised above B so it passes in front while the two trade places. Both target
     * positions are read before either sprite moves. The completion is chained only to A's move,
     * but both moves last 0.3 s, so B has arrived by then as well.
     */
    public void animateSwap(GameSwap swap, final CompletionAction completionAction) {
        swap.cookieA.sprite.setZIndex(100);
        swap.cookieB.sprite.setZIndex(90);

        Vector2 cookiANewPosition = new Vector2(swap.cookieB.sprite.getX(), swap.cookieB.sprite.getY());
        Vector2 cookiBNewPosition = new Vector2(swap.cookieA.sprite.getX(), swap.cookieA.sprite.getY());

        float duration = 0.3f;

        Action moveMatchingCookieAction = Actions.sequence(
                Actions.moveTo(cookiANewPosition.x, cookiANewPosition.y, duration, Interpolation.pow2In),
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                completionAction.completion();
                            }
                        }
                )
        );

        swap.cookieA.sprite.addAction(moveMatchingCookieAction);
        swap.cookieB.sprite.addAction(Actions.moveTo(cookiBNewPosition.x, cookiBNewPosition.y, duration, Interpolation.pow2In));


    }

    /**
     * Both cookies trade places and come back, taking 0.2 s out and 0.2 s back. The completion
     * runs after A has returned, 0.4 s later, when both are back at their own cells.
     */
    public void animateInvalidSwap(GameSwap swap, final CompletionAction completionAction) {
        swap.cookieA.sprite.setZIndex(100);
        swap.cookieB.sprite.setZIndex(90);

        Vector2 cookiANewPosition = new Vector2(swap.cookieB.sprite.getX(), swap.cookieB.sprite.getY());
        Vector2 cookiBNewPosition = new Vector2(swap.cookieA.sprite.getX(), swap.cookieA.sprite.getY());

        float duration = 0.2f;

        Action moveMatchingCookieAction = Actions.sequence(
                Actions.moveTo(cookiANewPosition.x, cookiANewPosition.y, duration, Interpolation.pow2In),
                Actions.moveTo(cookiBNewPosition.x, cookiBNewPosition.y, duration, Interpolation.pow2In),
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                completionAction.completion();
                            }
                        }
                )
        );

        swap.cookieA.sprite.addAction(moveMatchingCookieAction);
        swap.cookieB.sprite.addAction(Actions.sequence
                        (
                                Actions.moveTo(cookiBNewPosition.x, cookiBNewPosition.y, duration, Interpolation.pow2In),
                                Actions.moveTo(cookiANewPosition.x, cookiANewPosition.y, duration, Interpolation.pow2In)
                        )
        );

    }

    //Add actors on screen
    public void addSpritesForCookies(HashSet<GameCookie> cookies) {


        // The goal view stays for 2 s, then starts a 1 s fade of the glass and rises by 70 percent
        // of the stage height over 1 s.
        goalView.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                glass.addAction(Actions.fadeOut(1f));
            }
        }), Actions.moveBy(0, getHeight()*0.7f, 1f, Interpolation.pow2In)));

        // Creates one new, unpooled actor per cookie and gathers them at cell (4, 4), which is
        // (285, 324). Each actor waits a random 0 to 0.3 s, then moves to its cell over 0.3 s
        // while scaling from 0 to 1 over 0.25 s.
        for (GameCookie cookie : cookies) {
            TextureRegion cookieRegion;
            cookieRegion = new TextureRegion(assetManager.get(cookie.spriteName(), Texture.class));
            GameCookie.GameCookieActor cookieActor = new GameCookie.GameCookieActor();
            cookieActor.init(cookieRegion);

            Vector2 cookiePosition = getPointForColAndRow(cookie.column, cookie.row);
            Vector2 startingPosition = getPointForColAndRow(4, 4);

            cookieActor.setPosition(startingPosition.x, startingPosition.y);

            double delay = randomInRange(0, 0.3);

            cookiesLayer.addActor(cookieActor);

            cookie.sprite = cookieActor;
            // clear() drops any actions and listeners on the actor before the zero scale and full
            // alpha are set. This gives the grow-in animation a known starting state.
            cookie.sprite.clear();
            cookie.sprite.setScale(0f);
            Color spriteColor = cookie.sprite.getColor();
            cookie.sprite.setColor(spriteColor.r, spriteColor.g, spriteColor.b, 1);
            cookie.sprite.addAction(Actions.sequence(Actions.delay((float) delay), Actions.parallel(Actions.moveTo(cookiePosition.x, cookiePosition.y, 0.3f), Actions.alpha(1, 0.25f), Actions.scaleTo(1f, 1f, 0.25f))));

        }
        // Input is enabled as soon as the actions are queued, not when the cookies land.
        userInteractionEnabled = true;
    }

    /**
     * Logs each cookie's type, cell and sprite position. Before logging, it moves each sprite to
     * column * 64 + 32 and row * 72 + 36; for column 2 that is x = 160, while getPointForColAndRow
     * gives 145.
     */
    private void printsSpritesInfo() {
        HashSet<GameCookie> cookiesSet = level.getCookies();
        Gdx.app.log("sik3", "Set size: " + cookiesSet.size());
        for (GameCookie cookie : cookiesSet) {
            if (cookie.sprite == null) Gdx.app.log("sik3", "Sprite is null !!");
            else {
                float x = cookie.column * 64 + 32;
                float y = cookie.row * 72 + 36;
                cookie.sprite.setX(x);
                cookie.sprite.setY(y);
                Gdx.app.log("sik3", "Type: " + cookie.cookieType + " Sprite: Row: " + cookie.row + " Col: " + cookie.column + " sprite: " + cookie.sprite + " x: " + cookie.sprite.getX() + " y: " + cookie.sprite.getY() +
                        "                               x!: " + x + " y!: " + y);
            }
        }


        for (GameCookie cookie : cookiesSet) {
            Gdx.app.log("sik3", "Type: " + cookie.cookieType + " Sprite: Row: " + cookie.row + " Col: " + cookie.column + " sprite: " + cookie.sprite + " x: " + cookie.sprite.getX() + " y: " + cookie.sprite.getY());
        }
    }

    /**
     * Uses the same 64 and 72 spacing as printsSpritesInfo to set each sprite's position,
     * iterating over a list copy of the level's cookie set.
     */
    private void correctSpritesPosition(){
        HashSet<GameCookie> cookiesSet = level.getCookies();
        ArrayList<GameCookie>  cookieArrayList = new ArrayList<>(cookiesSet);
        for (GameCookie cookie: cookieArrayList) {

            float x = cookie.column * 64 + 32;
            float y = cookie.row * 72 + 36;
            cookie.sprite.setX(x);
            cookie.sprite.setY(y);
        }
    }

    //Animate Matched Cookies
    public void animateMatchedCookies(HashSet<GameChain> chains, final CompletionAction completionAction) {
        for (GameChain chain : chains) {
            float duration = 0;
            for (final GameCookie cookie : chain.cookies) {
                if (cookie.sprite != null) {
                    Actor targetCookie = getTargetCookieForCookie(cookie);
                    // Only the first cookie sets the duration and the target's pulse. If its
                    // distance is 0, the duration stays 0 and the next cookie in the chain
                    // computes it instead.
                    if (duration == 0) {
                        // The sprite position is read after getTargetCookieForCookie has moved the
                        // sprite into HUD coordinates, the same space as the target.
                        float distance = Vector2.dst(cookie.sprite.getX(), cookie.sprite.getY(), targetCookie.getX(), targetCookie.getY());
                        duration = Math.abs(distance) / COOKIE_SPEED;
                        targetCookie.addAction(Actions.sequence(
                                Actions.delay(duration),
                                Actions.scaleTo(1.5f, 1.5f, 0.15f, Interpolation.pow2Out),
                                Actions.scaleTo(1f, 1f, 0.1f)));

                    }
                    addParticleForCookie(cookie, targetCookie, duration);
                    final Action moveToTarget = Actions.moveTo(targetCookie.getX(), targetCookie.getY(), duration);
                    Action removeAction = Actions.sequence(moveToTarget, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            cookie.sprite.remove();
                            gameCookieActorPool.free(cookie.sprite);
                            cookie.sprite = null;
                        }
                    }));
                    cookie.sprite.addAction(removeAction);

                }
            }
        }
        // Combo banners and the match sound start together with the flights.
        playComboAnimationIfNecessary();
        soundManager.playSound(SoundType.MatchSound);
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                completionAction.completion();
            }
        })));
    }

    /**
     * The particle goes into the same HUD the cookie was moved into, so the sprite's position can
     * be used directly. It follows the cookie's path for the same duration, waits 0.15 s, and is
     * then removed. A z index one above the sprite draws it over the cookie.
     */
    private void addParticleForCookie(GameCookie cookie, Actor targetCookie, float duration) {
        ParticleEffectActor particle = new ParticleEffectActor(getParticleEffectForCookieType(cookie.cookieType));
        if (!level.isSimulation) {
            localPlayerHUD.addActor(particle);
        } else {
            otherPlayerHUD.addActor(particle);
        }
        particle.setPosition(cookie.sprite.getX(), cookie.sprite.getY());
        particle.setZIndex(cookie.sprite.getZIndex() + 1);
        particle.addAction(Actions.sequence(Actions.moveTo(targetCookie.getX(), targetCookie.getY(), duration), Actions.delay(0.15f), Actions.removeActor()));
    }

    /**
     * Loads a fresh effect from disk for types 1 to 6. Any other type returns an effect with
     * nothing loaded.
     */
    private ParticleEffect getParticleEffectForCookieType(int cookieType) {
        ParticleEffect cookieParticle = new ParticleEffect();
        switch (cookieType) {
            case 1:
                cookieParticle.load(Gdx.files.internal("Particles/orange.particle"), Gdx.files.internal("Particles"));
                break;
            case 2:
                cookieParticle.load(Gdx.files.internal("Particles/green.particle"), Gdx.files.internal("Particles"));
                break;
            case 3:
                cookieParticle.load(Gdx.files.internal("Particles/pink.particle"), Gdx.files.internal("Particles"));
                break;
            case 4:
                cookieParticle.load(Gdx.files.internal("Particles/blue.particle"), Gdx.files.internal("Particles"));
                break;
            case 5:
                cookieParticle.load(Gdx.files.internal("Particles/yellow.particle"), Gdx.files.internal("Particles"));
                break;
            case 6:
                cookieParticle.load(Gdx.files.internal("Particles/red.particle"), Gdx.files.internal("Particles"));
                break;
            default:
                break;
        }
        return cookieParticle;
    }

    /**
     * The combo flags are cleared as they are read, so each 4- or 5-match banner plays once. Both
     * banners can start in the same call. Simulation moves use the opponent's orange images.
     */
    public void playComboAnimationIfNecessary() {
        GameInfo info = GameInfo.sharedInfo();
        if (!level.isSimulation){
            if (info.localPlayer.hasMatched4Cookies) {
                info.localPlayer.hasMatched4Cookies = false;
                runComboAnimationWithImageName("GameScreen/green4xall.png");
            }
            if (info.localPlayer.hasMatched5Cookies) {
                info.localPlayer.hasMatched5Cookies = false;
                runComboAnimationWithImageName("GameScreen/green5xall.png");
            }
        } else {
            if (info.otherPlayer.hasMatched4Cookies) {
                info.otherPlayer.hasMatched4Cookies = false;
                runComboAnimationWithImageName("GameScreen/orange4xall.png");
            }
            if (info.otherPlayer.hasMatched5Cookies) {
                info.otherPlayer.hasMatched5Cookies = false;
                runComboAnimationWithImageName("GameScreen/orange5xall.png");
            }
        }
    }

    /**
     * The banner starts just below the stage at y = -height, rises to y = 0 in 0.25 s, stays 2 s,
     * then drops half the stage height in 0.25 s. It removes itself after about 2.5 s.
     */
    private void runComboAnimationWithImageName(String imageName) {
        final MyActor comboActor = new MyActor(new TextureRegion(assetManager.get(imageName, Texture.class)));
        comboActor.setPosition(getWidth() /2 - comboActor.getWidth()/2 + X_OFFSET, -comboActor.getHeight());
        gameLayer.addActor(comboActor);

        Action moveToCenter = Actions.moveTo(comboActor.getX(), 0, 0.25f, Interpolation.pow2Out);
        Action wait = Actions.delay(2f);
        Action moveOutOfScreen = Actions.moveBy(0, -getHeight()/2, 0.25f, Interpolation.pow2In);

        comboActor.addAction(Actions.sequence(moveToCenter,wait,moveOutOfScreen, Actions.run(new Runnable() {
            @Override
            public void run() {
                comboActor.remove();
            }
        })));
    }

    /**
     * Runs only when GameInfo.shouldUseHero is set and clears the flag afterwards. The skill is
     * applied with performHeroSkillWithOtherPlayer before any animation, so the skill maps read
     * next hold that use's values. A bomb is thrown only if some skill against the other player is
     * nonzero.
     */
    public void playHeroAnimationIfNeeded() {
        GameInfo info = GameInfo.sharedInfo();
        if (info.shouldUseHero) {
            if (!level.isSimulation) {
                Gdx.app.log("sik3", "use LOCAL player HERO");
                info.localPlayer.performHeroSkillWithOtherPlayer(info.otherPlayer);
                playSpotlightAnimationForActor(localPlayerHUD.heroFrame,1, false);
                playAnimationHeroSkillsOnMyself(GameInfo.sharedInfo().localPlayer.hero.skillsOnMyself, localPlayerHUD);
                playBounceAnimationOnHero(localPlayerHUD.heroImage, 1.5f);
                boolean shouldThrowBomb = shouldThrowBombForHeroSkills(GameInfo.sharedInfo().localPlayer.hero.skillsOnOtherPlayer);
                if (shouldThrowBomb) {
                    throwBombAnimationFromHero(localPlayerHUD.heroImage, otherPlayerHUD);
                }
            } else {
                Gdx.app.log("sik3", "use OTHER player HERO");
                info.otherPlayer.performHeroSkillWithOtherPlayer(info.localPlayer);
                playSpotlightAnimationForActor(otherPlayerHUD.heroFrame,1, false);
                playAnimationHeroSkillsOnMyself(GameInfo.sharedInfo().otherPlayer.hero.skillsOnMyself, otherPlayerHUD);
                playBounceAnimationOnHero(otherPlayerHUD.heroImage, 1.5f);
                boolean shouldThrowBomb = shouldThrowBombForHeroSkills(GameInfo.sharedInfo().otherPlayer.hero.skillsOnOtherPlayer);
                if (shouldThrowBomb) {
                    throwBombAnimationFromHero(otherPlayerHUD.heroImage, localPlayerHUD);
                }

            }
            info.shouldUseHero = false;
        }
    }

    /**
     * The bomb starts at the thrower's hero image and flies to 40 units left of the target HUD's
     * origin over 0.7 s, spinning 400 degrees. It then plays the blast sound and an explosion
     * effect 30 units to its right, which removes itself after 2 s, and the bomb removes itself.
     */
    private void throwBombAnimationFromHero(MyActor heroImage, PlayerInterfaceGroup targetHUD) {
        soundManager.playSound(SoundType.ThrowBombSound);
        final MyActor bomb = new MyActor(new TextureRegion(assetManager.get("GameScreen/bomb@2x.png", Texture.class)));
        PlayerInterfaceGroup throwerHUD;
        if (targetHUD == localPlayerHUD) {
            throwerHUD = otherPlayerHUD;
        } else {
            throwerHUD = localPlayerHUD;
        }
        // The thrower's HUD is the one opposite the target. Adding its position converts the hero
        // image position into gameLayer coordinates.
        Vector2 heroPositionInGameLayer = new Vector2(throwerHUD.getX() + heroImage.getX(), throwerHUD.getY() + heroImage.getY());
        bomb.setPosition(heroPositionInGameLayer.x, heroPositionInGameLayer.y);
        bomb.setZIndex(100);
        bomb.setOrigin(bomb.getWidth()/2, bomb.getHeight()/2);
        gameLayer.addActor(bomb);
        bomb.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(targetHUD.getX() -40, targetHUD.getY(), 0.7f), Actions.rotateBy(400, 0.7f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                soundManager.playSound(SoundType.BombSound);
                ParticleEffect bombParticle = new ParticleEffect();
                bombParticle.load(Gdx.files.internal("Particles/bombParticle.particle"), Gdx.files.internal("Particles"));
                ParticleEffectActor bombEffect = new ParticleEffectActor(bombParticle);
                bombEffect.setPosition(bomb.getX() +30, bomb.getY());
                bombEffect.setZIndex(999);
                gameLayer.addActor(bombEffect);
                bombEffect.addAction(Actions.sequence(Actions.delay(2), Actions.removeActor()));
            }
        }), Actions.removeActor()));
    }

    /**
     * Looks up the keys "1" up to the map's size and stops at the first nonzero value. With {"1":
     * 0, "2": 3} it returns true at key "2", and an empty map gives false.
     */
    private boolean shouldThrowBombForHeroSkills(HashMap<String, Integer> skillsOnOtherPlayer) {
        boolean shouldThrowBomb = false;
        for (int i = 1; i <= skillsOnOtherPlayer.size();i++) {
            String counterKey = "" + i;
            int skillValue = skillsOnOtherPlayer.get(counterKey);
            if (skillValue != 0) {
                shouldThrowBomb = true;
                break;
            }
        }
        return shouldThrowBomb;
    }


    /**
     * Grows to scaleFactor over 1 s and then settles to 0.5 over 1.25 s. Both steps use the
     * elastic curve from getCustomInterpolation, so the scale overshoots before settling.
     */
    private void playBounceAnimationOnHero(final MyActor heroImage, float scaleFactor) {
        heroImage.addAction(Actions.sequence(Actions.scaleTo(scaleFactor, scaleFactor, 1f, getCustomInterpolation()), Actions.scaleTo(0.5f, 0.5f, 1.25f, getCustomInterpolation())));
    }

    /**
     * Animates skill types in order from 1 and stops at the first missing or zero count. With
     * {"1": 2, "2": 0, "3": 4}, only the two type-1 cookies animate. Type i starts 0.15 * i s
     * later and spawns one sprite per count at the hero frame. Each sprite is delayed k * 0.1 s,
     * hops to a random nearby point in 0.2 s, flies to the HUD target in 0.7 to 1 s, and is
     * removed.
     */
    private void playAnimationHeroSkillsOnMyself(HashMap<String, Integer> skillsOnMyself, final PlayerInterfaceGroup playerHUD) {
        Gdx.app.log("sik3", "skillsOnMyself size: " + skillsOnMyself.size());
        for (int i = 1; i <= skillsOnMyself.size();i++) {
            Gdx.app.log("sik3",""+String.valueOf(skillsOnMyself.get(new String(""+i))));
        }
        for (int i = 1; i <= skillsOnMyself.size();i++) {
            String counterKey = "" + i;
            if (skillsOnMyself == null) return;
            if (skillsOnMyself.get(counterKey) == null) return;
            final int skillValue = skillsOnMyself.get(counterKey);
            if (skillValue == 0) break;
            // A throwaway GameCookie is used only so that spriteName picks the texture for type i.
            final GameCookie cookie = new GameCookie();
            cookie.cookieType = i;

            final Actor targetCookie = getTargetCookieForCookieType(cookie.cookieType, playerHUD);
            float waitDuration = 0.15f*i;
            gameLayer.addAction(Actions.sequence(Actions.delay(waitDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (int k = 1; k <= skillValue;k++) {
                        Gdx.app.log("sik3", "Add cookie for hero animation");
                        final MyActor cookieSprite = new MyActor(new TextureRegion(assetManager.get(cookie.spriteName(), Texture.class)));
                        cookieSprite.setScale(0.7f);
                        cookieSprite.setPosition(playerHUD.heroFrame.getX(), playerHUD.heroFrame.getY());
                        playerHUD.addActor(cookieSprite);
                        cookieSprite.setZIndex(playerHUD.heroImage.getZIndex()+1);
                        final float randomTime = (float) randomInRange(0.7,1);
                        Vector2 randomFirstposition = getRandomPosition(cookieSprite, playerHUD == localPlayerHUD);
                        cookieSprite.addAction(Actions.sequence(Actions.delay(k*0.1f),
                                Actions.moveTo(randomFirstposition.x, randomFirstposition.y, 0.2f, Interpolation.pow2In),
                                Actions.moveTo(targetCookie.getX(), targetCookie.getY(), randomTime, Interpolation.pow2Out),
                                Actions.removeActor()));
                    }
                }
            })));
        }
    }

    /**
     * The x offset ranges from -20 to 79 and is mirrored to -79 to 20 for the opponent. The y
     * offset always drops 30 to 109 below the start. For example, nextInt(100) = 50 gives +30 for
     * the local player and -30 for the opponent.
     */
    private Vector2 getRandomPosition(Actor cookiePosition, boolean isLocalPlayer) {
        float x = cookiePosition.getX();
        float y = cookiePosition.getY();
        int randomOffsetX = random.nextInt(100) - 20;
        if (!isLocalPlayer) {
            randomOffsetX = -randomOffsetX;
        }
        int randomOffsetY = random.nextInt(80) + 30;
        return new Vector2(randomOffsetX + x, y -randomOffsetY );
    }

    /**
     * Adds two invisible copies of the spotlight to the frame's parent, just above the frame. Each
     * is placed at the frame position plus (55, 15) minus a quarter of its own size. In forever
     * mode they fade in and spin in opposite directions at 63 degrees per second and are never
     * removed. Otherwise they show for about 1 s, both turn 63 degrees, and are then removed.
     */
    private void playSpotlightAnimationForActor(MyActor heroFrame, float scale,boolean isForever) {
        final MyActor spotlight1 = new MyActor(new TextureRegion(assetManager.get("GameScreen/spotlight_2@2x.png", Texture.class)));
        spotlight1.setOrigin(spotlight1.getWidth()/2, spotlight1.getHeight()/2);
        spotlight1.addAction(Actions.fadeOut(0));
        spotlight1.setScale(scale);

        final MyActor spotlight2 = new MyActor(new TextureRegion(assetManager.get("GameScreen/spotlight_2@2x.png", Texture.class)));
        spotlight2.setOrigin(spotlight2.getWidth() / 2, spotlight2.getHeight() / 2);
        spotlight2.addAction(Actions.fadeOut(0));
        spotlight2.setScale(scale);

        float duration = 1;

        if (isForever) {
            spotlight1.addAction(Actions.fadeIn(0.1f));
            spotlight2.addAction(Actions.fadeIn(0.1f));
            spotlight1.addAction(Actions.forever(Actions.rotateBy(63,duration)));
            spotlight2.addAction(Actions.forever(Actions.rotateBy(-63,duration)));
        } else {
            spotlight1.addAction(Actions.sequence(Actions.fadeIn(0.1f),Actions.delay(duration),Actions.fadeOut(0.1f)));
            spotlight2.addAction(Actions.sequence(Actions.fadeIn(0.1f),Actions.delay(duration),Actions.fadeOut(0.1f)));
            spotlight1.addAction(Actions.sequence(Actions.rotateBy(63,duration),Actions.removeActor()));
            spotlight2.addAction(Actions.sequence(Actions.rotateBy(63,duration),Actions.removeActor()));
        }

        heroFrame.getParent().addActor(spotlight1);
        spotlight1.setPosition(heroFrame.getX() + 55 - spotlight1.getWidth()/4, heroFrame.getY() + 15 - spotlight1.getHeight()/4);
        spotlight1.setZIndex(heroFrame.getZIndex() + 1);
        heroFrame.getParent().addActor(spotlight2);
        spotlight2.setZIndex(heroFrame.getZIndex() + 2);

        spotlight2.setPosition(heroFrame.getX() + 55 - spotlight2.getWidth()/4, heroFrame.getY() + 15 - spotlight2.getHeight()/4);

    }


    /**
     * Each list holds one column's cookies whose rows have already been updated. The i-th cookie
     * waits 0.05 + 0.15 * i s and falls 0.11 s per row. For a sprite at y = 396 heading to y =
     * 252, that is 144 / 72 = 2 rows, so 0.22 s. The completion is scheduled at the largest delay
     * plus duration.
     */
    public void animateFallingCookies(ArrayList<ArrayList<GameCookie>> columns, final CompletionAction completionAction) {
        float longestDuration = 0;

        for (ArrayList<GameCookie> array : columns) {
            for (int i = 0; i < array.size(); ++i) {
                GameCookie cookie = array.get(i);

                Vector2 newPosition = getPointForColAndRow(cookie.column, cookie.row);

                float delay = 0.05f + 0.15f * i;
                float duration = ((cookie.sprite.getY() - newPosition.y) / TILE_HEIGHT) * 0.11f;

                // A one-row fall computes to exactly 0.11 and is lengthened to 0.15 s.
                if (duration == 0.11f)
                    duration = 0.15f;

                longestDuration = Math.max(longestDuration, duration + delay);
                Action fallingScaleEffect = createHorizontalScaleEffect(new Vector2(1f, 1f), cookie.sprite, duration);
                Action squashScaleEffect = createVerticalScaleEffect();
                Action squashSequence = Actions.sequence(fallingScaleEffect,squashScaleEffect);
                Action moveAction = Actions.moveTo(newPosition.x, newPosition.y, duration, Interpolation.pow2Out);
                // The sound action sits in the same parallel group as the move, so it plays when
                // the fall starts, not when the cookie lands.
                cookie.sprite.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(moveAction, squashSequence, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                soundManager.playSound(SoundType.FallingCookieSound);
                            }
                        }))));
            }
        }

        // The completion is scheduled at longestDuration on the stage itself, separate from any
        // cookie actor.
        addAction(Actions.sequence(Actions.delay(longestDuration, Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        completionAction.completion();
                    }
                }
        ))));

    }

    /**
     * Returns a single scale action towards the sprite's current scale divided by 1.2 in x and
     * multiplied by 1.2 in y, lasting duration - 0.2 s. From scale 1 and a 0.22 s fall, that is
     * (0.833, 1.2) over 0.02 s.
     */
    private Action createHorizontalScaleEffect(Vector2 scaleFactor, Actor sprite, float duration) {
        Vector2 oldScale = new Vector2(sprite.getScaleX(), sprite.getScaleY());
        Action fallingScaleEffect = Actions.scaleTo(oldScale.x = oldScale.x / 1.2f, oldScale.y = oldScale.y * 1.2f, 1.2f, getCustomInterpolation());
        fallingScaleEffect = Actions.scaleTo(oldScale.x, oldScale.y, duration - 0.2f);
        return fallingScaleEffect;
    }

    /**
     * Squashes the cookie to (1.5, 0.5) in 0.2 s, then springs back to (1, 1) over 1 s on the
     * elastic curve.
     */
    private Action createVerticalScaleEffect() {
        Action squashScaleEffect = Actions.scaleTo(1.5f, 0.5f, 0.2f, Interpolation.pow2In);
        Action restoreScaleEffect = Actions.scaleTo(1f, 1f, 1f, getCustomInterpolation());
        return Actions.sequence(squashScaleEffect, restoreScaleEffect);
    }

    /**
     * Elastic ease-out curve: f(a) = sin(-13π/2 * (a + 1)) * 2^(-10a) + 1. At a = 0 the sine is
     * -1, so f = 0. At a = 1 the sine is 0, so f = 1. In between, it swings past 1 with a
     * fast-shrinking amplitude. A new instance is made on each call.
     */
    private Interpolation getCustomInterpolation() {
        return new Interpolation() {

            float out(float a) {
                return (float) ((Math.sin(-13 * (Math.PI / 2) * (a + 1)) * Math.pow(2, -10 * a)) + 1);
            }

            @Override
            public float apply(float a) {
                return out(a);
            }
        };
    }

    /**
     * Each column's new cookies start one row above the first listed cookie, so every list must be
     * non-empty. The i-th cookie waits 0.1 + 0.2 * (size - i - 1) s, which sends the last listed
     * cookie first. For rows 8 and 7, startRow is 9. Row 8 waits 0.3 s and falls 0.15 s; row 7
     * waits 0.1 s and falls 0.22 s. The completion comes at max(0.45, 0.32) = 0.45 s.
     */
    public void animateNewCookies(ArrayList<ArrayList<GameCookie>> columns,final CompletionAction completionAction) {
        float longestDuration = 0;

        for (ArrayList<GameCookie> array : columns) {
            int startRow = array.get(0).row + 1;
            for (int i = 0; i < array.size(); ++i) {
                GameCookie cookie = array.get(i);

                TextureRegion cookieRegion = new TextureRegion(assetManager.get(cookie.spriteName(), Texture.class));
                GameCookie.GameCookieActor cookieActor = gameCookieActorPool.obtain();
                cookieActor.init(cookieRegion);
                cookie.sprite = cookieActor;
                Vector2 startPosition = getPointForColAndRow(cookie.column, startRow);
                cookie.sprite.setPosition(startPosition.x, startPosition.y);
                float delay = 0.1f + 0.2f * (array.size() - i - 1);

                cookiesLayer.addActor(cookie.sprite);
                float duration = ((startRow - cookie.row) * 0.11f);

                if (duration == 0.11f)
                    duration = 0.15f;

                longestDuration = Math.max(longestDuration, duration + delay);

                Vector2 newPosition = getPointForColAndRow(cookie.column, cookie.row);
                // The sprite is hidden at once, so it cannot be seen waiting above the board, and
                // fades in over 0.05 s when its delay ends.
                cookie.sprite.addAction(Actions.alpha(0));
                Action fallingScaleEffect = createHorizontalScaleEffect(new Vector2(1f, 1f), cookie.sprite, duration);
                Action squashScaleEffect = createVerticalScaleEffect();
                Action squashSequence = Actions.sequence(fallingScaleEffect,squashScaleEffect);

                Action moveAction = Actions.moveTo(newPosition.x, newPosition.y, duration, Interpolation.pow2Out);
                cookie.sprite.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.fadeIn(0.05f)) ,Actions.parallel(moveAction, squashSequence, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        soundManager.playSound(SoundType.AddCookieSound);
                    }
                }))));

            }
        }

        addAction(Actions.sequence(Actions.delay(longestDuration, Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        completionAction.completion();
                    }
                }
        ))));
    }

    public void removeAllCookieSprites() {
        // Every cookie actor, including ones created with new, is handed to the pool before the
        // layer is emptied. The loop runs over a copy, because free() reorders the layer.
        for (Actor actor : cookiesLayer.getChildren().toArray()) {
            if (actor instanceof GameCookie.GameCookieActor) {
                gameCookieActorPool.free((GameCookie.GameCookieActor) actor);
            }
        }
        cookiesLayer.clearChildren();
    }

    /**
     * Each actor shrinks to 0.8 over 0.3 s, waits a random 0 to 0.3 s, and slides to cell (4, 4)
     * over 0.4 s. It is then removed and, if it is a cookie actor, returned to the pool. No
     * completion is reported, so callers must wait about 1 s themselves before adding the new
     * board.
     */
    public void removeAllCookieSpritesForShuffle() {
        for (final Actor actor : cookiesLayer.getChildren()) {
            Action scaleDown = Actions.scaleTo(0.8f, 0.8f, 0.3f);
            Vector2 centerPosition = getPointForColAndRow(4, 4);
            Action moveToCenter = Actions.moveTo(centerPosition.x, centerPosition.y, 0.4f);
            double wait = randomInRange(0, 0.3);
            Action waitBeforeMove = Actions.delay((float) wait);
            Action moveToCenterSquare = Actions.sequence(waitBeforeMove, moveToCenter);
            Action groupCookieAction = Actions.sequence(scaleDown, moveToCenterSquare);
            Action removeCookieAction = Actions.sequence(groupCookieAction, Actions.run(new Runnable() {
                @Override
                public void run() {
                    actor.remove();
                    if (actor instanceof GameCookie.GameCookieActor) {
                        gameCookieActorPool.free((GameCookie.GameCookieActor) actor);
                    }
                }
            }));
            actor.addAction(removeCookieAction);
        }
    }

    /**
     * Generates the font at fontSize pixels from the bundled TrueType file.
     */
    private BitmapFont getFont(int fontSize) {
        // A new font is generated on every call and kept for dispose(). The generator can be
        // disposed once the font exists.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/KOMIKAX_.ttf"));
        FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        parameter.size = fontSize;
        BitmapFont font = generator.generateFont(parameter);
        font.setColor(Color.BLACK);
        generator.dispose();
        fonts.add(font);
        return font;
    }

    /**
     * The timer is stopped before fonts and HUDs are released, so no tick touches them afterwards.
     * Pooled cookie and tile actors go back to the shared static pool. The AssetManager passed to
     * the constructor is disposed here too, so the caller must not use it after this stage is
     * disposed.
     */
    @Override
    public void dispose(){
        super.dispose();
        stopTimer();
        font.dispose();
        for (BitmapFont generatedFont : fonts) {
            generatedFont.dispose();
        }
        // The HUDs and the goals exist once initUIElements has run.
        if (goalView != null) {
            localPlayerHUD.dispose();
            otherPlayerHUD.dispose();
            goalView.dispose();
        }
        for (Actor actor : cookiesLayer.getChildren().toArray()) {
            if (actor instanceof GameCookie.GameCookieActor) {
                gameCookieActorPool.free((GameCookie.GameCookieActor) actor);
            }
        }
        for (Actor actor : tilesLayer.getChildren().toArray()) {
            if (actor instanceof GameCookie.GameCookieActor) {
                gameCookieActorPool.free((GameCookie.GameCookieActor) actor);
            }
        }
        assetManager.dispose();

    }

    /**
     * The extra delay is truncated before it is added. additionalDelay = 2.7 gives moveLength = 2
     * + MAX_MOVE_LENGTH. The label is only updated once the count is at or below MAX_MOVE_LENGTH,
     * so the extra seconds pass with the label unchanged. The hint flag must be set before
     * changeTurnIndicator reads it.
     */
    public void resetTimerAndShouldShowHint(boolean shouldShowHint, float additionalDelay) {
        this.shouldShowHint  = shouldShowHint;
        moveLength = (int) additionalDelay + Constants.MAX_MOVE_LENGTH;
        setCorrectTimerBackground();
        startTimer();
        changeTurnIndicator();
    }

    /**
     * shouldShowHint also stands for "local player's turn": the local indicator fades in when it
     * is true, and the opponent's when it is false.
     */
    private void changeTurnIndicator() {
        if (shouldShowHint) {
            localPlayerHUD.turnIndicator.addAction(Actions.fadeIn(0.2f));
            otherPlayerHUD.turnIndicator.addAction(Actions.fadeOut(0.2f));
        } else {
            otherPlayerHUD.turnIndicator.addAction(Actions.fadeIn(0.2f));
            localPlayerHUD.turnIndicator.addAction(Actions.fadeOut(0.2f));
        }
    }

    @Override
    public Actor hit(float stageX, float stageY, boolean touchable) {
        return super.hit(stageX, stageY, touchable);
    }

    /**
     * Any running timer is stopped first, so only one countdown ever ticks. The task first runs
     * after 1 s and then every second; libGDX runs Timer tasks on the application's render thread,
     * so touching actors here is allowed. With hints on, the ticks that bring the count to 10 and
     * to 5 each pulse a possible swap.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.scheduleTask(new Timer.Task() {

            @Override
            public void run() {
                if (moveLength > 0) {
                    moveLength--;
                    if (moveLength <= Constants.MAX_MOVE_LENGTH)
                        timerLabel.setText("" + moveLength);
                    if ((moveLength == 5 || moveLength == 10) && shouldShowHint) {
                        showHint();
                    }
                }
            }
        }, 1, 1, 50);
    }

    /**
     * Stops and clears the tasks and drops the reference, so calling it again, or with no timer,
     * does nothing.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer.clear();
            mTimer = null;
        }
    }

    /**
     * Asks the level for any legal swap and pulses both of its cookies. If none exists, nothing
     * happens.
     */
    private void showHint() {
        Gdx.app.log("sik3", "Show hint");
        GameSwap hintSwap = level.getPossibleSwap();
        if (hintSwap != null) {
            hintSwap.cookieA.sprite.addAction(getSequanceForHint());
            hintSwap.cookieB.sprite.addAction(getSequanceForHint());
        }
    }


    /**
     * Scales up to 1.4 and down to 0.9 twice, then returns to 1, for a total of 4 * 0.2 + 0.1 =
     * 0.9 s.
     */
    private Action getSequanceForHint() {
        return Actions.sequence(getScaleUp(), getScaleDown(), getScaleUp(), getScaleDown(), Actions.scaleTo(1,1,0.1f));
    }

    private Action getScaleDown() {
        return Actions.scaleTo(0.9f, 0.9f, 0.2f);
    }

    private Action getScaleUp() {
        return Actions.scaleTo(1.4f, 1.4f, 0.2f);
    }

    /**
     * The shuffle banner rises from below the stage to the y of row 4, which is 324, in 0.25 s. It
     * stays 1 s, drops half the stage height in 0.25 s, and then removes itself.
     */
    public void playShuffleImageAnimation() {
        final MyActor shuffleActor = new MyActor(new TextureRegion(assetManager.get("GameScreen/shuffleImage@2x.png", Texture.class)));
        shuffleActor.setPosition(getWidth() /2 - shuffleActor.getWidth()/2 + X_OFFSET, -shuffleActor.getHeight());
        gameLayer.addActor(shuffleActor);
        Vector2 centralPosition = getPointForColAndRow(4, 4);

        Action moveToCenter = Actions.moveTo(shuffleActor.getX(), centralPosition.y, 0.25f, Interpolation.pow2Out);
        Action wait = Actions.delay(1f);
        Action moveOutOfScreen = Actions.moveBy(0, -getHeight()/2, 0.25f, Interpolation.pow2In);

        shuffleActor.addAction(Actions.sequence(moveToCenter,wait,moveOutOfScreen, Actions.run(new Runnable() {
            @Override
            public void run() {
                shuffleActor.remove();
            }
        })));
    }

    /**
     * Replaces the whole board without animation. The old cookie actors go back to the pool, and
     * each new cookie gets a new actor placed directly on its cell.
     */
    public void addSpritesForCookiesFromServer(HashSet<GameCookie> newBoard) {

        removeAllCookieSprites();

        for (GameCookie cookie : newBoard) {
            TextureRegion cookieRegion = new TextureRegion(assetManager.get(cookie.spriteName(), Texture.class));

            GameCookie.GameCookieActor cookieActor = new GameCookie.GameCookieActor();
            cookieActor.init(cookieRegion);

            Vector2 cookiePosition = getPointForColAndRow(cookie.column, cookie.row);
            cookieActor.setPosition(cookiePosition.x, cookiePosition.y);

            cookiesLayer.addActor(cookieActor);

            cookie.sprite = cookieActor;
            Gdx.app.log("sik3", "Added cookie from the server board !!!");

        }
    }

    /**
     * Moves the cookie's sprite out of cookiesLayer into the mover's HUD while keeping its screen
     * position. The position is converted as sprite position plus gameLayer position minus HUD
     * position; cookiesLayer's own offset is not added. With gameLayer at (0, 0), a HUD at (200,
     * 1000) and a cookie at (145, 252), the sprite ends up at (-55, -748).
     */
    private Actor getTargetCookieForCookie(GameCookie cookie) {
        Actor targetCookie;
        Vector2 cookiePositionInGameLayer;
        Vector2 cookiePositionInHUDLayer;

        if (!level.isSimulation) {
            cookiePositionInGameLayer = getCookiePositionInGameLayer(new Vector2(cookie.sprite.getX(), cookie.sprite.getY()));
            cookiePositionInHUDLayer = getCookiePositionInHUDLayer(cookiePositionInGameLayer, true);
            cookie.sprite.remove();
            localPlayerHUD.addActor(cookie.sprite);
            cookie.sprite.setPosition(cookiePositionInHUDLayer.x, cookiePositionInHUDLayer.y);
            targetCookie = getTargetCookieForCookieType(cookie.cookieType, localPlayerHUD);
        }
        else {
            cookiePositionInGameLayer = getCookiePositionInGameLayer(new Vector2(cookie.sprite.getX(), cookie.sprite.getY()));
            cookiePositionInHUDLayer = getCookiePositionInHUDLayer(cookiePositionInGameLayer, false);
            cookie.sprite.remove();
            otherPlayerHUD.addActor(cookie.sprite);
            cookie.sprite.setPosition(cookiePositionInHUDLayer.x, cookiePositionInHUDLayer.y);
            targetCookie = getTargetCookieForCookieType(cookie.cookieType, otherPlayerHUD);
        }
        return targetCookie;
    }

    /**
     * Maps cookie types 1 to 6 to the HUD's target actors. Any other type is logged and gives
     * null.
     */
    private Actor getTargetCookieForCookieType(int cookieType, PlayerInterfaceGroup playerLayer) {
        Actor targetCookie = null;
        switch (cookieType) {
            case 1:
                targetCookie = playerLayer.targetCookie1;
                break;
            case 2:
                targetCookie = playerLayer.targetCookie2;
                break;
            case 3:
                targetCookie = playerLayer.targetCookie3;
                break;
            case 4:
                targetCookie = playerLayer.targetCookie4;
                break;
            case 5:
                targetCookie = playerLayer.targetCookie5;
                break;
            case 6:
                targetCookie = playerLayer.targetCookie6;
                break;
            default:
                Gdx.app.log("sik3", "THERE IS NO SUCH COOKIE TYPE !!!");
                break;
        }
        return targetCookie;
    }

    private Vector2 getCookiePositionInGameLayer(Vector2 cookiePositionInCookieLayer) {
        return new Vector2(cookiePositionInCookieLayer.x + gameLayer.getX(), cookiePositionInCookieLayer.y + gameLayer.getY());
    }

    private Vector2 getCookiePositionInHUDLayer(Vector2 cookiePositionInGameLayer, boolean isLocalPlayer) {
        Group playerHUD;
        if (isLocalPlayer) {
            playerHUD = localPlayerHUD;
        } else {
            playerHUD = otherPlayerHUD;
        }
        return new Vector2(cookiePositionInGameLayer.x - playerHUD.getX(), cookiePositionInGameLayer.y - playerHUD.getY());
    }

    /**
     * Returns a value from min to max. Half the time it uses (1 - r) * range, which can reach max
     * exactly; otherwise it uses r * range, which can reach min exactly. For min 0.7, max 1 and r
     * = 0.5, either branch gives 0.85.
     */
    double randomInRange(double min, double max) {
        double range = max - min;

        double scaled = Math.random() < 0.5 ? (1.0 - Math.random()) * range : Math.random() * range;
        return scaled + min; // == (rand() * range) + min

    }

    /**
     * Ends the search: fills the goals, fades the overlay and sets each HUD up from its GameInfo
     * player.
     */
    public void animateBeginGame() {
        hideSearchingView();
        localPlayerHUD.configurePlayerLayer(GameInfo.sharedInfo().localPlayer);
        otherPlayerHUD.configurePlayerLayer(GameInfo.sharedInfo().otherPlayer);
    }

    public void hideSearchingView() {
        goalView.populateWinConditionsLabels(GameInfo.sharedInfo().gameWinConditions);
        Gdx.app.log("sik3", "HideSearchingView");
        searchingForGameGroup.fadeOutElements();
    }

    /**
     * Setting GAME_OVER makes later touches go to the game-over buttons, and enabling interaction
     * lets those touches through. The local player wins when winnerID equals their playerId;
     * otherwise the lose screen plays.
     */
    public void animateGameOver() {
        gameState = GameState.GAME_OVER;
        userInteractionEnabled = true;
        // The turn is over with the game, so no hint may pulse under the game-over screen.
        stopTimer();
        timerLabel.setVisible(false);
        localPlayerTimerBackground.setVisible(false);
        otherPlayerTimerBackground.setVisible(false);
        if (GameInfo.sharedInfo().winnerID == GameInfo.sharedInfo().localPlayer.playerId) {
            playWinAnimation();
        } else {
            playLoseAnimation();
        }
    }

    private void playLoseAnimation() {
        Gdx.app.log("sik3", "playLoseAnimation");
        soundManager.playSound(SoundType.LoseSound);
        showGameOverUI(false);
    }

    private void playWinAnimation() {
        Gdx.app.log("sik3", "playWinAnimation");
        soundManager.playSound(SoundType.WinSound);
        showGameOverUI(true);
    }

    /**
     * The glass fades back in at z index 20 under the game-over actors. The button bar and buttons
     * start just below the stage and slide up 300 after 1 s, so the bar ends at y = 0 and the
     * buttons at y = 25. The home and play buttons sit at x = 30 and x = 480, inside the touch
     * bands that processTouchForGameOverState checks.
     */
    private void showGameOverUI(final boolean isMyWin) {
        glass.addAction(Actions.fadeIn(0.5f));
        glass.setZIndex(20);

        if (isMyWin){
            final MyActor cookieBundleImage = new MyActor(new TextureRegion(assetManager.get("GameOver/cookieBundleImage@2x.png", Texture.class)));
            gameLayer.addActor(cookieBundleImage);
            cookieBundleImage.setPosition(-70, -600);
            cookieBundleImage.setZIndex(40);
            cookieBundleImage.setOrigin(cookieBundleImage.getWidth()/2, cookieBundleImage.getHeight()/2);
            cookieBundleImage.addAction(getCookieBundleImageAction());

            animateHeroForGameOver(true);
        } else {
            animateHeroForGameOver(false);
        }

        final MyActor buttonHolder = new MyActor(new TextureRegion(assetManager.get("GameOver/bottomelement.png", Texture.class)));
        gameLayer.addActor(buttonHolder);
        buttonHolder.setPosition(0,-300);
        buttonHolder.setZIndex(50);
        buttonHolder.addAction(getGameOverMoveUpAction());

        final MyActor homeButton = new MyActor(new TextureRegion(assetManager.get("GameOver/homeButton@2x.png", Texture.class)));
        gameLayer.addActor(homeButton);
        homeButton.setPosition(30, -275);
        homeButton.setZIndex(60);
        homeButton.addAction(getGameOverMoveUpAction());

        final MyActor playButton = new MyActor(new TextureRegion(assetManager.get("GameOver/playButtonSmall@2x.png", Texture.class)));
        gameLayer.addActor(playButton);
        playButton.setPosition(480, -275);
        playButton.setZIndex(60);
        playButton.addAction(getGameOverMoveUpAction());

        final MyActor statsHolder = new MyActor(new TextureRegion(assetManager.get("GameOver/gameOverStatsPad@2x.png", Texture.class)));
        gameLayer.addActor(statsHolder);
        statsHolder.setPosition(getWidth()*0.27f, -275);
        statsHolder.setZIndex(60);
        statsHolder.addAction(getGameOverMoveUpAction());

        // After 1.5 s the stat labels are shown with fixed changes: +10 rank and +30 money for a
        // win, -5 and +10 for a loss. The totals are only computed for display here; a rank of
        // 1000 shows 995 after a loss.
        addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                ratingWon.setVisible(true);
                ratingWon.setZIndex(65);
                int rankChange;
                if (isMyWin) {
                    rankChange = 10;
                } else {
                    rankChange = -5;
                }
                // For a loss the minus sign comes from the negative integer itself, so only a win
                // needs an explicit "+".
                ratingWon.setText(isMyWin ? "+" + rankChange : "" + rankChange);
                currentRating.setVisible(true);
                currentRating.setZIndex(65);
                currentRating.setText("" + (GameInfo.sharedInfo().localPlayer.rank + rankChange));
                moneyWon.setVisible(true);
                moneyWon.setZIndex(65);
                int moneyGain;
                if (isMyWin) {
                    moneyGain = 30;
                } else {
                    moneyGain = 10;
                }
                moneyWon.setText("+" + moneyGain);
                totalMoney.setVisible(true);
                totalMoney.setZIndex(65);
                totalMoney.setText(""+(PlayerInfo.sharedManager().money + moneyGain));
            }
        })));


        String youActorName;
        if (isMyWin) {
            youActorName = "GameOver/youImage@2x.png";
        } else {
            youActorName = "GameOver/youLoseImage@2x.png";
        }
        final MyActor youActor = new MyActor(new TextureRegion(assetManager.get(youActorName, Texture.class)));
        gameLayer.addActor(youActor);
        // Align.center positions the image's centre 400 units left of 33 percent of the width. The
        // 350-unit slide leaves it 50 units short of that point before it stretches and springs
        // back.
        youActor.setPosition(getWidth()*0.33f - 400, getHeight()*0.8f, Align.center);
        youActor.setZIndex(60);
        youActor.setOrigin(youActor.getWidth(), youActor.getHeight()/2);
        youActor.addAction(Actions.sequence(Actions.moveBy(350, 0, 0.05f, Interpolation.pow2Out), Actions.scaleTo(0.1f, 1.5f, 0.1f, Interpolation.pow2In), Actions.scaleTo(1, 1 ,0.5f, getCustomInterpolation())));

        String winLoseImageName;
        if (isMyWin) {
            winLoseImageName = "winImage@2x.png";
        } else {
            winLoseImageName = "loseImage@2x.png";
        }
        final MyActor winLoseActor = new MyActor(new TextureRegion(assetManager.get("GameOver/"+winLoseImageName, Texture.class)));
        gameLayer.addActor(winLoseActor);
        // Mirrors the "you" image: the centre starts 400 units right of 66 percent of the width
        // and slides left by 350.
        winLoseActor.setPosition(getWidth()*0.66f + 400, getHeight()*0.8f, Align.center);
        winLoseActor.setZIndex(60);
        winLoseActor.setOrigin(0, winLoseActor.getHeight()/2);
        winLoseActor.addAction(Actions.sequence(Actions.moveBy(-350, 0, 0.05f, Interpolation.pow2Out), Actions.scaleTo(0.1f, 1.5f, 0.1f, Interpolation.pow2In), Actions.scaleTo(1, 1 ,0.5f, getCustomInterpolation())));
    }

    /**
     * Runs from the constructor, before any assets are used. The labels get placeholder text and
     * positions in the stats area and stay hidden until showGameOverUI fills them.
     */
    private void initGameOverLabels() {
        ratingWon = createLabel(21, "+5");
        ratingWon.setPosition(getWidth()*0.55f, 190);
        ratingWon.setZIndex(65);
        gameLayer.addActor(ratingWon);
        ratingWon.setVisible(false);

        currentRating = createLabel(25, "1000");
        currentRating.setPosition(getWidth()*0.5f,160);
        currentRating.setZIndex(65);
        gameLayer.addActor(currentRating);
        currentRating.setVisible(false);

        moneyWon = createLabel(21, "+30");
        moneyWon.setPosition(getWidth()*0.55f,105);
        moneyWon.setZIndex(65);
        gameLayer.addActor(moneyWon);
        moneyWon.setVisible(false);

        totalMoney = createLabel(25, "10000");
        totalMoney.setPosition(getWidth()*0.5f,75);
        totalMoney.setZIndex(65);
        gameLayer.addActor(totalMoney);
        totalMoney.setVisible(false);
    }

    Label ratingWon;
    Label currentRating;
    Label moneyWon;
    Label totalMoney;

    /**
     * The winner's hero image is moved from its HUD into gameLayer, keeping its screen position.
     * It then flies over 0.75 s to 100 units left of and 50 above cell (4, 5), which is (185,
     * 446), while scaling to 1. Next it gets a permanent spotlight at scale 4, and win particles
     * only if the local player won. Finally it pulses 15 times at 1.4 s each, about 21 s in all.
     */
    private void animateHeroForGameOver(final boolean isLocalPlayerWinning) {
        Vector2 heroPositionInGameLayer = new Vector2(localPlayerHUD.heroImage.getX()+localPlayerHUD.getX(), localPlayerHUD.heroImage.getY()+localPlayerHUD.getY());
        MyActor heroImage = localPlayerHUD.heroImage;
        if (!isLocalPlayerWinning) {
            heroPositionInGameLayer = new Vector2(otherPlayerHUD.heroImage.getX()+otherPlayerHUD.getX(), otherPlayerHUD.heroImage.getY()+otherPlayerHUD.getY());
            heroImage = otherPlayerHUD.heroImage;
        }
        heroImage.remove();
        heroImage.setPosition(heroPositionInGameLayer.x, heroPositionInGameLayer.y);
        gameLayer.addActor(heroImage);
        heroImage.setZIndex(45);
        Vector2 destination = getPointForColAndRow(4,5);

        heroImage.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(destination.x - 100, destination.y + 50, 0.75f), Actions.scaleTo(1, 1, 0.75f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                MyActor winnerHeroImage;
                if (isLocalPlayerWinning) {
                    winnerHeroImage = localPlayerHUD.heroImage;
                } else {
                    winnerHeroImage = otherPlayerHUD.heroImage;
                }
                playSpotlightAnimationForActor(winnerHeroImage, 4, true);
                // Raising the hero by 10 puts it above the two spotlights, which were inserted at
                // one and two above it.
                winnerHeroImage.setZIndex(winnerHeroImage.getZIndex()+10);
                if (isLocalPlayerWinning) {
                    ParticleEffect winParticle = new ParticleEffect();
                    winParticle.load(Gdx.files.internal("Particles/winParticles.particle"), Gdx.files.internal("Particles"));
                    winParticle.getEmitters().get(0).durationTimer = 0;
                    ParticleEffectActor winParticleActor = new ParticleEffectActor(winParticle);
                    winParticleActor.setPosition(winnerHeroImage.getX()+100, winnerHeroImage.getY() + 30);
                    gameLayer.addActor(winParticleActor);
                    winParticleActor.setZIndex(winnerHeroImage.getZIndex()-1);
                }
            }
        }), Actions.repeat(15,Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.7f, Interpolation.pow2In), Actions.scaleTo(1.25f, 1.25f, 0.7f, Interpolation.pow2Out)))));
    }

    /**
     * The bundle rises 480 units in 0.5 s, from y = -600 to y = -120, then pulses 5 times at 2.5 s
     * per cycle.
     */
    private Action getCookieBundleImageAction() {
        return Actions.sequence(Actions.moveBy(0, 480, 0.5f), Actions.repeat(5, Actions.sequence(Actions.scaleTo(1.30f, 1.30f, 0.75f, getCustomInterpolation()), Actions.scaleTo(1, 1, 0.75f, Interpolation.pow2In), Actions.delay(1))));
    }

    /**
     * Shared by the button bar, both buttons and the stats pad: a 1 s wait, then a 300-unit rise
     * over 0.5 s.
     */
    private Action getGameOverMoveUpAction() {
        return Actions.sequence(Actions.delay(1), Actions.moveBy(0, 300, 0.5f));
    }

}
