/*
 * One-method callback asking the implementer to check whether the game has ended.
 */
package com.miraria.baseclasses;

public interface LevelAdapderToScreenDelegate {
    public void checkForGameEnd();
}
