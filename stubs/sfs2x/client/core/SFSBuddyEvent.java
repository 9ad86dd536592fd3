/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: buddy list events.
 */
package sfs2x.client.core;

import java.util.Map;

public class SFSBuddyEvent extends BaseEvent {
    public static final String BUDDY_ADD = "buddyAdd";
    public static final String BUDDY_REMOVE = "buddyRemove";

    public SFSBuddyEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
