/*
 * Shows the target counts for cookie kinds 1 to 4 as four labels over a background image. The
 * constructor places the labels at fixed offsets, populateWinConditionsLabels writes the counts
 * from a map, and dispose frees the fonts behind the labels.
 */
package com.miraria.com.miraria.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.HashMap;

public class WinConditionsGroup extends Group {

    private PlayerInterfaceGroup.MyActor background;
    Label targetCookie1Label;
    Label targetCookie2Label;
    Label targetCookie3Label;
    Label targetCookie4Label;



    public WinConditionsGroup(AssetManager assetManager) {
        background = new PlayerInterfaceGroup.MyActor(new TextureRegion(assetManager.get("GameScreen/winConditiones@2x.png", Texture.class)));
        this.addActor(background);
        // Only the width is copied from the background, so the group's height stays at its default
        // of 0.
        this.setWidth(background.getWidth());
        targetCookie1Label = createLabel();
        // The labels sit in a row near y 63, and each is placed by its bottom-left corner.
        targetCookie1Label.setPosition(80, 63);
        this.addActor(targetCookie1Label);
        targetCookie2Label = createLabel();
        targetCookie2Label.setPosition(200, 64);
        this.addActor(targetCookie2Label);
        targetCookie3Label = createLabel();
        targetCookie3Label.setPosition(325, 64);
        this.addActor(targetCookie3Label);
        targetCookie4Label = createLabel();
        targetCookie4Label.setPosition(440, 64);
        this.addActor(targetCookie4Label);

    }

    /**
     * The map must hold the keys "1" to "4". A missing key gives null, and the intValue call then
     * throws NullPointerException. Any other keys are ignored.
     */
    public void populateWinConditionsLabels(HashMap<String, Integer> gameWinConditions) {
        targetCookie1Label.setText("" + gameWinConditions.get("1").intValue());
        targetCookie2Label.setText("" + gameWinConditions.get("2").intValue());
        targetCookie3Label.setText("" + gameWinConditions.get("3").intValue());
        targetCookie4Label.setText("" + gameWinConditions.get("4").intValue());
    }

    /**
     * Disposes the four labels' fonts.
     */
    public void dispose() {
        targetCookie1Label.getStyle().font.dispose();
        targetCookie2Label.getStyle().font.dispose();
        targetCookie3Label.getStyle().font.dispose();
        targetCookie4Label.getStyle().font.dispose();
    }

    /**
     * Every call generates a new 47 px font, so the four labels hold four separate fonts and
     * dispose has to free each one.
     */
    private Label createLabel() {
        BitmapFont font = getFont(47);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        return new Label("10", labelStyle);
    }

    /**
     * The generator is only needed to build the font. The returned BitmapFont keeps its own
     * texture, which dispose() frees.
     */
    private BitmapFont getFont(int fontSize) {
        // Opens the font file again on every call, once for each label.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/KOMIKAX_.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = fontSize;
        BitmapFont font = generator.generateFont(parameter);
        font.setColor(Color.BLACK);
        generator.dispose(); // don't forget to dispose to avoid memory leaks!

        return font;
    }
}
