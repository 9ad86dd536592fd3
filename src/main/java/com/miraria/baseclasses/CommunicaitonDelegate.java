/*
 * Callback for resetting a timer, given a hint flag and the elapsed time.
 */
package com.miraria.baseclasses;

public interface CommunicaitonDelegate {
    public void resetTimerAndShouldShowHint(boolean shouldShowHint, float elapsedTime);
};
