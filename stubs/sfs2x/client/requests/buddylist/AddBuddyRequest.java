/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class AddBuddyRequest extends BaseRequest {
    public static final String NAME = "addBuddy";

    public AddBuddyRequest(String buddyName) {
        super(NAME);
        put("name", buddyName);
    }
}
