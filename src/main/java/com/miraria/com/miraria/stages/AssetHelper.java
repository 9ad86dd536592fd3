/*
 * Holds one shared libGDX AssetManager and queues the PNG textures for the opponent search screen,
 * the heroes, the cookie board and the game screen. The first call to sharedInstance builds the
 * manager and queues the files, and later calls return the same object. Queuing does not load
 * anything, so the manager must finish loading (for example through update or finishLoading on
 * getAssetManager()) before get can return a texture; otherwise the library throws.
 */
package com.miraria.com.miraria.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

public class AssetHelper {

    /**
     * Created on the first sharedInstance call and reused after that.
     */
    private static AssetHelper instance = null;
    private AssetManager assetManager ;

    public static AssetHelper sharedInstance() {
        if (instance == null) {
            instance = new AssetHelper();
        }
        return instance;
    }

    private AssetHelper() {
        assetManager = new AssetManager();
        preloadAssets();
    }

    /**
     * Looks the path up as a Texture. The name must match a queued path exactly, and that file
     * must have finished loading.
     */
    public Texture get(String fileName, Class type) {
        return assetManager.get(fileName,Texture.class);
    }

    /**
     * Each load call only adds an entry to the manager's queue, and nothing is read until the
     * manager is updated. The default constructor resolves these paths as internal files.
     */
    private void preloadAssets() {

        assetManager.load("SearchingForGame/flashImage@2x.png",Texture.class);
        assetManager.load("SearchingForGame/searchingForOpponentText@2x.png",Texture.class);
        assetManager.load("SearchingForGame/starsBackground_1@2x.png",Texture.class);
        assetManager.load("SearchingForGame/starsBackground_2@2x.png",Texture.class);
        assetManager.load("SearchingForGame/starsBackground_3@2x.png",Texture.class);
        assetManager.load("SearchingForGame/starsBackground_4@2x.png",Texture.class);
        assetManager.load("SearchingForGame/waitingOpponentAvatar@2x.png",Texture.class);
        assetManager.load("Heroes/animal_1@2x.png",Texture.class);
        assetManager.load("Heroes/animal_2@2x.png",Texture.class);

        // Six cookie kinds, each with a normal and a highlighted image, plus the board tile.
        assetManager.load("Cookies/1set1@2x.png",Texture.class);
        assetManager.load("Cookies/2set1@2x.png",Texture.class);
        assetManager.load("Cookies/3set1@2x.png",Texture.class);
        assetManager.load("Cookies/4set1@2x.png",Texture.class);
        assetManager.load("Cookies/5set1@2x.png",Texture.class);
        assetManager.load("Cookies/6set1@2x.png",Texture.class);
        assetManager.load("Cookies/1set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/2set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/3set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/4set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/5set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/6set1-Highlighted@2x.png",Texture.class);
        assetManager.load("Cookies/Tile@2x.png",Texture.class);

        assetManager.load("GameScreen/greenBubble/localPlayerLayer@2x.png",Texture.class);
        assetManager.load("GameScreen/orangeBubble/otherPlayerLayer@2x.png",Texture.class);
        // These target icons have no @2x suffix, so lookups must use these exact names.
        assetManager.load("GameScreen/targetCookieType1.png",Texture.class);
        assetManager.load("GameScreen/targetCookieType2.png",Texture.class);
        assetManager.load("GameScreen/targetCookieType3.png",Texture.class);
        assetManager.load("GameScreen/targetCookieType4.png",Texture.class);
        assetManager.load("GameScreen/targetCookieType5.png",Texture.class);
        assetManager.load("GameScreen/targetCookieType6.png",Texture.class);

        assetManager.load("GameScreen/greenBubble/localPlayerHeroFrame@2x.png",Texture.class);
        assetManager.load("GameScreen/orangeBubble/otherPlayerHeroFrame@2x.png",Texture.class);

        assetManager.load("GameScreen/shuffleImage@2x.png",Texture.class);
    }


    /**
     * Exposes the shared manager so loading can be driven from outside and the manager can be
     * passed to the group constructors.
     */
    public AssetManager getAssetManager() {
        return assetManager;
    }
}
