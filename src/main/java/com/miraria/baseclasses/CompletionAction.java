/*
 * Single-method callback, implemented to run code once something has completed.
 */
package com.miraria.baseclasses;

public interface CompletionAction {
    public void completion();
};
