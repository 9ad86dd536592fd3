/*
 * Scene2D stage on a fixed 640×1136 virtual world, with helpers that turn screen touches into
 * world coordinates and find the touched actor.
 */
package com.miraria.baseclasses;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class BaseStage extends Stage {

    final static int WORLD_WIDTH = 640;
    final static int WORLD_HEIGHT = 1136;

    /**
     * FitViewport scales the world uniformly to fit the window, keeping its aspect ratio, so
     * screen areas outside the fitted region map to world coordinates outside 0..640 or 0..1136.
     */
    public BaseStage () {
        super(new FitViewport(WORLD_WIDTH, WORLD_HEIGHT));

        Gdx.app.log("BaseStage", "Created");
    }

    /**
     * Viewport.unproject converts screen coordinates (origin top-left, y down) into world
     * coordinates, writing into the vector it is given and returning it.
     */
    public Vector2 toVirtualTouch (float screenTouchX, float screenTouchY) {
        Vector2 touch = new Vector2(screenTouchX, screenTouchY);
        return this.getViewport().unproject(touch);
    }

    /**
     * Passing true means only touchable actors are considered, so a hit can return null even over
     * visible but untouchable actors.
     */
    public Actor virtualHit (float virtualX, float virtualY) {
        return this.hit(virtualX, virtualY, true);
    }

    public Actor screenHit (int screenX, int screenY) {
        Vector2 virtualTouch = toVirtualTouch(screenX, screenY);
        return virtualHit(virtualTouch.x, virtualTouch.y);
    }

}
