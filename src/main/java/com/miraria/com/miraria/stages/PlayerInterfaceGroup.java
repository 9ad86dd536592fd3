/*
 * Builds one player's in-game panel as a scene2d Group whose children are laid out around the
 * group's own origin: a turn indicator and a bubble background centred on it, six target cookie
 * icons with counts, a hero frame, a title and a hidden info panel. Every texture named here must
 * already be loaded in the passed AssetManager. configurePlayerLayer runs after construction, adds
 * the hero image and fills the info labels from a Player, and switchViewState then shows or hides
 * the info panel. The nested MyActor draws each image.
 */
package com.miraria.com.miraria.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.Player;

public class PlayerInterfaceGroup extends Group {
    private AssetManager assetManager;
    private MyActor background;
    private MyActor playerInfoBackground;

    /**
     * Public so that callers can set the counts and icons directly. The numbering follows the
     * targetCookieType image files.
     */
    public Label targetCookie1Label;
    public Label targetCookie2Label;
    public Label targetCookie3Label;
    public Label targetCookie4Label;
    public Label targetCookie5Label;
    public Label targetCookie6Label;
    public Label titleLabel;

    public MyActor targetCookie1;
    public MyActor targetCookie2;
    public MyActor targetCookie3;
    public MyActor targetCookie4;
    public MyActor targetCookie5;
    public MyActor targetCookie6;
    public MyActor heroFrame;
    public MyActor heroImage;
    public MyActor turnIndicator;

    private Label winsLabel;
    private Label ratingLabel;
    private Label gamesLabel;
    private Label producesLabel;
    private Label attackLabel;

    private Group playerInfoGroup;

    public PlayerInterfaceGroup(boolean isLocalPlayer, AssetManager assetManager) {
        this.assetManager = assetManager;

        // Added before the background so that it draws beneath it, and centred on the group origin
        // by offsetting half its size.
        turnIndicator = new MyActor(new TextureRegion(assetManager.get("GameScreen/turnIndicator@2x.png", Texture.class)));
        this.addActor(turnIndicator);
        turnIndicator.setPosition(-turnIndicator.getWidth() / 2, -turnIndicator.getHeight() / 2);

        //Background image
        String backgroundName = isLocalPlayer ? "GameScreen/greenBubble/localPlayerLayer@2x.png" : "GameScreen/orangeBubble/otherPlayerLayer@2x.png";
        TextureRegion backgroundRegion = new TextureRegion(assetManager.get(backgroundName, Texture.class));
        background = new MyActor(backgroundRegion);
        background.setPosition(-background.getWidth()/2 , -background.getHeight() / 2);
        this.addActor(background);

        // This 31 px font is used only by titleLabel, and dispose frees it through that label.
        BitmapFont font = getFont(31);

        //Cookies
        addTargetCookiesAndLabels(assetManager, isLocalPlayer);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        titleLabel = new Label("Test", labelStyle);
        // With Align.center this point is the label's centre: above the origin by 0.79 of the
        // half height.
        titleLabel.setPosition(0, background.getHeight() * 0.79f / 2, Align.center);
        this.addActor(titleLabel);

    }

    /**
     * Icons sit in two columns at x -135 and -7, and each count label sits about 70 px to the
     * right of its icon. The info panel's children go into their own group so the whole panel can
     * be shown or hidden at once.
     */
    private void addTargetCookiesAndLabels(AssetManager assetManager, boolean isLocalPlayer) {
        targetCookie1 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType1.png", Texture.class)));
        targetCookie1.setPosition(-135, 58);
        this.addActor(targetCookie1);
        targetCookie2 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType2.png", Texture.class)));
        targetCookie2.setPosition(-7, 58);
        this.addActor(targetCookie2);
        targetCookie3 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType3.png", Texture.class)));
        targetCookie3.setPosition(-135, -5);
        this.addActor(targetCookie3);
        targetCookie4 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType4.png", Texture.class)));
        targetCookie4.setPosition(-7, -5);
        this.addActor(targetCookie4);
        targetCookie5 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType5.png", Texture.class)));
        targetCookie5.setPosition(-7, -87);
        this.addActor(targetCookie5);
        targetCookie6 = new MyActor(new TextureRegion(assetManager.get("GameScreen/targetCookieType6.png", Texture.class)));
        targetCookie6.setPosition(-7, -150);
        this.addActor(targetCookie6);

        // All six count labels share this 29 px font through one style, so disposing it through
        // targetCookie1Label frees it for every one of them.
        BitmapFont font = getFont(29);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        targetCookie1Label = new Label("15", labelStyle);
        targetCookie1Label.setPosition(-63, 63);
        this.addActor(targetCookie1Label);
        targetCookie2Label = new Label("15", labelStyle);
        targetCookie2Label.setPosition(64, 63);
        this.addActor(targetCookie2Label);
        targetCookie3Label = new Label("15", labelStyle);
        targetCookie3Label.setPosition(-63, 0);
        this.addActor(targetCookie3Label);
        targetCookie4Label = new Label("15", labelStyle);
        targetCookie4Label.setPosition(64, 0);
        this.addActor(targetCookie4Label);
        targetCookie5Label = new Label("15", labelStyle);
        targetCookie5Label.setPosition(56, -85);
        this.addActor(targetCookie5Label);
        targetCookie6Label = new Label("15", labelStyle);
        targetCookie6Label.setPosition(56, -145);
        this.addActor(targetCookie6Label);

        String playerInfo;
        if (isLocalPlayer) {
            playerInfo = "GameScreen/greenBubble/localPlayerInfo@2x.png";
        } else {
            playerInfo = "GameScreen/orangeBubble/otherPlayerInfo@2x.png";
        }
        // The panel image is offset by the main background's half size, so it lines up with the
        // bubble when both images have the same size.
        playerInfoBackground = new MyActor(new TextureRegion(assetManager.get(playerInfo, Texture.class)));
        playerInfoGroup = new Group();
        playerInfoGroup.addActor(playerInfoBackground);
        this.addActor(playerInfoGroup);
        playerInfoBackground.setPosition(-background.getWidth() / 2, -background.getHeight() / 2);
        // Starts hidden, and switchViewState toggles it.
        playerInfoGroup.setVisible(false);

        // A third font, at 21 px, shared by the five info labels. dispose frees it through
        // ratingLabel.
        font = getFont(21);
        labelStyle = new Label.LabelStyle(font, Color.WHITE);
        Gdx.app.log("sik3", "Init playerInterfaceGroup");

        ratingLabel = new Label("15", labelStyle);
        ratingLabel.setPosition(-22, 45);
        playerInfoGroup.addActor(ratingLabel);
        winsLabel = new Label("15", labelStyle);
        winsLabel.setPosition(-105, 0);
        playerInfoGroup.addActor(winsLabel);
        gamesLabel = new Label("15", labelStyle);
        gamesLabel.setPosition(68, 0);
        playerInfoGroup.addActor(gamesLabel);
        producesLabel = new Label("15", labelStyle);
        // The produces and attack values sit on the right for the local player and on the left for
        // the other player.
        producesLabel.setPosition(isLocalPlayer ? 52 : -72, -91);
        playerInfoGroup.addActor(producesLabel);
        attackLabel = new Label("15", labelStyle);
        attackLabel.setPosition(isLocalPlayer ? 52 : -72, -167);
        playerInfoGroup.addActor(attackLabel);

        String heroFrameName = isLocalPlayer ? "GameScreen/greenBubble/localPlayerHeroFrame@2x.png" : "GameScreen/orangeBubble/otherPlayerHeroFrame@2x.png";
        heroFrame = new MyActor(new TextureRegion(assetManager.get(heroFrameName, Texture.class)));
        heroFrame.setPosition(-135, -170);
        this.addActor(heroFrame);

        // Mirrors the lower rows for the other player: icons 5 and 6 move from x -7 to -135, their
        // labels move from 56 to -73, and the hero frame moves from x -135 to -5.
        if (!isLocalPlayer) {
            targetCookie5.setPosition(-135, -87);
            targetCookie6.setPosition(-135, -150);
            targetCookie5Label.setPosition(-73, -85);
            targetCookie6Label.setPosition(-73, -145);

            heroFrame.setPosition(-5, -170);
        }
    }

    public void configurePlayerLayer(Player player) {
        Gdx.app.log("sik3", "configurePlayerLayer");

        String heroimageName = "animal_" + player.hero.type + "@2x.png";
        heroImage = new MyActor(new TextureRegion(assetManager.get("Heroes/" + heroimageName, Texture.class)));
        Gdx.app.log("sik3", heroimageName);

        // Compares by identity against the shared game info. Only the local player's hero is
        // flipped left to right, and the flipped image replaces the region built above.
        if (player == GameInfo.sharedInfo().localPlayer) {
            TextureRegion flipped = new TextureRegion(assetManager.get("Heroes/" + heroimageName, Texture.class));
            flipped.flip(true, false);
            heroImage = new MyActor(flipped);

        }
        heroImage.setScale(0.5f);
        this.addActor(heroImage);
        heroImage.setOrigin(heroImage.getWidth() / 2, heroImage.getHeight() / 2);
        // At half scale about its centre, the image is drawn from x + w/4 to x + 3w/4. Subtracting
        // w/4 therefore puts its drawn edge on the frame's edge. For example, a 200 px wide image
        // drawn at x = frameX - 50 shows from frameX to frameX + 100.
        heroImage.setPosition(heroFrame.getX() - heroImage.getWidth() / 4, heroFrame.getY() - heroImage.getHeight() / 4);
        // One layer above the frame so the hero draws over it.
        heroImage.setZIndex(heroFrame.getZIndex() + 1);

        ratingLabel.setText(String.format("%d", player.rank));
        // Games played is wins plus losses. For example, 3 wins and 1 loss give 4 games and a win
        // rate of 75.0.
        int playedGames = player.wins + player.losses;
        gamesLabel.setText(String.format("%d", playedGames));
        // a player without finished games has a win rate of zero
        float winsPercentage = playedGames > 0 ? ((float) player.wins / playedGames) * 100 : 0f;
        winsLabel.setText(String.format("%.01f", winsPercentage));
        producesLabel.setText("" + player.hero.produces);
        // The attack value is shown with its sign flipped, so a stored 5 reads -5.
        attackLabel.setText("" + player.hero.attack * -1);
    }

    /**
     * The generator is only needed to build the font. The returned BitmapFont keeps its own
     * texture, which dispose() frees.
     */
    private BitmapFont getFont(int fontSize) {
        // Each call opens the font file again and builds a separate BitmapFont at this pixel size.
        // Every font made here therefore has to be disposed on its own.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/KOMIKAX_.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = fontSize;
        BitmapFont font = generator.generateFont(parameter);
        font.setColor(Color.BLACK);
        generator.dispose(); // don't forget to dispose to avoid memory leaks!

        return font;
    }

    /**
     * Disposes the three fonts that the title, the cookie counts and the player info labels use.
     */
    public void dispose() {
        titleLabel.getStyle().font.dispose();
        targetCookie1Label.getStyle().font.dispose();
        ratingLabel.getStyle().font.dispose();
    }

    /**
     * Queues a 0.2 s alpha fade in the matching direction. The visibility flag changes at once,
     * not when the fade ends.
     */
    public void switchViewState() {
        if (playerInfoGroup.isVisible()) {
            playerInfoGroup.addAction(Actions.fadeOut(0.2f));
            playerInfoGroup.setVisible(false);
        } else {
            playerInfoGroup.addAction(Actions.fadeIn(0.2f));
            playerInfoGroup.setVisible(true);
        }
    }


    /**
     * Image actor whose size comes from the region at construction. Drawing applies the actor's
     * position, origin, scale, rotation and colour.
     */
    public static class MyActor extends Actor {
        TextureRegion textureRegion;
        public MyActor (TextureRegion textureRegion) {
            this.textureRegion = textureRegion;
            // The filter is set on the whole texture, so it affects every region and actor that
            // shares this texture from the AssetManager.
            this.textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Bounds start at the actor's current position, which is 0, 0 for a new actor, with
            // the region's size in pixels.
            setBounds(getX(), getY(), this.textureRegion.getRegionWidth(), this.textureRegion.getRegionHeight());
        }
        @Override
        public void draw(Batch batch, float alpha) {
            Color c = getColor();
            // Multiplying by the parent alpha lets group fades reach this actor.
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            batch.draw(textureRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }


}
