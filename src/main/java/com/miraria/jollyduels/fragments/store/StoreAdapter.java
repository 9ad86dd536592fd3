/*
 * Binds each StoreOffer to a row inflated from store_offer_item, reusing recycled rows through a
 * ViewHolder stored as the row's tag. Subject and value text come from the offer, and two flags
 * toggle the badge images. The purchase image is chosen by the row's position, not by any field of
 * the offer. The constructor keeps a weak delegate reference, but the binding path shown does not
 * call it.
 */
package com.miraria.jollyduels.fragments.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.HeroItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/** This is the adapter that sets the images for the purchases shown on the shop screen. */

public class StoreAdapter extends ArrayAdapter<StoreOffer> {
    private WeakReference<HeroItemDelegate> storeItemDelegate;

    public StoreAdapter(Context context, List<StoreOffer> items, WeakReference<HeroItemDelegate> storeItemDelegate) {
        super(context, R.layout.store_offer_item, items);
        this.storeItemDelegate = storeItemDelegate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views are looked up once; later binds read them back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.store_offer_item, parent, false);
            viewHolder = new StoreAdapter.ViewHolder();
            viewHolder.purchaseSubject = (TextView) convertView.findViewById(R.id.purchase_subject_label);
            viewHolder.purchaseValue = (TextView) convertView.findViewById(R.id.purchase_value_label);
            viewHolder.purchaseImageView = (ImageView) convertView.findViewById(R.id.purchase_imageview);
            viewHolder.bestValueImageView = (ImageView) convertView.findViewById(R.id.bestvalue_imageview);
            viewHolder.mostPopularImageView = (ImageView) convertView.findViewById(R.id.most_popular_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreAdapter.ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        StoreOffer offer =  getItem(position);

        viewHolder.purchaseSubject.setText(offer.purchaseSubject);
        viewHolder.purchaseValue.setText(offer.purchaseValue);
        // INVISIBLE rather than GONE keeps each badge's space in the layout, so rows keep the same
        // shape whether or not a badge is shown.
        viewHolder.mostPopularImageView.setVisibility(offer.isPopular ? View.VISIBLE : View.INVISIBLE);
        viewHolder.bestValueImageView.setVisibility(offer.isBestValue ? View.VISIBLE : View.INVISIBLE);

        // Positions are zero-based but the drawables are numbered from one, so row 0 shows
        // "store1" and row 3 shows "store4".
        viewHolder.purchaseImageView.setBackground(getStoreImageForPosition(position + 1));

        // Return the completed view to render on screen
        return convertView;
    }



    /**
     * Builds the name "store" plus the number and resolves it at runtime; a number with no
     * matching drawable makes getDrawable throw Resources.NotFoundException.
     */
    private Drawable getStoreImageForPosition(int storeImageId) {
        Resources res = getContext().getResources();
        String mDrawableName = "store" + storeImageId;
        int resID = res.getIdentifier(mDrawableName , "drawable", getContext().getPackageName());
        return res.getDrawable(resID );
    }

    /**
     * Caches the row's views so that rebinding a recycled row only resets the text, the badge
     * visibility and the image.
     */
    private static class ViewHolder {
        TextView purchaseSubject;
        TextView purchaseValue;
        ImageView purchaseImageView;
        ImageView bestValueImageView;
        ImageView mostPopularImageView;
    }


}
