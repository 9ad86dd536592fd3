/*
 * Per-hero store entry (ownership, chosen flag, stats, price, name) plus a shared static list of
 * all heroes.
 */
package com.miraria.com.miraria.com.miraria.playerinfo;

import java.util.ArrayList;

public class HeroInfo {
    public boolean isOwned;
    public boolean isChosen;
    public int produces;
    public int attack;
    public int type;
    public int price;
    public String name;

    public static ArrayList<HeroInfo> currentHeroesModel;

    /**
     * Returns the first entry whose isChosen is true, or null if none is; the static list must be
     * assigned before this is called, or the loop throws NullPointerException.
     */
    public static HeroInfo getChosenHeroInfo() {
        for(HeroInfo info : currentHeroesModel) {
            if(info.isChosen == true) {
                return info;
            }
        }

        return null;
    }


    public HeroInfo(boolean isOwned, boolean isChosen, int produces, int attack, int type,
                    int price, String name)
    {
        this.isOwned = isOwned;
        this.isChosen = isChosen;
        this.produces = produces;
        this.attack = attack;
        this.type = type;
        this.price= price;
        this.name = name;
    }

}
