/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here: the products' store
 * listings and the purchases the user owns. With no store there is nothing in it.
 */
package com.miraria.jollyduels.biling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Inventory {
    private final HashMap<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
