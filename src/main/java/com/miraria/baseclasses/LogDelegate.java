/*
 * Single-method sink that receives log message strings from callers.
 */
package com.miraria.baseclasses;

public interface LogDelegate {
    public void Log(String message);
};
