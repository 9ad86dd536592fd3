/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {
    public static final String NAME = "login";

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        super(NAME);
        put("userName", userName);
        put("password", password);
        put("zoneName", zoneName);
        put("params", params);
    }
}
