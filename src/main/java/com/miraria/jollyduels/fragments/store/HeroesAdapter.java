/*
 * Builds one store row per hero. getView inflates a row or reuses a recycled one, caching its
 * child views in a ViewHolder. It then calls configureCell, which picks a red, green or blue
 * drawable set from the hero's owned and chosen flags, and getImageForHeroType, which loads the
 * hero picture by name. Each click listener captures the row's bind-time position and forwards to
 * the weakly held HeroItemDelegate. Tapping an owned hero's image first rewrites the static
 * HeroInfo.currentHeroesModel, so that list and the adapter's items must be the same list for
 * positions to line up.
 */
package com.miraria.jollyduels.fragments.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.HeroItemDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Binds each HeroInfo to one row built from the hero_item layout. Button presses go to the
 * delegate. Choosing an owned hero reorders the list here and then goes to the delegate.
 */
public class HeroesAdapter extends ArrayAdapter<HeroInfo> {

    /**
     * Held weakly, and every click handler dereferences get() directly, so the delegate must stay
     * reachable for as long as rows can be clicked.
     */
    private WeakReference<HeroItemDelegate> storeItemDelegate;

    public HeroesAdapter(Context context, ArrayList<HeroInfo> items, WeakReference<HeroItemDelegate> storeItemDelegate) {
        // The same layout id is inflated in getView when no recycled row is available.
        super(context, R.layout.hero_item, items);
        this.storeItemDelegate = storeItemDelegate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hero_item, parent, false);
            viewHolder = new HeroesAdapter.ViewHolder();
            viewHolder.heroNameTextView = (TextView) convertView.findViewById(R.id.hero_name_textview);
            viewHolder.heroPriceTextView = (TextView) convertView.findViewById(R.id.hero_price_textview);
            viewHolder.attackTextView = (TextView) convertView.findViewById(R.id.attack_label);
            viewHolder.producesTextView = (TextView) convertView.findViewById(R.id.produces_label);
            viewHolder.heroImageView = (ImageButton) convertView.findViewById(R.id.hero_imageview);
            viewHolder.cellBackground = (ImageView)convertView.findViewById(R.id.cell_background);
            viewHolder.heroHolder = (ImageView)convertView.findViewById(R.id.hero_holder);
            viewHolder.nameBackground = (ImageView) convertView.findViewById(R.id.name_background);
            viewHolder.produceUpgradeImageButton = (ImageButton) convertView.findViewById(R.id.produce_upgrade_button);
            viewHolder.attackUpgradeImageButton = (ImageButton) convertView.findViewById(R.id.attack_upgrade);
            viewHolder.priceImageView = (ImageView) convertView.findViewById(R.id.price_imageview);
            viewHolder.cellSeparator = (ImageView) convertView.findViewById(R.id.cell_separator);
            viewHolder.producesBackground = (ImageView) convertView.findViewById(R.id.produces_backgroundview);
            viewHolder.attackBackground = (ImageView) convertView.findViewById(R.id.attack_backgroundview);
            viewHolder.buyHeroImageButton = (ImageButton) convertView.findViewById(R.id.buy_hero_button);
            viewHolder.infoButton = (ImageButton) convertView.findViewById(R.id.info_i_button);
            // The tag keeps the holder on the row, so a recycled row skips every findViewById
            // lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeroesAdapter.ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        HeroInfo heroInfo =  getItem(position);

        // This runs on every bind because a recycled row still carries the colours and enabled
        // state of whichever hero it showed before.
        configureCell(heroInfo.isOwned, heroInfo.isChosen, viewHolder);

        viewHolder.heroNameTextView.setText(heroInfo.name);
        // Concatenating with an empty string makes a String; passing the int price to setText
        // would be read as a string resource id.
        viewHolder.heroPriceTextView.setText("" + heroInfo.price);
        viewHolder.producesTextView.setText(heroInfo.produces + "x" + "  ");
        // Attack is shown negated with an "x" and two trailing spaces, for example attack -3
        // displays as "3x  ".
        viewHolder.attackTextView.setText(heroInfo.attack * -1 + "x" + "  ");
        viewHolder.heroImageView.setBackground(getImageForHeroType(heroInfo.type));

        // Ownership is read from HeroInfo.currentHeroesModel at this position rather than from
        // heroInfo, so the two agree only when the adapter wraps that static list.
        if(HeroInfo.currentHeroesModel.get(position).isOwned){
            viewHolder.heroImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: for [A (chosen), B, C (owned)], tapping C at position 2 clears A's
                    // chosen flag, removes C, marks it chosen, and inserts it at 0, giving [C, A,
                    // B].
                    HeroInfo selectedHero = HeroInfo.currentHeroesModel.get(position);

                    // Index 0 is taken to be the currently chosen hero; clearing only that entry
                    // keeps exactly one chosen hero as long as that holds.
                    HeroInfo.currentHeroesModel.get(0).isChosen = false;
                    HeroInfo.currentHeroesModel.remove(position);
                    selectedHero.isChosen = true;
                    selectedHero.isOwned = true;
                    // The captured position stays stale until notifyDataSetChanged rebinds each
                    // row with its new index.
                    HeroInfo.currentHeroesModel.add(0, selectedHero);

                    // The list is redrawn before the delegate hears of the choice, so the delegate
                    // sees the reordered model.
                    notifyDataSetChanged();
                    storeItemDelegate.get().didChooseHero();
                }
            });
        } else {
            // Clearing the listener stops a recycled row that once held an owned hero from keeping
            // that hero's choose handler.
            viewHolder.heroImageView.setOnClickListener(null);
        }


        // Both upgrade listeners are set for every row; for unowned heroes configureCell has
        // disabled the buttons, so clicks never reach these handlers.
        viewHolder.produceUpgradeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeItemDelegate.get().didPressProduceUpgradeButton(position);
            }
        });

        viewHolder.attackUpgradeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeItemDelegate.get().didPressAttackUpgradeButton(position);
            }
        });

        if(heroInfo.isOwned){
            // The buy listener from an earlier binding may remain, but an INVISIBLE view receives
            // no touches.
            viewHolder.buyHeroImageButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.buyHeroImageButton.setVisibility(View.VISIBLE);
            viewHolder.buyHeroImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeItemDelegate.get().didPressBuyHeroButton(position);
                }
            });
        }

        viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeItemDelegate.get().didPressInfoButton();
            }
        });

        // Only the chosen row shows the info button, and its press goes to the delegate without a
        // position.
        if(heroInfo.isChosen) {
            viewHolder.infoButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoButton.setVisibility(View.INVISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * The unowned check comes first, so a hero flagged chosen but not owned still gets the red
     * set. Every name is resolved to a drawable at runtime with getIdentifier. A name missing from
     * the package gives id 0, and getDrawable then throws Resources.NotFoundException.
     */
    private void configureCell(boolean isOwned, boolean isChosen, ViewHolder viewHolder) {
        String cellBackgroundName;
        String heroHolderName;
        String heroNameBackgroundName;
        String upgradeButtonName;
        String heroPriceName;
        String cellSeparatorName;
        String cookiesImageViewName;

        // Both upgrade buttons are re-enabled before the branches, because a recycled row may have
        // been disabled by an unowned hero.
        viewHolder.produceUpgradeImageButton.setEnabled(true);
        viewHolder.attackUpgradeImageButton.setEnabled(true);

        if(!isOwned) {
            cellBackgroundName = "redcellbackground";
            heroHolderName = "redcellheroframe";
            heroNameBackgroundName = "rednamepad";
            upgradeButtonName = "redupgradebuttonpad";
            heroPriceName = "redmoneypad";
            cellSeparatorName = "redseparator";
            cookiesImageViewName = "attackyellow";

            // Disabling blocks upgrade clicks for heroes that are not yet bought.
            viewHolder.produceUpgradeImageButton.setEnabled(false);
            viewHolder.attackUpgradeImageButton.setEnabled(false);


        } else if (isChosen) {
            cellBackgroundName = "greenpad";
            heroHolderName = "bigbubblegreen";
            heroNameBackgroundName = "namegreen";
            upgradeButtonName = "upgradeshopgreen";
            heroPriceName = "moneygreen";
            cellSeparatorName = "greenseparator";
            cookiesImageViewName = "attackgreen";
        } else {
            cellBackgroundName = "bluecellbackground";
            heroHolderName = "bluecellheroframe";
            heroNameBackgroundName = "bluenamepad";
            upgradeButtonName = "blueupgradebuttonpad";
            heroPriceName = "bluemoneypad";
            cellSeparatorName = "blueseparator";
            cookiesImageViewName = "attackblue";
        }

        Resources res = getContext().getResources();
        int resID = res.getIdentifier(cellBackgroundName , "drawable", getContext().getPackageName());
        Drawable drawable = res.getDrawable(resID );
        viewHolder.cellBackground.setBackground(drawable);

        resID = res.getIdentifier(heroHolderName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        viewHolder.heroHolder.setBackground(drawable);

        resID = res.getIdentifier(heroNameBackgroundName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        viewHolder.nameBackground.setBackground(drawable);

        resID = res.getIdentifier(upgradeButtonName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        // A single drawable instance backs both upgrade buttons.
        viewHolder.produceUpgradeImageButton.setBackground(drawable);
        viewHolder.attackUpgradeImageButton.setBackground(drawable);

        resID = res.getIdentifier(heroPriceName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        viewHolder.priceImageView.setBackground(drawable);

        resID = res.getIdentifier(cellSeparatorName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        viewHolder.cellSeparator.setBackground(drawable);

        resID = res.getIdentifier(cookiesImageViewName , "drawable", getContext().getPackageName());
        drawable = res.getDrawable(resID );
        // One drawable fills both the attack and the produces stat backgrounds.
        viewHolder.attackBackground.setBackground(drawable);
        viewHolder.producesBackground.setBackground(drawable);

    }

    /**
     * The drawable name is "animal_" followed by the type number, for example type 3 looks up
     * "animal_3".
     */
    private Drawable getImageForHeroType(int heroType) {
        Resources res = getContext().getResources();
        String mDrawableName = "animal_" + heroType;
        int resID = res.getIdentifier(mDrawableName , "drawable", getContext().getPackageName());
        return res.getDrawable(resID );
    }

    /**
     * Caches the row's child views so each rebind only updates content, listeners and visibility.
     */
    private static class ViewHolder {
        TextView heroNameTextView;
        TextView heroPriceTextView;
        TextView producesTextView;
        TextView attackTextView;

        ImageButton heroImageView;
        ImageView cellBackground;
        ImageView heroHolder;
        ImageView nameBackground;
        ImageButton produceUpgradeImageButton;
        ImageButton attackUpgradeImageButton;
        ImageButton buyHeroImageButton;
        ImageView priceImageView;
        ImageView cellSeparator;
        ImageView producesBackground;
        ImageView attackBackground;
        ImageButton infoButton;
    }


}
