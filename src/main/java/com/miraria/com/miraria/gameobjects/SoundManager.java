/*
 * Loads nine sound effects from internal assets as soon as it is constructed, so Gdx.audio and
 * Gdx.files must already be set up. playSound maps each SoundType to its loaded Sound and plays it
 * at full volume. dispose releases all nine, and after that the sounds should no longer be played.
 */
package com.miraria.com.miraria.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {
	
	private Sound swapSound;
	private Sound invalidSwapSound;
	private Sound matchSound;
	private Sound bombSound;
	private Sound throwBombSound;
	private Sound addCookieSound;
	private Sound fallingCookieSound;
	private Sound winSound;
	private Sound loseSound;
	
	public SoundManager() {
		createSounds();
	}
	
	public enum SoundType {
		Swap,
		InvalidSwap,
		MatchSound,
		BombSound,
		ThrowBombSound,
		AddCookieSound,
		FallingCookieSound,
		WinSound,
		LoseSound
	}

	private void createSounds() {
		swapSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/SwapCookieSound.wav"));
		invalidSwapSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/InvalidSwapSound.wav"));
		matchSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/CollectCookieSound.wav"));
		bombSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/BombSound.wav"));
		throwBombSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/ThrowBombSound.wav"));
		// AddCookieSound and FallingCookieSound load the same file as two separate Sound objects,
		// and dispose releases each of them on its own.
		addCookieSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Drip.wav"));
		fallingCookieSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Drip.wav"));
		winSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/WinSound.wav"));
		loseSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/LoseSound.wav"));
	}
	
	public void dispose() {
		swapSound.dispose();
		invalidSwapSound.dispose();
		matchSound.dispose();
		bombSound.dispose();
		throwBombSound.dispose();
		addCookieSound.dispose();
		fallingCookieSound.dispose();
		winSound.dispose();
		loseSound.dispose();
	}

	/**
	 * Each of the nine constants has its own case, so the default branch returns without playing
	 * anything; a null type throws NullPointerException at the switch.
	 */
	public void playSound(SoundType type) {
		Sound sound = null;
		switch (type) {
			case Swap:
				sound = swapSound;
				break;
	
			case InvalidSwap:
				sound = invalidSwapSound;
				break;
				
			case MatchSound:
				sound = matchSound;
				break;
				
			case BombSound:
				sound = bombSound;
				break;
				
			case ThrowBombSound:
				sound = throwBombSound;
				break;
				
			case AddCookieSound:
				sound = addCookieSound;
				break;
				
			case FallingCookieSound:
				sound = fallingCookieSound;
				break;
				
			case WinSound:
				sound = winSound;
				break;
				
			case LoseSound:
				sound = loseSound;
				break;

			default:
				return;
		} 
			
		// Volume runs from 0 to 1, so 1.0f plays at full volume.
		sound.play(1.0f);
	}
}
