/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package sfs2x.client.entities.variables;

public interface UserVariable {
    String getName();
    String getStringValue();
    Integer getIntValue();
}
