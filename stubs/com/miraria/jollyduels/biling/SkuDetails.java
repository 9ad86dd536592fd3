/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here: a product's store
 * listing.
 */
package com.miraria.jollyduels.biling;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
