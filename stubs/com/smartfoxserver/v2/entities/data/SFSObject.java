/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a key/value map
 * that travels between the stand-in client and the stand-in game server.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SFSObject implements Serializable {
    private final LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putLong(String key, long value) {
        data.put(key, value);
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public void putSFSObject(String key, SFSObject value) {
        data.put(key, value);
    }

    public void putSFSArray(String key, SFSArray value) {
        data.put(key, value);
    }

    /** Like the other getters, null when the key is missing. */
    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    public Long getLong(String key) {
        return (Long) data.get(key);
    }

    public Boolean getBool(String key) {
        return (Boolean) data.get(key);
    }

    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    public SFSObject getSFSObject(String key) {
        return (SFSObject) data.get(key);
    }

    public SFSArray getSFSArray(String key) {
        return (SFSArray) data.get(key);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
