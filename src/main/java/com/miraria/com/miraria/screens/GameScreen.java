/*
 * Runs one networked match-three game: it wires a GameStage for drawing, a GameLevel for the board
 * model and the shared communication singletons, handing each a weak reference back to this
 * screen. Textures load in two batches: the first blocks in the constructor, and the rest is
 * finished a step per frame in render, after which the stage builds its UI. A swap, whether swiped
 * locally or replayed from the server, leads into handleMatches, which loops through remove, fall
 * and top-up animations until the board has no chains. Then the turn ends with a server sync, a
 * game-end check and an optional shuffle. A top-up that returns null pauses the loop until
 * receivedResponse resumes it through the shoudGetTUC flag.
 */
package com.miraria.com.miraria.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Timer;
import com.miraria.baseclasses.BaseScreen;
import com.miraria.baseclasses.CommunicaitonDelegate;
import com.miraria.baseclasses.CompletionAction;
import com.miraria.baseclasses.GameLevelDelegate;
import com.miraria.baseclasses.LevelAdapderToScreenDelegate;
import com.miraria.baseclasses.StageDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.com.miraria.communication.LevelAdapter;
import com.miraria.com.miraria.gameobjects.GameChain;
import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.gameobjects.GameLevel;
import com.miraria.com.miraria.gameobjects.GameSwap;
import com.miraria.com.miraria.gameobjects.SoundManager;
import com.miraria.com.miraria.stages.GameStage;
import com.miraria.matchthreegame.MyGdxGame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class GameScreen extends BaseScreen implements SwipeHandler, GameLevelDelegate, CommunicaitonDelegate, LevelAdapderToScreenDelegate, StageDelegate {

    //State
    private CommunicationManager communicationManager;
    private GameLevel level;
    /**
     * True only while the cascade is halted because level.topUpCookies() returned null;
     * receivedResponse clears it and finishes the top-up. startNewGame resets it.
     */
    private boolean shoudGetTUC;
    /**
     * Handed to the stage only once loading finishes; the screen itself uses it for swap sounds.
     */
    private SoundManager soundManager = new SoundManager();
    private GameStage stage;
    /**
     * Held weakly; every use calls get() and dereferences the result straight away.
     */
    public WeakReference<MyGdxGame> game;
    private AssetManager assetManager;
    /**
     * False until AssetManager.update() reports the queue empty; the true value keeps
     * initUIElements from running again on later frames.
     */
    boolean shouldStopLoad;

    /**
     * preloadAssets runs first, so the first texture batch is fully loaded before startNewGame
     * creates the stage with this same manager.
     */
    public GameScreen(WeakReference<MyGdxGame> game) {
        this.game = game;
        this.assetManager = new AssetManager();
        this.preloadAssets();
        this.game.get().libGDXDelegate.hideLoadingImage();
        this.startNewGame();
    }

    @Override
    public void startNewGame() {
        // Cleared so render runs initUIElements on the new stage; with the queue already empty,
        // update() returns true on the next frame.
        this.shouldStopLoad = false;
        // Without a connection the screen only returns to the main menu, and no stage or level is
        // created.
        if (!CommunicationManager.sharedManager().isConnected()) {
            game.get().showMainMenu();
        }
        else {
            // Shared game state is reset and the abort flag cleared before any delegate is
            // registered, so incoming messages see a fresh game.
            GameInfo.sharedInfo().resetGameParametars();
            GameInfo.sharedInfo().isAbortedGameByMe = false;
            this.communicationManager = CommunicationManager.sharedManager();
            this.communicationManager.setCommunicaitonDelegate(new WeakReference<CommunicaitonDelegate>(this));

            shoudGetTUC = false;

            // The stage and level point at each other, and both report back to this screen;
            // LevelAdapter routes server data to the level and to this screen.
            stage = new GameStage(this.assetManager);
            level = new GameLevel();
            stage.level = level;
            level.delegate = new WeakReference<GameLevelDelegate>(this);

            stage.swipeHandler = this;
            stage.stageDelegate = new WeakReference<StageDelegate>(this);
            LevelAdapter.sharedAdapter().delegate = new WeakReference<>(level);
            LevelAdapter.sharedAdapter().screenDelegate = new WeakReference<LevelAdapderToScreenDelegate>(this);

            // Tiles go in before the ping timer starts.
            stage.addTiles();
            CommunicationManager.sharedManager().startPingTimer();
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        game.get().showMainMenu();
        return true;
    }

    @Override
    protected void drawInternal(SpriteBatch batch, float delta, float interpolation) {

    }

    @Override
    public void render(float delta) {
        // The stage advances by Gdx.graphics' frame time, not by the delta argument.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        if (!shouldStopLoad) {
            // Each update() call loads part of the queue and returns true only once every queued
            // asset is loaded.
            shouldStopLoad = this.assetManager.update();
            if (shouldStopLoad) {
                stage.initUIElements();
                stage.soundManager = soundManager;
            }
        }
    }

    /**
     * The first batch, covering the searching layer, hero avatars and the board tile, is loaded
     * synchronously by finishLoading. The second batch is only queued and completes across render
     * frames.
     */
    private void preloadAssets() {
        this.assetManager.load("SearchingForGame/flashImage@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/searchingForOpponentText@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/starsBackground_1@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/starsBackground_2@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/starsBackground_3@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/starsBackground_4@2x.png", Texture.class);
        this.assetManager.load("SearchingForGame/waitingOpponentAvatar@2x.png", Texture.class);

        this.assetManager.load("Heroes/animal_1@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_2@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_3@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_4@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_5@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_6@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_7@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_8@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_9@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_10@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_11@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_12@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_13@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_14@2x.png", Texture.class);
        this.assetManager.load("Heroes/animal_15@2x.png", Texture.class);

        this.assetManager.load("Cookies/Tile@2x.png", Texture.class);
        this.assetManager.finishLoading();
        Gdx.app.log("sik3", "Preloaded first images");

        // Queued without waiting; these are ready once render sees update() return true.
        this.assetManager.load("Cookies/1set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/2set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/3set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/4set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/5set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/6set1@2x.png", Texture.class);
        this.assetManager.load("Cookies/1set1-Highlighted@2x.png", Texture.class);
        this.assetManager.load("Cookies/2set1-Highlighted@2x.png", Texture.class);
        this.assetManager.load("Cookies/3set1-Highlighted@2x.png", Texture.class);
        this.assetManager.load("Cookies/4set1-Highlighted@2x.png", Texture.class);
        this.assetManager.load("Cookies/5set1-Highlighted@2x.png", Texture.class);
        this.assetManager.load("Cookies/6set1-Highlighted@2x.png", Texture.class);

        this.assetManager.load("GameScreen/greenBubble/localPlayerLayer@2x.png", Texture.class);
        this.assetManager.load("GameScreen/orangeBubble/otherPlayerLayer@2x.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType1.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType2.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType3.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType4.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType5.png", Texture.class);
        this.assetManager.load("GameScreen/targetCookieType6.png", Texture.class);
        this.assetManager.load("GameScreen/greenBubble/localPlayerHeroFrame@2x.png", Texture.class);
        this.assetManager.load("GameScreen/orangeBubble/otherPlayerHeroFrame@2x.png", Texture.class);
        this.assetManager.load("GameScreen/shuffleImage@2x.png", Texture.class);
        this.assetManager.load("GameScreen/winConditiones@2x.png", Texture.class);
        this.assetManager.load("GameScreen/glass@2x.png", Texture.class);
        this.assetManager.load("GameScreen/green4xall.png", Texture.class);
        this.assetManager.load("GameScreen/green5xall.png", Texture.class);
        this.assetManager.load("GameScreen/orange4xall.png", Texture.class);
        this.assetManager.load("GameScreen/orange5xall.png", Texture.class);
        this.assetManager.load("GameScreen/turnIndicator@2x.png", Texture.class);
        this.assetManager.load("Background/boardBackground_3@2x.png", Texture.class);
        this.assetManager.load("GameScreen/greenBubble/localPlayerInfo@2x.png", Texture.class);
        this.assetManager.load("GameScreen/orangeBubble/otherPlayerInfo@2x.png", Texture.class);
        this.assetManager.load("GameScreen/spotlight_2@2x.png", Texture.class);
        this.assetManager.load("GameScreen/timerPadGreen@2x.png", Texture.class);
        this.assetManager.load("GameScreen/timerPadOrange@2x.png", Texture.class);
        this.assetManager.load("GameScreen/bomb@2x.png", Texture.class);

        this.assetManager.load("GameOver/bottomelement.png", Texture.class);
        this.assetManager.load("GameOver/homeButton@2x.png", Texture.class);
        this.assetManager.load("GameOver/playButtonSmall@2x.png", Texture.class);
        this.assetManager.load("GameOver/cookieBundleImage@2x.png", Texture.class);
        this.assetManager.load("GameOver/winImage@2x.png", Texture.class);
        this.assetManager.load("GameOver/youImage@2x.png", Texture.class);
        this.assetManager.load("GameOver/youLoseImage@2x.png", Texture.class);
        this.assetManager.load("GameOver/loseImage@2x.png", Texture.class);
        this.assetManager.load("GameOver/gameOverStatsPad@2x.png", Texture.class);
    }

    @Override
    public void beginGame() {

        Gdx.app.log("sik3", "beginGame");
        updateLabels();
        stage.removeAllCookieSprites();
        Gdx.app.log("sik3", "after removeAllCookieSprites");

        // Final so the timer task can capture it; the set is drawn only when the task fires.
        final HashSet<GameCookie> newCookies = level.shuffle();

        Gdx.app.log("sik3", "after level.shuffle");

        // The searching layer animates out after 2.0 s. The cookie sprites appear after 3.25 s,
        // which is 1.25 s after that animation starts. Both run on libGDX's shared timer.
        Timer fadeOutSearchingLayer = Timer.instance();
        fadeOutSearchingLayer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                stage.animateBeginGame();
            }
        }, 2.0f);

        Timer addSpritesWithDelay = Timer.instance();
        addSpritesWithDelay.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                stage.addSpritesForCookies(newCookies);
            }
        }, 3.25f);
    }

    private void updateLabels() {
        stage.updateLabels();
    }

    @Override
    public void receivedResponse() {
        if (shoudGetTUC)
        {
            shoudGetTUC = false;
            ArrayList<ArrayList<GameCookie>> columns = level.topUpCookies();
            stage.animateNewCookies(columns, new CompletionAction() {
                @Override
                public void completion() {
                    stage.playHeroAnimationIfNeeded();
                    handleMatches();
                }
            });
        }
    }

    @Override
    public void performSwapFromServer(GameSwap swap) {
        handleSwipe(swap, true);
    }

    /**
     * Clears the sprites and reshuffles the model while the shuffle image plays, then draws the
     * new board 0.7 s later.
     */
    private void shuffle() {
        stage.playShuffleImageAnimation();

        stage.removeAllCookieSpritesForShuffle();
        final HashSet<GameCookie> newCookies = level.shuffle();

        Timer addSpritesWithDelay = Timer.instance();
        addSpritesWithDelay.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                stage.addSpritesForCookies(newCookies);
            }
        }, 0.7f);

    }

    @Override
    public void handleSwipe(GameSwap swap, boolean isSimulation) {
        if (level.isPossibleSwap(swap))
        {
            stage.userInteractionEnabled = false;
            // The model is updated before the animation starts, so handleMatches in the completion
            // sees the swapped board.
            level.performSwap(swap, isSimulation);
            stage.animateSwap(swap, new CompletionAction() {
                @Override
                public void completion() {
                    handleMatches();
                }
            });
            soundManager.playSound(SoundManager.SoundType.Swap);
        }
        else {
            stage.userInteractionEnabled = false;
            // An invalid move first re-syncs the board with the server, unless a shuffle set is
            // pending.
            setCurrentBoardFromServer();
            stage.animateInvalidSwap(swap, new CompletionAction() {
                @Override
                public void completion() {
                    stage.userInteractionEnabled = true;
                }
            });
            soundManager.playSound(SoundManager.SoundType.InvalidSwap);
        }
    }

    /**
     * Each pass removes chains from the model and, if there are any, animates removal, falling and
     * top-up, then calls itself again. For example, a swap forming one chain whose falling cookies
     * form another runs three passes: one chain, one chain, then none. Only a pass with no chains
     * runs the end-of-turn steps.
     */
    public void handleMatches()
    {
        Gdx.app.log("sik3", "handleMatches");
        HashSet<GameChain> chains = level.removeMatches();

        if (chains.size() == 0)
        {
            // Both players' counters take the server values before the labels are redrawn, so the
            // labels show the synced numbers.
            GameInfo.sharedInfo().localPlayer.setCounterValuesFromServer();
            GameInfo.sharedInfo().otherPlayer.setCounterValuesFromServer();
            stage.updateLabels();
            // Game end is checked before the board sync and the shuffle, which still run after it.
            checkForGameEnd();
            setCurrentBoardFromServer();
            shuffleIfNeeded();
            beginNextTurn();
        }
        else {

            stage.animateMatchedCookies(chains, new CompletionAction() {
                @Override
                public void completion() {

                    Gdx.app.log("Completion", "completion action");

                    updateLabels();

                    ArrayList<ArrayList<GameCookie>> columns = level.fillHoles();
                    stage.animateFallingCookies(columns, new CompletionAction() {
                        @Override
                        public void completion() {

                            // A null result stops the chain of callbacks here; receivedResponse
                            // continues it once the server answers.
                            ArrayList<ArrayList<GameCookie>> columns = level.topUpCookies();

                            if (columns == null) {
                                // Wait for the server response before topping up
                                Gdx.app.log("sik3", "Recieved Nil topUpCookies array !!");
                                shoudGetTUC = true;
                            }
                            else {
                                stage.animateNewCookies(columns, new CompletionAction() {
                                    @Override
                                    public void completion() {
                                        // The new cookies may form chains, so the recursive call
                                        // is what keeps the cascade going until the board settles.
                                        stage.playHeroAnimationIfNeeded();
                                        handleMatches();
                                    }
                                });
                            }
                        }
                    });
                }
            });
            level.printCookies();
        }

    }

    private void setCurrentBoardFromServer() {
        // Skipped while a shuffle set is pending, because shuffleIfNeeded will replace the board
        // anyway.
        if (GameInfo.sharedInfo().shuffleCookiesSet == null)
        {
            HashSet<GameCookie> newBoard = level.getCurrentBoardFromServerIfNecessary();
            // An empty set means the level had nothing to replace, so no sprites are added.
            if (newBoard.size() > 0)
                stage.addSpritesForCookiesFromServer(newBoard);
        }
    }

    private void shuffleIfNeeded() {
        // This tests the same field as setCurrentBoardFromServer, but in the opposite way.
        if (GameInfo.sharedInfo().shuffleCookiesSet != null)
            shuffle();
    }

    private void beginNextTurn() {
        // Possible swaps are recomputed for the settled board before input is re-enabled.
        level.detectPossibleSwaps();
        stage.userInteractionEnabled = true;
    }

    public void onPause()
    {
        Gdx.app.log("sik3", "On Pause");
        this.dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        soundManager.dispose();
    }

    @Override
    public void resetTimerAndShouldShowHint(boolean shouldShowHint, float additionalDelay) {
        stage.resetTimerAndShouldShowHint(shouldShowHint, additionalDelay);
    }

    @Override
    public void checkForGameEnd() {
        if (GameInfo.sharedInfo().isAbortedGameByMe) {
            GameInfo.sharedInfo().resetGameParametars();
        }
        else if (GameInfo.sharedInfo().isGameOver) {
            GameInfo.sharedInfo().resetGameParametars();
            stage.animateGameOver();
        }
    }

    @Override
    public void abortGame() {
        GameInfo.sharedInfo().resetGameParametars();
        // The flag is set after the reset, so it is true whatever the reset does to it. The next
        // checkForGameEnd then takes the abort branch.
        GameInfo.sharedInfo().isAbortedGameByMe = true;
        game.get().showMainMenu();
    }

    @Override
    public boolean haveEnoughLifes() {
        return game.get().libGDXDelegate.haveEnoughLifes();
    }

    @Override
    public void useLife() {
        game.get().libGDXDelegate.useLife();
    }
}
