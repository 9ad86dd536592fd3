/*
 * Play screen that forwards taps on its quick play and friends game buttons to the inherited
 * fragmentsDelegate, which decides what happens next. onCreateView inflates the layout, wires both
 * listeners and keeps a reference to the searching-for-game view.
 */
package com.miraria.jollyduels.fragments.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

public class PlayFragment extends BaseFragment {
    private View searchGameView;

    public PlayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play, container, false);

        searchGameView = rootView.findViewById(R.id.searching_for_game_view);

        Button quickPlayButton = (Button)rootView.findViewById(R.id.quick_play_button);
        quickPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap is forwarded as is; the button is not disabled here, so repeated taps
                // reach the delegate repeatedly.
                fragmentsDelegate.didPressQuickPlayButton();
            }
        });

        Button friendsGameButton = (Button)rootView.findViewById(R.id.friends_game_button);
        friendsGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentsDelegate.didPressFriendsGameButton();
            }
        });

        return rootView;
    }

}
