/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a command for the
 * server's extension, optionally aimed at a room.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.SFSRoom;

public class ExtensionRequest extends BaseRequest {
    public static final String NAME = "extension";

    public ExtensionRequest(String extCmd, SFSObject params, SFSRoom room) {
        super(NAME);
        put("cmd", extCmd);
        put("params", params);
        put("room", room == null ? null : room.getId());
    }

    public ExtensionRequest(String extCmd, SFSObject params) {
        this(extCmd, params, null);
    }
}
