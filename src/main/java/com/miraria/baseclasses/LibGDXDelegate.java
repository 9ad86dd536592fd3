/*
 * Callbacks for showing the main menu, hiding the loading image, and spending or checking lives.
 */
package com.miraria.baseclasses;

public interface LibGDXDelegate {
    void showMainMenu();
    void hideLoadingImage();
    void useLife();
    boolean haveEnoughLifes();
}
