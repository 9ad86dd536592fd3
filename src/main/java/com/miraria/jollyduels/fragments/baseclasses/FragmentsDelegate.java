/*
 * Callbacks the host activity implements so fragments can hand off button presses, the switch to
 * registration, store purchases by list position and purchase refreshes.
 */
package com.miraria.jollyduels.fragments.baseclasses;

public interface FragmentsDelegate {

    void didPressQuickPlayButton();

    void didPressFriendsGameButton();

    void showRegistrationFragment();

    void buyProductAtPosition(int position);

    void didPressPlayButton();

    void updatePurchases();

    void didPressRankingsButton();

    void didPressSettingsButton();

    void didPressStoreButton();

    void didPressManageFriendsButton();

    void didPressInvitationsButton();

    void didPressSearchFriendsButton();

}
