/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a user as the
 * stand-in game server describes it, with its player id in the room it was sent with.
 */
package sfs2x.client.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public class User implements Serializable {
    private final String name;
    private final int playerId;
    private final ArrayList<UserVariable> variables;

    public User(String name, int playerId, ArrayList<UserVariable> variables) {
        this.name = name;
        this.playerId = playerId;
        this.variables = variables;
    }

    public String getName() {
        return name;
    }

    public int getPlayerId() {
        return playerId;
    }

    public List<UserVariable> getVariables() {
        return variables;
    }
}
