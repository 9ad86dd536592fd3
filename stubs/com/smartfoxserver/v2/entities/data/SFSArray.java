/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: an ordered list
 * that travels between the stand-in client and the stand-in game server.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SFSArray implements Serializable {
    private final ArrayList<Object> data = new ArrayList<Object>();

    public void addInt(int value) {
        data.add(value);
    }

    public void addSFSObject(SFSObject value) {
        data.add(value);
    }

    public void addSFSArray(SFSArray value) {
        data.add(value);
    }

    public int size() {
        return data.size();
    }

    public Integer getInt(int index) {
        return (Integer) data.get(index);
    }

    public SFSObject getSFSObject(int index) {
        return (SFSObject) data.get(index);
    }

    public SFSArray getSFSArray(int index) {
        return (SFSArray) data.get(index);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
