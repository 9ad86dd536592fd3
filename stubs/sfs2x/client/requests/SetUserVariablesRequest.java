/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public class SetUserVariablesRequest extends BaseRequest {
    public static final String NAME = "setUserVariables";

    public SetUserVariablesRequest(List<UserVariable> userVariables) {
        super(NAME);
        put("variables", new ArrayList<UserVariable>(userVariables));
    }
}
