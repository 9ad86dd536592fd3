/*
 * Callback a level adapter uses to look up a cookie by grid column and row, install the starting
 * cookie set, apply a server swap and signal a received response.
 */
package com.miraria.baseclasses;

import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.gameobjects.GameSwap;

import java.util.HashSet;

public interface LevelAdapterDelegate {
    GameCookie cookieAtColumnAndRow(int column, int row);
    void setInitialCookies(HashSet<GameCookie> cookies);
    void receivedResponse();
    void performSwapFromServer(GameSwap swap);

};
