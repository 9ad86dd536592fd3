/*
 * Robolectric tests of the store screen, run with native graphics so that drawables and bitmaps
 * hold real pixels for the picture comparisons. openStore registers a player and waits until the
 * test server's 500 coins show. Tests then build list rows straight from the adapter, press their
 * buttons, and accept dialogs through answer. They check HeroInfo.currentHeroesModel, PlayerInfo
 * money, saved app data and server variables. Choosing or buying a hero reorders the list, so
 * later row positions refer to the new order. PayingHelper is put into the payment helper by
 * reflection so purchases can complete without a billing service.
 */
package com.miraria.jollyduels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.miraria.jollyduels.biling.IabHelper;
import com.miraria.jollyduels.biling.IabResult;
import com.miraria.jollyduels.biling.Purchase;
import com.miraria.jollyduels.fragments.store.HeroesAdapter;
import com.miraria.jollyduels.fragments.store.StoreAdapter;
import com.miraria.testsupport.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest extends AppTestCase {

    /** Registers and opens the store at once: the store's own request brings the server's coins. */
    private ListView openStore() throws Exception {
        register("alice");
        click(R.id.store_button);
        // The store asks the server for the coin count; waitFor polls until the label reads 500,
        // so later money checks start from a known amount.
        waitFor("the server's coins in the store", () -> ((TextView) view(R.id.store_money_textview)).getText().toString().equals("500"));
        return view(R.id.store_list_view);
    }

    /**
     * Passing null as the view to reuse makes the adapter build a fresh row each call, so the row
     * reflects the model as it is now rather than an earlier state.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Drawables loaded from the same resource share a ConstantState even though each load is a new
     * object, so the states are compared instead of the drawables.
     */
    private void assertBackground(View row, int viewId, int drawableId) {
        assertSame(activity.getResources().getDrawable(drawableId).getConstantState(),
                row.findViewById(viewId).getBackground().getConstantState());
    }

    /**
     * Checks the positive button's label before clicking, so a dialog of the wrong kind fails
     * instead of being accepted; it returns the dialog so the caller can still read its title.
     */
    private static AlertDialog answer(AlertDialog dialog, String expectedPositiveButton) {
        assertEquals(expectedPositiveButton, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    /** The centre of the dialog's picture has the colour of the centre of the hero's own picture. */
    private void assertPictureOfHero(AlertDialog dialog, int heroType) {
        assertPictureOfHero(((BitmapDrawable) ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getBitmap(), heroType);
    }

    private void assertPictureOfHero(Bitmap icon, int heroType) {
        // Looks up the drawable named "animal_" plus the type, e.g. animal_5 for hero 5; only the
        // centre pixel is compared, so scaling of the icon does not matter as long as the centre
        // colour survives.
        int id = activity.getResources().getIdentifier("animal_" + heroType, "drawable", activity.getPackageName());
        Bitmap hero = BitmapFactory.decodeResource(activity.getResources(), id);
        assertEquals(hero.getPixel(hero.getWidth() / 2, hero.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void heroesAreColouredByOwnedAndChosenAndAnOwnedOneCanBeChosen() throws Exception {
        ListView list = openStore();
        // The heroes list has 15 rows.
        assertEquals(15, list.getAdapter().getCount());
        // Going by the test's name, green, blue and red mark the chosen hero, an owned one and one
        // not owned.
        assertBackground(row(list, 0), R.id.cell_background, R.drawable.greenpad);
        assertBackground(row(list, 1), R.id.cell_background, R.drawable.bluecellbackground);
        assertBackground(row(list, 2), R.id.cell_background, R.drawable.redcellbackground);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.buy_hero_button).getVisibility());
        // The unowned hero at place 2 shows its buy button, and its upgrade button is disabled.
        assertFalse(row(list, 2).findViewById(R.id.produce_upgrade_button).isEnabled());

        // Choosing the owned hero at place 1 moves it to place 0: it is type 2, it is chosen, and
        // the hero it displaced is no longer chosen.
        row(list, 1).findViewById(R.id.hero_imageview).performClick();
        assertEquals(2, HeroInfo.currentHeroesModel.get(0).type);
        assertTrue(HeroInfo.currentHeroesModel.get(0).isChosen);
        assertFalse(HeroInfo.currentHeroesModel.get(1).isChosen);
        assertEquals("Lu", ((TextView) row(list, 0).findViewById(R.id.hero_name_textview)).getText().toString());
        assertPictureOfHero(((BitmapDrawable) view(R.id.selected_hero_image).getBackground()).getBitmap(), 2);
        assertEquals(2, GameInfo.sharedInfo().localPlayer.hero.type);
        // The choice also reaches the server as the player's "CHT" variable; it arrives
        // asynchronously, so it is polled.
        waitFor("the server's chosen hero", () -> Integer.valueOf(2).equals(server.heroVariable("alice", "CHT")));

        row(list, 0).findViewById(R.id.info_i_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.info_view).getVisibility());
        click(R.id.info_ok_button);
        assertEquals(View.INVISIBLE, view(R.id.info_view).getVisibility());

        // After a restart the chosen hero is still first, so both the order and the choice were
        // stored.
        restart("alice");
        click(R.id.store_button);
        assertEquals("Lu", ((TextView) row(view(R.id.store_list_view), 0).findViewById(R.id.hero_name_textview)).getText().toString());
        assertEquals(2, HeroInfo.getChosenHeroInfo().type);
    }

    @Test
    public void buyingWithEnoughCoinsOwnsChoosesAndPaysAndTheDialogsShowTheSelectedHero() throws Exception {
        ListView list = openStore();
        row(list, 4).findViewById(R.id.buy_hero_button).performClick();
        AlertDialog buy = dialog();
        // The hero at place 4 is type 5 and costs 200; with 500 coins, answering "Yes" leaves 300.
        assertEquals("Price: 200", title(buy));
        assertPictureOfHero(buy, 5);
        answer(buy, "Yes");

        HeroInfo bought = HeroInfo.currentHeroesModel.get(0);
        assertEquals(5, bought.type);
        assertTrue(bought.isOwned && bought.isChosen);
        assertEquals(300, PlayerInfo.sharedManager().money);
        assertEquals("300", ((TextView) view(R.id.store_money_textview)).getText().toString());
        // The heroes model is saved as JSON under "jsonHeroesModel", with the bought hero first.
        assertEquals(5, new JSONArray(appData().getString("jsonHeroesModel", "")).getJSONObject(0).getInt("type"));
        // Local money is zeroed before asking the server, so reaching 300 proves the value came
        // back from the server and is not the local one left over.
        PlayerInfo.sharedManager().money = 0;
        communication().getAmountOfMoneyFromServer();
        waitFor("the server's coins after the purchase", () -> PlayerInfo.sharedManager().money == 300);

        // The list moved: place 3 now holds hero 3 and place 1 hero 1.
        row(list, 3).findViewById(R.id.buy_hero_button).performClick();
        // The dialog's picture must match hero 3, the hero now at place 3.
        assertPictureOfHero(dialog(), 3);
        row(list, 1).findViewById(R.id.produce_upgrade_button).performClick();
        assertPictureOfHero(dialog(), 1);
    }

    @Test
    public void withoutEnoughCoinsTheDialogOffersCoinsAndShowsThePurchases() throws Exception {
        ListView list = openStore();
        // 100 coins is less than the price, so the dialog offers "Get coins"; accepting it
        // switches the list to the purchases adapter and leaves the hero unowned.
        PlayerInfo.sharedManager().money = 100;
        row(list, 2).findViewById(R.id.buy_hero_button).performClick();
        answer(dialog(), "Get coins");
        assertTrue(list.getAdapter() instanceof StoreAdapter);
        assertFalse(HeroInfo.currentHeroesModel.get(2).isOwned);
    }

    @Test
    public void upgradesFollowThePriceTableAndStopAfterTheLastLevel() throws Exception {
        ListView list = openStore();
        // 10000 coins cover all five upgrades: 500 + 750 + 1000 + 1500 + 2000 = 5750, which leaves
        // 4250.
        PlayerInfo.sharedManager().money = 10000;
        // Produces starts at level 2: levels 3 to 7 cost 500 to 2000.
        int[] prices = {500, 750, 1000, 1500, 2000};
        for (int price : prices) {
            row(list, 0).findViewById(R.id.produce_upgrade_button).performClick();
            // answer returns the dialog after accepting it, so the title checked is that of the
            // dialog just accepted.
            assertEquals("Price " + price, title(answer(dialog(), "Yes")));
        }
        assertEquals(7, HeroInfo.currentHeroesModel.get(0).produces);
        assertEquals(10000 - 5750, PlayerInfo.sharedManager().money);
        // Keeps the last dialog: if the click past level 7 opens nothing, dialog() still returns
        // this same one.
        AlertDialog last = dialog();
        row(list, 0).findViewById(R.id.produce_upgrade_button).performClick();
        assertSame("no dialog past the last level", last, dialog());

        row(list, 0).findViewById(R.id.attack_upgrade).performClick();
        // The attack upgrade's dialog is titled "Price 250"; accepting it sets attack to -2.
        assertEquals("Price 250", title(answer(dialog(), "Yes")));
        assertEquals(-2, HeroInfo.currentHeroesModel.get(0).attack);
    }

    /** Pays for anything: only this test puts it in place of the billing helper. */
    static class PayingHelper extends IabHelper {
        /**
         * These fields keep the arguments of launchPurchaseFlow so that handleActivityResult can
         * finish that same purchase with a matching sku and payload.
         */
        private OnIabPurchaseFinishedListener listener;
        private String sku;
        private String payload;

        PayingHelper(Context context) {
            super(context, "");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            this.listener = listener;
            this.sku = sku;
            this.payload = extraData;
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // For any request and result code, reports a successful purchase built from the
            // recorded sku and payload; returning true marks the result as handled.
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase(sku, payload));
            return true;
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            // Consumes at once and synchronously with an OK result, so the purchase is granted
            // without waiting.
            listener.onConsumeFinished(purchase, new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "consumed"));
        }
    }

    @Test
    public void purchasesAreUnpaidHereAndOnlyAPayingHelperGrantsThem() throws Exception {
        ListView list = openStore();
        click(R.id.store_purchases_imagebutton);
        // The purchases list has four rows; place 2 carries the most-popular mark and place 3 the
        // best-value mark.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Unlimited", ((TextView) row(list, 0).findViewById(R.id.purchase_subject_label)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.most_popular_imageview).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.bestvalue_imageview).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.bestvalue_imageview).getVisibility());

        // Both the position and the id are given as the row index; with the default helper neither
        // purchase completes, so energy stays limited and coins stay at 500.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 1);
        settle();
        assertFalse(appData().getBoolean("isUnlimitedEnergy", false));
        assertEquals(500, PlayerInfo.sharedManager().money);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // Puts PayingHelper into the mHelper field of the activity's googlePaymentHelper by
        // reflection; setAccessible is needed because the field is not public.
        Object googlePayment = TestSupport.field(activity, "googlePaymentHelper");
        java.lang.reflect.Field helper = googlePayment.getClass().getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(googlePayment, new PayingHelper(activity));
        list.performItemClick(row(list, 0), 0, 0);
        // Delivering an activity result makes PayingHelper report the recorded purchase as paid,
        // which turns on unlimited energy.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent());
        assertTrue(appData().getBoolean("isUnlimitedEnergy", false));
        list.performItemClick(row(list, 1), 1, 1);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent());
        // The second product adds 2000 coins: 500 becomes 2500.
        assertEquals(2500, PlayerInfo.sharedManager().money);
    }
}
