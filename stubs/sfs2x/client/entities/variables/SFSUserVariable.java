/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a named value kept
 * by the stand-in game server for a user.
 */
package sfs2x.client.entities.variables;

import java.io.Serializable;

public class SFSUserVariable implements UserVariable, Serializable {
    private final String name;
    protected final Object value;

    /** type is the SmartFox variable type code; the value's own class tells it here. */
    public SFSUserVariable(String name, Object value, int type) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getStringValue() {
        return (String) value;
    }

    @Override
    public Integer getIntValue() {
        return (Integer) value;
    }
}
