/*
 * Inflates the friends-game screen and passes taps on its add-friends button to the host's
 * search-friends callback.
 */
package com.miraria.jollyduels.fragments.friendsgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

public class FriendsGameFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_friends_game, container, false);

        Button addFriendsButton = (Button) rootView.findViewById(R.id.add_friends_button);

        addFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // fragmentsDelegate is set in BaseFragment.onAttach and nulled in onDetach, so this
               // call relies on the tap arriving while the fragment is attached.
               fragmentsDelegate.didPressSearchFriendsButton();
            }
        });

        return rootView;
    }
}
