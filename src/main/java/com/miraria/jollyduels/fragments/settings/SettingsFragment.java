/*
 * Shows the primary and secondary server addresses and saves edits to them. Both fields start from
 * the "appData" preferences, or from the initial addresses in Constants when a key is missing.
 * Save writes both texts back under the same keys and passes them to CommunicationManager. The
 * back button returns through the activity.
 */
package com.miraria.jollyduels.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

/**
 * Edits the primary and secondary server addresses, stored in "appData". Saving stores them and
 * hands them to CommunicationManager for its next connection.
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The private "appData" file is the same store the test helpers and the connection code
        // read the addresses from, so the key names must match theirs.
        final SharedPreferences sharedPref = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE);

        final EditText primaryIPEditText = (EditText) rootView.findViewById(R.id.primary_ip_edittext);
        // The initial address is only a fallback for a missing key. A stored empty string is shown
        // as empty.
        primaryIPEditText.setText(sharedPref.getString(Constants.STEFAN_IP_KEY, Constants.INITIAL_STEFAN_IP_ADDRESS));
        final EditText secondaryIPEditText = (EditText) rootView.findViewById(R.id.secondary_ip_edittext);
        secondaryIPEditText.setText(sharedPref.getString(Constants.PETAR_IP_KEY, Constants.INITIAL_PETAR_IP_ADDRESS));

        Button saveButton = (Button) rootView.findViewById(R.id.settings_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String primaryIP = primaryIPEditText.getText().toString();
                String secondaryIP = secondaryIPEditText.getText().toString();

                SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putString(Constants.STEFAN_IP_KEY, primaryIP);
                prefEditor.putString(Constants.PETAR_IP_KEY, secondaryIP);
                // commit writes synchronously, so both values are on disk before the manager is
                // told. A later read of the preferences therefore sees them.
                prefEditor.commit();

                // Handing the addresses over directly lets the very next connection use them. In
                // the tests, registering right after saving logs in through the new address.
                CommunicationManager.sharedManager().setServerAddresses(primaryIP, secondaryIP);
            }
        });

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.settings_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }
}
