package com.miraria.baseclasses;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base for the game's screens. Lifecycle calls do nothing unless a screen overrides them.
 */
public abstract class BaseScreen implements Screen {

    public abstract boolean touchDown(float x, float y, int pointer, int button);

    protected abstract void drawInternal(SpriteBatch batch, float delta, float interpolation);

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
