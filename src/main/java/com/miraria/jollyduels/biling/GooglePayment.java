package com.miraria.jollyduels.biling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.MainActivity;
import com.miraria.jollyduels.fragments.store.ShopItem;

import java.util.ArrayList;
import java.util.List;

public class GooglePayment {

    private static final String TAG = GooglePayment.class.getSimpleName();

    private IabHelper mHelper;

    // Activity
    private MainActivity activity;

    // The request code can be anything you want, and will be passed to your onActivityResult() method when the user finishes the purchase flow
    private static final int RC_REQUEST = 10001; // arbitrary

    // The developer's public key, which your app uses to verify a signature with the signature it receives
    // from Google Play
    private static final String KEY_PART_1 = "YOUR_LICENSE_KEY_PART_1";
    private static final String KEY_PART_2 = "YOUR_LICENSE_KEY_PART_2";

    public GooglePayment(MainActivity activity) {
        this.activity = activity;

        mHelper = new IabHelper(activity, KEY_PART_1 + KEY_PART_2);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    log("Problem setting up in-app billing: " + result);
                    return;
                }

                if (mHelper == null) return;

                log("Setup successful. Querying inventory.");
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                updatePurchases();
            }
        });
    }

    public void updatePurchases() {
        ShopItem items[] = ShopItem.values;

        List<String> moreSkus = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            moreSkus.add(items[i].getSku());
        }

        mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
    }

    public void purchase(String itemSKU) {
        if (mHelper != null) {
            log("Launching purchase flow for " + itemSKU + ".");
            String payload = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            mHelper.launchPurchaseFlow(activity, itemSKU, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        boolean notHandledByIABUtil = false;
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so the caller has to handle it (results not related to in-app billing)
                notHandledByIABUtil = true;
            } else {
                log("onActivityResult handled by IABUtil.");
            }
        }

        return notHandledByIABUtil;
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String realPayload = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (payload.equals(realPayload)) {
            return true;
        } else {
            return false;
        }

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (inv == null) return;
            log(inv.getAllOwnedSkus().toString());
            log("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                log("Failed to query inventory: " + result);
                return;
            }

            log("Query inventory was successful.");
            ShopItem items[] = ShopItem.values;

            for (int i = 0; i < items.length; i++) {

                items[i].price = inv.getSkuDetails(items[i].getSku()).getPrice();

                Purchase purchase = inv.getPurchase(items[i].getSku());

                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    if (items[i].isConsumble()) {
                        log("We have purchase. Consuming it.");
                        mHelper.consumeAsync(inv.getPurchase(items[i].getSku()), mConsumeFinishedListener);
                        continue;
                    }
                }
            }
        }
    };


    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            log("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                log("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                log("Error purchasing. Authenticity verification failed.");
                return;
            }

            log("Purchase successful.");

            mHelper.consumeAsync(purchase, mConsumeFinishedListener);

        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            log("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // provision the in-game currency to the user's
                // account.
                log("Consumption" + purchase);

                ShopItem item = ShopItem.getItem(purchase.getSku());

                if (item != null) {
                    if(item.getSku().equals(ShopItem.values[0].getSku())){
                        log("Give unlimited energy");
                        SharedPreferences sharedPref = activity.getSharedPreferences("appData",Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = sharedPref.edit();
                        prefEditor.putBoolean("isUnlimitedEnergy", true);
                        prefEditor.commit();
                    }else {
                        CommunicationManager.sharedManager().updateMyselfMoney(item.getValue());
                        PlayerInfo.sharedManager().money += item.getValue();
                        CommunicationManager.sharedManager().getAmountOfMoneyFromServer();
                    }
                } else {
                    log("Error cannot find this item in ShopItems !!");
                }

            } else {
                log("Error while consuming: " + result);
            }

            log("End consumption flow.");
        }
    };

    private void log(String text) {
        activity.Log(text);
    }

    public void onDestroy() {
        log("Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
