/*
 * Lets a new player pick a nickname, either through the keyboard's Done action or through the
 * register button; both paths run the same steps. The soft keyboard is hidden and the nickname is
 * checked. A valid one is saved under Constants.USERNAME_KEY in the private "appData" preferences,
 * and only then is CommunicationManager asked to connect. An invalid nickname shows a dialog
 * instead. Unlike the other screens, it extends the platform Fragment directly rather than
 * BaseFragment.
 */
package com.miraria.jollyduels.fragments.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.R;

public class RegistrationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration, container, false);

        // Final so both listeners below can read it.
        final EditText nicknameEditText = (EditText) rootView.findViewById(R.id.nickname_edittext);
        nicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled; returning false for others lets the editor
                // apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String enteredNickname = nicknameEditText.getText().toString();
                    // Hiding the keyboard needs a window token from the focused view; with nothing
                    // focused, the keyboard is left alone.
                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    // A nickname is rejected when it is empty or contains a semicolon, e.g.
                    // "ann;bo" fails and "annbo" passes. Nothing is trimmed, so a name of only
                    // spaces is accepted.
                    if(!enteredNickname.contains(";") && enteredNickname.length() != 0) {

                        SharedPreferences sharedPref = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = sharedPref.edit();
                        prefEditor.putString(Constants.USERNAME_KEY, enteredNickname);
                        // commit writes synchronously, so the name is stored before connect is
                        // called.
                        prefEditor.commit();
                        CommunicationManager.sharedManager().connect();
                    } else {
                        showInvalidNiacknameDialog(getActivity());
                    }
                    // True marks the action consumed, for valid and invalid input alike.
                    return true;
                }
                return false;
            }
        });

        final Button registerButton = (Button) rootView.findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Done action above; a change to the nickname rule has to be
                // made in both places.
                String enteredNickname = nicknameEditText.getText().toString();
                if(getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                if(!enteredNickname.contains(";") && enteredNickname.length() != 0) {

                    SharedPreferences sharedPref = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putString(Constants.USERNAME_KEY, enteredNickname);
                    prefEditor.commit();
                    CommunicationManager.sharedManager().connect();
                } else {
                    showInvalidNiacknameDialog(getActivity());
                }
            }
        });

        return rootView;
    }

    /**
     * Builds and shows a one-button alert. OK only cancels it, and the entered text stays in the
     * field for the user to edit.
     */
    public static void showInvalidNiacknameDialog(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Invalid username");
        alertDialog.setMessage("Enter another nickname");
        alertDialog.setIcon(R.drawable.ic_launcher);

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
}
