/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a room as the
 * stand-in game server describes it when the user joins it.
 */
package sfs2x.client.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import sfs2x.client.entities.variables.SFSRoomVariable;

public class SFSRoom implements Serializable {
    private final int id;
    private final String name;
    private final boolean isGame;
    private final List<User> users;
    private final HashMap<String, SFSRoomVariable> variables;

    public SFSRoom(int id, String name, boolean isGame, List<User> users, HashMap<String, SFSRoomVariable> variables) {
        this.id = id;
        this.name = name;
        this.isGame = isGame;
        this.users = users;
        this.variables = variables;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGame() {
        return isGame;
    }

    public List<User> getUserList() {
        return users;
    }

    public SFSRoomVariable getVariable(String name) {
        return variables.get(name);
    }
}
