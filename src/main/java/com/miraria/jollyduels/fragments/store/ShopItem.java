/*
 * Keeps a fixed public table of four purchase entries. Each entry has a SKU, an int value and a
 * consumable flag, plus a price string that the constructor leaves null until something assigns
 * it. getItem finds an entry by SKU with a linear scan and returns null when nothing matches.
 */
package com.miraria.jollyduels.fragments.store;

/** Model class for the purchases. */

public class ShopItem {
    public static ShopItem[] values = new ShopItem[4];

    static {
        // The first offer carries a value of 0, while the others carry 2000, 7000 and 15000.
        values[0] = new ShopItem("offer1", 0, true);
        values[1] = new ShopItem("offer2", 2000, true);
        values[2] = new ShopItem("offer3", 7000, true);
        values[3] = new ShopItem("offer4", 15000, true);
    }

    String sku;
    int value;
    boolean isConsumble;
    public String price;

    public ShopItem(String sku, int value, boolean isConsumble) {
        this.sku = sku;
        this.value = value;
        this.isConsumble = isConsumble;
    }

    public String getSku() {
        return sku;
    }

    public int getValue() {
        return value;
    }

    public boolean isConsumble() {
        return isConsumble;
    }

    public static ShopItem getItem(String sku) {
        for(ShopItem item : values) {
            // The sku argument is dereferenced, so a null SKU throws NullPointerException instead
            // of returning null.
            if(sku.equals(item.getSku()))
                return item;
        }

        return null;
    }
}
