/*
 * Holds one row of the coin offers list: a label, its price text, and flags marking it popular or
 * best value.
 */
package com.miraria.jollyduels.fragments.store;

public class StoreOffer {

    public String purchaseSubject;
    public boolean isPopular;
    public boolean isBestValue;
    public String purchaseValue;

    public StoreOffer(String purchaseSubject, String purchaseValue, boolean isPopular, boolean isBestValue) {
        this.purchaseSubject = purchaseSubject;
        this.isPopular = isPopular;
        this.isBestValue = isBestValue;
        this.purchaseValue = purchaseValue;
    }
}
