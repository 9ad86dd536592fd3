/*
 * Runs the game as a libGDX application: create builds a sprite batch and one GameScreen, then
 * each frame render clears the color buffer and passes the frame's delta time to that screen. Menu
 * requests go to the injected delegate and pause requests go to the screen.
 */
package com.miraria.matchthreegame;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.miraria.baseclasses.BaseStage;
import com.miraria.baseclasses.LibGDXDelegate;
import com.miraria.com.miraria.screens.GameScreen;

import java.lang.ref.WeakReference;

public class MyGdxGame extends ApplicationAdapter {

    private BaseStage stage;
	SpriteBatch batch;
	public LibGDXDelegate libGDXDelegate;
	Texture img;
	GameScreen screen;

	/**
	 * Static, so it is shared by every instance; while false, render neither clears nor draws.
	 */
	static boolean shouldRender = true;

	AssetManager assetManager;

    public MyGdxGame(LibGDXDelegate libGDXDelegate) {
        this.libGDXDelegate = libGDXDelegate;
    }


	@Override
	public void create () {
		batch = new SpriteBatch();
		// The screen holds this game only through a weak reference.
		screen = new GameScreen(new WeakReference<>(this));


	}

	@Override
	public void render () {
		if(shouldRender) {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			screen.render(Gdx.graphics.getDeltaTime());
		}
	}

	@Override
	public void dispose () {
		batch.dispose();
	}

	public void showMainMenu(){
		libGDXDelegate.showMainMenu();
	}

	public void onPause(){
		// The screen is null until create has run.
		screen.onPause();
	}

}
