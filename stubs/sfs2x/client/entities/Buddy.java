/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package sfs2x.client.entities;

public interface Buddy {
    String getName();
}
