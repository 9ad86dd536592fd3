/*
 * Plain holder pairing a display name with a details string, one per listed buddy.
 */
package com.miraria.jollyduels.fragments.managefriends;

public class Friend {
    public String name;
    public String details;

    public Friend(String name, String details) {
        this.name = name;
        this.details = details;
    }
}
