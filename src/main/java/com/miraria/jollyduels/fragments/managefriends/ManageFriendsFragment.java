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

public class ManageFriendsFragment extends BaseFragment {

    /**
     * Static, so every instance of this fragment shares this one list. It is the list the adapter
     * below displays.
     */
    static ArrayList<Friend> mockFriends = new ArrayList<Friend>() {{
        add(new Friend("Stefan", "1"));
        add(new Friend("Gosho", "2"));
        add(new Friend("Stoqn", "3"));
    }};

    private ListView friendsListView;

    public ManageFriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_friends, container, false);

        friendsListView = (ListView) view.findViewById(R.id.friends_listView);
        // The adapter works on the shared static list, so changes made through it reach every
        // instance.
        FriendsAdapter friendsAdapter = new FriendsAdapter(getActivity(), mockFriends);
        friendsListView.setAdapter(friendsAdapter);

        Button searchFriends = (Button) view.findViewById(R.id.add_friends_button);
        searchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only reports the press. The delegate decides what happens next.
                fragmentsDelegate.didPressSearchFriendsButton();
            }
        });

        // Only logs the buddy list size. The result does not feed the list view.
        Log.d("sik3", "Buddies count: " + CommunicationManager.sharedManager().getBuddyList().size());
        return view;
    }
}
