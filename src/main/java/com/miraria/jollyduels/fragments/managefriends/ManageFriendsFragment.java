/*
 * Shows the player's buddies in a list and hands the add-friends button press to the inherited
 * fragmentsDelegate. onCreateView builds the list view on an empty FriendsAdapter.
 * onFragmentBecomeVisible then replaces the adapter's contents with one Friend per buddy from the
 * shared CommunicationManager. onCreateView must therefore have run before the fragment is
 * reported visible.
 */
package com.miraria.jollyduels.fragments.managefriends;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Buddy;

public class ManageFriendsFragment extends BaseFragment {

    private ListView friendsListView;
    private FriendsAdapter friendsAdapter;

    public ManageFriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_friends, container, false);

        friendsListView = (ListView) view.findViewById(R.id.friends_listView);
        // Filled from the buddy list each time the fragment becomes visible.
        friendsAdapter = new FriendsAdapter(getActivity(), new ArrayList<Friend>());
        friendsListView.setAdapter(friendsAdapter);

        Button searchFriends = (Button) view.findViewById(R.id.add_friends_button);
        searchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is left to the delegate; this fragment does not switch screens
                // itself.
                fragmentsDelegate.didPressSearchFriendsButton();
            }
        });
        return view;
    }

    @Override
    public void onFragmentBecomeVisible() {
        super.onFragmentBecomeVisible();
        // Rebuilt on every showing, so a buddy added on Search friends is listed after back.
        List<Buddy> buddies = CommunicationManager.sharedManager().getBuddyList();
        Log.d("sik3", "Buddies count: " + buddies.size());
        // Clearing first keeps a second showing from listing each buddy twice.
        friendsAdapter.clear();
        for (int i = 0; i < buddies.size(); i++) {
            // Details holds the buddy's one-based position, e.g. the third buddy (i = 2) gets "3".
            friendsAdapter.add(new Friend(buddies.get(i).getName(), "" + (i + 1)));
        }
    }
}
