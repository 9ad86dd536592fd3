/*
 * Holds the player's coin balance in one lazily created shared instance, written by
 * CommunicationManager when money responses arrive.
 */
package com.miraria.com.miraria.com.miraria.playerinfo;

public class PlayerInfo {
    public long money;

    private static PlayerInfo instance = null;

    private PlayerInfo() {

    }

    public static PlayerInfo sharedManager() {
        if (instance == null) {
            instance = new PlayerInfo();
        }

        return instance;
    }


}
