package com.miraria.com.miraria.screens;

import com.miraria.com.miraria.gameobjects.GameSwap;

/**
 * Receives swipes performed on the board
 */
public interface SwipeHandler {

    /**
     * Handles swipe from start cookie to end cookie
     *
     * @param swap the swap described by the swipe
     * @param isSimulation whether the swap is replayed rather than made by the local player
     */
    public void handleSwipe(GameSwap swap, boolean isSimulation);
}
