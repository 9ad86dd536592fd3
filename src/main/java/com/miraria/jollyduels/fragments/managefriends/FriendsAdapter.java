/*
 * Adapts a list of Friend objects to list rows. Each row is inflated from friend_item once, then
 * recycled, and its two text views are filled from the friend's name and details.
 */
package com.miraria.jollyduels.fragments.managefriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miraria.jollyduels.R;

import java.util.ArrayList;

/**
 * Shows one row per friend with the friend's name and details.
 */
public class FriendsAdapter extends ArrayAdapter<Friend> {

    public FriendsAdapter(Context context, ArrayList<Friend> friends) {
        super(context, R.layout.friend_item, friends);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null one is inflated, with attachToRoot false
        // because the list view attaches its rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.friend_item, parent, false);
        }
        Friend friend = getItem(position);

        ((TextView) convertView.findViewById(R.id.friend_name_textview)).setText(friend.name);
        ((TextView) convertView.findViewById(R.id.friend_details_textview)).setText(friend.details);

        return convertView;
    }
}
