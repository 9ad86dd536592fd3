/*
 * Builds the screen for adding a friend by nickname. The add button checks the typed text, then
 * either sends it to CommunicationManager's addBuddy or shows the registration's invalid-nickname
 * dialog. The back button leaves through the activity's back handling. No state is kept in the
 * fragment itself; the text is read from the field at click time.
 */
package com.miraria.jollyduels.fragments.searchfriends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;
import com.miraria.jollyduels.fragments.registration.RegistrationFragment;

/**
 * Asks the server to add a user, found by nickname, to the buddy list. Nicknames follow the
 * registration rule: not empty and without ';'.
 */
public class SearchFriendsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_friends, container, false);

        // Declared final so the click listener below can read the field when it is clicked.
        final EditText nicknameEditText = (EditText) rootView.findViewById(R.id.search_nickname_edittext);

        Button addButton = (Button) rootView.findViewById(R.id.search_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = nicknameEditText.getText().toString();
                // Same rule as registration. For example, "abc" is sent, while "" and "a;b" show
                // the dialog and nothing reaches the server.
                if (!nickname.contains(";") && nickname.length() != 0) {
                    CommunicationManager.sharedManager().addBuddy(nickname);
                } else {
                    RegistrationFragment.showInvalidNiacknameDialog(getActivity());
                }
            }
        });

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.search_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's own back handling rather than removing the fragment
                // here, so the same path as the device's back key is taken and the previous screen
                // returns.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }
}
