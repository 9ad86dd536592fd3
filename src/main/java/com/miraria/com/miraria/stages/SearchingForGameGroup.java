/*
 * Builds the opponent search screen as a Group: an animated star background, the searching text,
 * the local player's hero avatar, a flash image and a placeholder avatar for the opponent, each
 * placed at fixed coordinates. Every texture must already be loaded in the passed AssetManager,
 * and GameInfo's local player must have a hero. fadeOutElements and fadeInElements hide and
 * restore the screen by taking the background out of the group and putting it back underneath.
 */
package com.miraria.com.miraria.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miraria.baseclasses.AnimatedImage;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;

public class SearchingForGameGroup extends Group {

    private AnimatedImage background;
    private PlayerInterfaceGroup.MyActor searchingText;
    private PlayerInterfaceGroup.MyActor  localPlayerAvatar;
    private PlayerInterfaceGroup.MyActor flashImage;
    private PlayerInterfaceGroup.MyActor otherPlayerAvatar;



    public SearchingForGameGroup(AssetManager assetManager) {

        // The frames run 1, 2, 3, 4, 3, 2, stepping back through 3 and 2 toward frame 1 instead of
        // jumping straight from 4 to 1. At 0.5 s per frame, one pass takes 3 s.
        Array<TextureRegion> frames = new Array<TextureRegion>();
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_1@2x.png", Texture.class)));
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_2@2x.png", Texture.class)));
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_3@2x.png", Texture.class)));
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_4@2x.png", Texture.class)));
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_3@2x.png", Texture.class)));
        frames.add(new TextureRegion(assetManager.get("SearchingForGame/starsBackground_2@2x.png", Texture.class)));

        Animation starsAnimation = new Animation(0.5f, frames);
        background = new AnimatedImage(starsAnimation);

        this.addActor(background);

        searchingText = new PlayerInterfaceGroup.MyActor(new TextureRegion(assetManager.get("SearchingForGame/searchingForOpponentText@2x.png", Texture.class)));
        this.addActor(searchingText);
        // With Align.center, the given point becomes the image's centre in the group's
        // coordinates.
        searchingText.setPosition(312.4f, 795.2f, Align.center);

        localPlayerAvatar = new PlayerInterfaceGroup.MyActor( new TextureRegion(assetManager.get("Heroes/animal_" + GameInfo.sharedInfo().localPlayer.hero.type + "@2x.png", Texture.class)));
        this.addActor(localPlayerAvatar);
        // The centre is shifted up and to the right by a quarter of the avatar's size. For
        // example, a 200 x 200 image is centred at (152.24, 504.4).
        localPlayerAvatar.setPosition(102.240005f + localPlayerAvatar.getWidth() / 4, 454.4f + localPlayerAvatar.getHeight() / 4, Align.center);
        localPlayerAvatar.setScale(1);

        flashImage = new PlayerInterfaceGroup.MyActor(new TextureRegion(assetManager.get("SearchingForGame/flashImage@2x.png", Texture.class)));
        this.addActor(flashImage);
        flashImage.setPosition(340.80002f, 522.56f, Align.center);

        otherPlayerAvatar = new PlayerInterfaceGroup.MyActor( new TextureRegion(assetManager.get("SearchingForGame/waitingOpponentAvatar@2x.png", Texture.class)));
        this.addActor(otherPlayerAvatar);
        // Scaling uses the default origin at the bottom-left corner, and centring uses the
        // unscaled size, so the 1.3x image grows up and to the right of the given centre.
        otherPlayerAvatar.setScale(1.3f);
        otherPlayerAvatar.setPosition(482.80002f, 499.84f, Align.center);
    }

    /**
     * The background is removed at once, before the loop, so it is not faded. The other children
     * stay in the group and fade to transparent over 1 s.
     */
    public void fadeOutElements() {
        background.remove();
        for (Actor actor : this.getChildren()) {
            actor.addAction(Actions.fadeOut(1f));
        }
    }
    public void fadeInElements() {
        // The background returns as the first child, so it draws beneath the others, which fade
        // back in over 1 s.
        this.addActorAt(0, background);
        for (Actor actor : this.getChildren()) {
            actor.addAction(Actions.fadeIn(1f));
        }
    }

}
