/*
 * Callback for applying a server swap, beginning a game, and signalling a received response.
 */
package com.miraria.baseclasses;

import com.miraria.com.miraria.gameobjects.GameSwap;

public interface GameLevelDelegate {
    void performSwapFromServer(GameSwap swap);
    void beginGame();
    void receivedResponse();
};
