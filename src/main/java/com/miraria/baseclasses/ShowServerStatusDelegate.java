/*
 * One-method callback asking the implementer to hide its connecting view.
 */
package com.miraria.baseclasses;

public interface ShowServerStatusDelegate {
    void hideConnectingView();
};
