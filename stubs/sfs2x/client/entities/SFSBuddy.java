/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: one entry of the
 * buddy list, sent by the stand-in game server.
 */
package sfs2x.client.entities;

import java.io.Serializable;

public class SFSBuddy implements Buddy, Serializable {
    private final String name;

    public SFSBuddy(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
