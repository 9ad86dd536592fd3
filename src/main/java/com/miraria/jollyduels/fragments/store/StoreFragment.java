/*
 * Drives the store screen, where one list view switches between the hero list (HeroesAdapter) and
 * the coin offers (StoreAdapter). Hero rows call back through HeroItemDelegate to open buy or
 * upgrade dialogs. A confirmed dialog edits HeroInfo.currentHeroesModel and PlayerInfo money in
 * place, saves the hero list to shared preferences, reports the change through
 * CommunicationManager and refreshes the label and list. The money label is refreshed when the
 * server answers the store request sent each time the fragment becomes visible, and four header
 * views wobble in an endless two-step scale animation.
 */
package com.miraria.jollyduels.fragments.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.MainActivity;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;
import com.miraria.jollyduels.fragments.baseclasses.HeroItemDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements HeroItemDelegate {

    private ListView storeListView;
    private ImageButton backButton;
    private ImageButton playerHeroButton;
    private TextView playerMoneyTextView;
    private ImageButton purchasesButton;
    private ImageView playerHeroImageView;
    private RelativeLayout infoView;
    private ImageButton infoOkButton;

    static ArrayList<HeroItem> mockData = new ArrayList<HeroItem>() {{
        add(new HeroItem());
        add(new HeroItem());
        add(new HeroItem());
    }};

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before updateMoneyLabel, updateSelectedHeroImageView and the wobble
        // start, since all three use them; the hero list is the first adapter shown.
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        playerHeroImageView = (ImageView) view.findViewById(R.id.selected_hero_image);
        playerMoneyTextView = (TextView) view.findViewById(R.id.store_money_textview);
        updateMoneyLabel();
        storeListView = (ListView) view.findViewById(R.id.store_list_view);
        // The adapter gets the fragment only through a WeakReference, which it uses for the
        // HeroItemDelegate callbacks.
        HeroesAdapter heroesAdapter = new HeroesAdapter(getActivity(), HeroInfo.currentHeroesModel, new WeakReference<>(this));
        storeListView.setAdapter(heroesAdapter);
        backButton = (ImageButton) view.findViewById(R.id.store_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        playerHeroButton = (ImageButton) view.findViewById(R.id.hero_imagebutton);
        playerHeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes purchases through the delegate, then switches the list back to a fresh
                // hero adapter over the same shared model.
                fragmentsDelegate.updatePurchases();
                updateMoneyLabel();
                HeroesAdapter heroesAdapter = new HeroesAdapter(getActivity(), HeroInfo.currentHeroesModel, new WeakReference<>(StoreFragment.this));
                storeListView.setAdapter(heroesAdapter);
            }
        });
        purchasesButton = (ImageButton) view.findViewById(R.id.store_purchases_imagebutton);
        purchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMoneyLabel();
                showStoreList();
            }
        });
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list view also shows heroes, so a tap buys only while the coin offers
                // are showing; positions 0 to 3 follow the order of offers built in showStoreList.
                if (storeListView.getAdapter() instanceof StoreAdapter)
                    fragmentsDelegate.buyProductAtPosition(position);
            }
        });

        // infoView is an overlay shown by didPressInfoButton and hidden again by its OK button.
        infoView = (RelativeLayout) view.findViewById(R.id.info_view);
        infoOkButton = (ImageButton) view.findViewById(R.id.info_ok_button);
        infoOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.INVISIBLE);
            }
        });

        updateSelectedHeroImageView();
        // Starts the wobble loop once; from then on the two runnables keep starting each other.
        wobbleAnimationStrech.run();

        return view;
    }


    private void showStoreList(){


        // Offer prices come from the first four ShopItem values by index, so the ShopItem order
        // must match the offers below.
        final ShopItem[] shopItems = ShopItem.values;

        StoreAdapter storeAdapter = new StoreAdapter(
                getActivity(),
                new ArrayList<StoreOffer>() {{
                    // Each offer pairs a label with a price; the third is flagged popular and the
                    // fourth best value.
                    add(new StoreOffer("Unlimited", shopItems[0].price, false, false));
                    add(new StoreOffer("2000", shopItems[1].price, false, false));
                    add(new StoreOffer("7000", shopItems[2].price, true, false));
                    add(new StoreOffer("15000", shopItems[3].price, false, true));
                }},
                new WeakReference<>(StoreFragment.this)
        );

        storeListView.setAdapter(storeAdapter);
    }

    private void updateMoneyLabel(){
        // Appending an empty string turns the numeric money into text for setText.
        playerMoneyTextView.setText(PlayerInfo.sharedManager().money + "");
    }

    /**
     * Called with the server's answer to getStoreInfoFromServer, off the main thread.
     */
    public void showStoreInfo() {
        // Views may only be touched on the UI thread, so the label update is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMoneyLabel();
            }
        });
    }

    /**
     * Stretch phase: over 1000 ms each view scales to 1.1 wide and 0.95 tall, and its end action
     * starts the reverse phase, which scales back to 1 and in turn restarts this one, so the loop
     * does not stop on its own.
     */
    Runnable wobbleAnimationStrech = new Runnable() {
        @Override
        public void run() {
            backButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f)
                    .scaleY(0.95f)
                    .withEndAction(wobbleAnimationReverse);
            playerHeroButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f)
                    .scaleY(0.95f)
                    .withEndAction(wobbleAnimationReverse);
            playerHeroImageView.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f)
                    .scaleY(0.95f)
                    .withEndAction(wobbleAnimationReverse);
            purchasesButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f)
                    .scaleY(0.95f)
                    .withEndAction(wobbleAnimationReverse);
        }
    };
    /**
     * Reverse phase, also 1000 ms, so one full wobble takes 2000 ms.
     */
    Runnable wobbleAnimationReverse = new Runnable() {
        @Override
        public void run() {

            backButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction(wobbleAnimationStrech);
            playerHeroButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction(wobbleAnimationStrech);
            playerHeroImageView.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction(wobbleAnimationStrech);
            purchasesButton.animate().setDuration(1000)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction(wobbleAnimationStrech);
        }
    };

    private void updateSelectedHeroImageView(){

        Resources res = getActivity().getResources();
        // The drawable is found by name, so a hero of type 3 needs a drawable resource named
        // animal_3; the cast below requires it to be a bitmap, which is scaled to 200 by 200
        // pixels.
        String mDrawableName = "animal_" + HeroInfo.getChosenHeroInfo().type;
        int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());
        Drawable drawable = res.getDrawable(resID );
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Drawable scaledImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 200, 200, true));

        playerHeroImageView.setBackground(scaledImage);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentBecomeVisible() {
        super.onFragmentBecomeVisible();
        // The server's reply comes back through showStoreInfo, which refreshes the money label.
        CommunicationManager.sharedManager().getStoreInfoFromServer();
    }

    /* HeroItemDelegate interface */

    @Override
    public void didPressProduceUpgradeButton(int itemIndex) {
        Log.d("sik3", "didPressProduceUpgradeButton : " + itemIndex);
        // Produce and attack upgrades share one dialog, told apart by the boolean.
        showDialogForProduces(true, itemIndex);
    }

    @Override
    public void didPressAttackUpgradeButton(int itemIndex) {
        Log.d("sik3", "didPressAttackUpgradeButton : " + itemIndex);
        showDialogForProduces(false, itemIndex);
    }

    @Override
    public void didPressBuyHeroButton(int itemIndex) {
        Log.d("sik3", "did press buy hero button");
        showDialogForBuyHero(itemIndex);
    }

    @Override
    public void didPressInfoButton() {
        infoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void didChooseHero() {
        // The adapter has already moved the chosen hero to the top, as the buy dialog does.
        GameInfo.sharedInfo().localPlayer.hero.type = HeroInfo.getChosenHeroInfo().type;

        // Persists the hero list first, then tells the server, then redraws the header image for
        // the new type.
        saveHeroInfoArray();

        CommunicationManager.sharedManager().updateChosenHeroInfo();

        updateSelectedHeroImageView();
    }

    private void showDialogForBuyHero(final int itemIndex){

        // itemIndex is a row index into the shared hero list, so it must match the list as it is
        // when the dialog opens.
        final HeroInfo selectedHero = HeroInfo.currentHeroesModel.get(itemIndex);

        Resources res = getActivity().getResources();
        String mDrawableName = "animal_" + selectedHero.type;
        int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());
        Drawable drawable = res.getDrawable(resID );
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Drawable scaledImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, true));

        String buttonName = "Get coins";
        // The positive button reads Yes only when money covers the price at build time; otherwise
        // it reads Get coins and leads to the coin offers.
        if (PlayerInfo.sharedManager().money >= selectedHero.price)
            buttonName = "Yes";

        final String positiveButtonName = buttonName;

        final int price = selectedHero.price;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setMessage("Do you want to buy " + selectedHero.name + " ?");
        alertDialog.setIcon(scaledImage);
        alertDialog.setTitle("Price: " + price);

        alertDialog.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The choice rests on the label fixed when the dialog was built; money is not read
                // again here.
                if (positiveButtonName.equals("Yes")){

                    // Index 0 holds the chosen hero: the old one is unflagged, the bought one is
                    // removed and reinserted at the front, chosen and owned. For itemIndex 3 the
                    // hero moves to 0 and heroes 0 to 2 shift to 1 to 3.
                    HeroInfo.currentHeroesModel.get(0).isChosen = false;
                    HeroInfo.currentHeroesModel.remove(itemIndex);
                    selectedHero.isChosen = true;
                    selectedHero.isOwned = true;
                    HeroInfo.currentHeroesModel.add(0, selectedHero);
                    // The local player's hero switches to the bought type at once.
                    GameInfo.sharedInfo().localPlayer.hero.type = selectedHero.type;

                    saveHeroInfoArray();

                    // Money is cut locally and the same amount is sent to the server as a negative
                    // change.
                    PlayerInfo.sharedManager().money -= price;
                    CommunicationManager.sharedManager().updateMyselfMoney(-price);

                    updateMoneyLabel();
                    ((HeroesAdapter)storeListView.getAdapter()).notifyDataSetChanged();

                    CommunicationManager.sharedManager().updateChosenHeroInfo();

                    updateSelectedHeroImageView();

                }else {
                    showStoreList();
                }
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        alertDialog.show();
    }

    /**
     * The index is the target level, so levels 0 and 1 cost nothing and level 7 is the highest on
     * offer; serialVersionUID is declared because this anonymous subclass is still a Serializable
     * ArrayList.
     */
    private static ArrayList<Integer> upgradePrices = new ArrayList<Integer>(){
        private static final long serialVersionUID = 11L;

        {
            add(0);
            add(0);
            add(250);
            add(500);
            add(750);
            add(1000);
            add(1500);
            add(2000);
        }
    };

    private void showDialogForProduces(final boolean isForProduces, final int itemIndex){

        final HeroInfo selectedHero = HeroInfo.currentHeroesModel.get(itemIndex);

        Resources res = getActivity().getResources();
        String mDrawableName = "animal_" + selectedHero.type;
        int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());
        Drawable drawable = res.getDrawable(resID );
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Drawable scaledImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, true));

        int upgradeTolevel;

        // attack levels are stored as negative numbers
        if (isForProduces)
            upgradeTolevel = selectedHero.produces + 1;
        else
            upgradeTolevel = selectedHero.attack * -1 + 1;

        // Example: attack -2 is level 2, so upgradeTolevel is 3 and the price is 500; produces 7
        // gives level 8, past the table, and no dialog opens.
        if (upgradeTolevel < upgradePrices.size()){

            String attackProduceString;
            if (isForProduces)
                attackProduceString = "Produces";
            else
                attackProduceString = "Attack";

            String buttonName = "Get coins";
            if (PlayerInfo.sharedManager().money >= upgradePrices.get(upgradeTolevel))
                buttonName = "Yes";

            final String positiveButtonName = buttonName;

            final int price = upgradePrices.get(upgradeTolevel);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setMessage("Do you want to increase " + attackProduceString + " of " +
                    selectedHero.name + " to Level: " + upgradeTolevel + " ?");
            alertDialog.setIcon(scaledImage);
            alertDialog.setTitle("Price " + price);

            alertDialog.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (positiveButtonName.equals("Yes")){

                        int upgradeType;

                        if (isForProduces) {
                            // produces grows by one and attack shrinks by one, keeping attack
                            // negative so its level stays minus its value.
                            selectedHero.produces++;
                            upgradeType = Constants.UPGRADE_PRODUCES_TYPE;
                        }
                        else {
                            selectedHero.attack--;
                            upgradeType = Constants.UPGRADE_ATTACK_TYPE;
                        }



                        // Same order as a purchase: save, charge locally and on the server,
                        // refresh, send the hero info, and finally send the upgrade request with
                        // its type.
                        saveHeroInfoArray();

                        PlayerInfo.sharedManager().money -= price;
                        CommunicationManager.sharedManager().updateMyselfMoney(-price);

                        updateMoneyLabel();
                        ((HeroesAdapter)storeListView.getAdapter()).notifyDataSetChanged();

                        CommunicationManager.sharedManager().updateChosenHeroInfo();

                        CommunicationManager.sharedManager().sendUpgradeRequestForHero(selectedHero.type, upgradeType);

                    }else {
                        showStoreList();
                    }
                }
            });

            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });

            alertDialog.show();
        }
    }

    private void saveHeroInfoArray(){
        ArrayList<JSONObject> latestHeroInfoArray = new ArrayList<>();
        // A hero whose JSON fails is logged and skipped, so the saved list can be shorter than the
        // model.
        for (int i=0; i<HeroInfo.currentHeroesModel.size(); i++){
            try {
                JSONObject heroInfo = createJSONObjectFromHeroInfo(HeroInfo.currentHeroesModel.get(i));
                latestHeroInfoArray.add(heroInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sharedPref = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE);
        // ArrayList.toString joins each JSONObject's JSON text with commas inside brackets, which
        // gives a JSON array string.
        String str = latestHeroInfoArray.toString();
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString("jsonHeroesModel", str);
        // commit writes the preference synchronously before returning.
        prefEditor.commit();
    }

    private JSONObject createJSONObjectFromHeroInfo(HeroInfo info) throws JSONException {

        // Keys are MainActivity constants; all seven HeroInfo fields used in this class are
        // written, booleans and numbers as JSON values.
        JSONObject heroInfo = new JSONObject();

        heroInfo.put(MainActivity.IS_OWNED, info.isOwned);
        heroInfo.put(MainActivity.IS_CHOSEN, info.isChosen);
        heroInfo.put(MainActivity.PRODUCES, info.produces);
        heroInfo.put(MainActivity.ATTACK, info.attack);
        heroInfo.put(MainActivity.TYPE, info.type);
        heroInfo.put(MainActivity.PRICE, info.price);
        heroInfo.put(MainActivity.NAME, info.name);

        return heroInfo;
    }

}
