/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: the buddy list the
 * stand-in game server keeps for the logged-in user.
 */
package sfs2x.client.entities.managers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.Buddy;

public class SFSBuddyManager {
    private final List<Buddy> buddies = new CopyOnWriteArrayList<Buddy>();

    public List<Buddy> getBuddyList() {
        return buddies;
    }
}
