/*
 * Two-value enum marking whether a game is over or still running.
 */
package com.miraria.baseclasses;

public enum GameState {
    GAME_OVER, RUNNING
}
