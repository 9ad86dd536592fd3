/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a request is the
 * message the stand-in client writes to the stand-in game server.
 */
package sfs2x.client.requests;

import java.util.HashMap;

public abstract class BaseRequest {
    public static final String TYPE = "type";
    private final HashMap<String, Object> message = new HashMap<String, Object>();

    protected BaseRequest(String type) {
        message.put(TYPE, type);
    }

    protected void put(String key, Object value) {
        message.put(key, value);
    }

    public HashMap<String, Object> getMessage() {
        return message;
    }
}
