/*
 * Callbacks for checking and spending lives and for starting or aborting a game.
 */
package com.miraria.baseclasses;

public interface StageDelegate {
    boolean haveEnoughLifes();
    void useLife();
    void startNewGame();
    void abortGame();
};
