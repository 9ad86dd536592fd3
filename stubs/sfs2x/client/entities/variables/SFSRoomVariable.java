/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a named value of a
 * room.
 */
package sfs2x.client.entities.variables;

public class SFSRoomVariable extends SFSUserVariable {
    public SFSRoomVariable(String name, Object value) {
        super(name, value, 0);
    }

    public Boolean getBoolValue() {
        return (Boolean) value;
    }
}
