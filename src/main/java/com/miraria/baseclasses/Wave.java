/*
 * Plain holder for one wave's data: two lists of cookie lists and a hero info map. The constructor
 * stores the given references as they are, so later changes to those collections show through the
 * fields.
 */
package com.miraria.baseclasses;

import com.miraria.com.miraria.gameobjects.GameCookie;

import java.util.ArrayList;
import java.util.HashMap;

public class Wave {
    public ArrayList<ArrayList<GameCookie>> fillHolesCookies;
    public ArrayList<ArrayList<GameCookie>> topUpCookies;
    public HashMap<Object, Object> heroWaveInfo;

    public Wave(ArrayList<ArrayList<GameCookie>> fillHolesCookies, ArrayList<ArrayList<GameCookie>> topUpCookies, HashMap<Object, Object> heroWaveInfo) {
        this.fillHolesCookies = fillHolesCookies;
        this.topUpCookies = topUpCookies;
        this.heroWaveInfo = heroWaveInfo;
    }
}
