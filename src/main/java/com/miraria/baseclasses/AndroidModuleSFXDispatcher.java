/*
 * Contract for saving and reading credentials and dispatching a command with its payload object.
 */
package com.miraria.baseclasses;

import com.smartfoxserver.v2.entities.data.SFSObject;

public interface AndroidModuleSFXDispatcher {
    void savePassword(String str);
    String getPassword();
    String getUsername();
    void dispatch(SFSObject object, String command);
}
