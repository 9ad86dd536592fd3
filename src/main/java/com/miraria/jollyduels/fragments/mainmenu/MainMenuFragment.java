/*
 * Main menu screen. The play, rankings, settings and store buttons first check the server link: if
 * a password is stored but the link is down, they show a connecting overlay and start a reconnect
 * instead of acting. Play also needs unlimited energy or at least one energy point, or else an
 * energy dialog opens. Two pairs of runnables keep the play button and the side buttons animating
 * in endless loops. The fragment registers itself with CommunicationManager, which clears the
 * overlay through hideConnectingView, and its resume and visibility hooks refresh energy, the
 * simulated player count and the registration check.
 */
package com.miraria.jollyduels.fragments.mainmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraria.baseclasses.Constants;
import com.miraria.baseclasses.ShowServerStatusDelegate;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.Random;

public class MainMenuFragment extends BaseFragment implements ShowServerStatusDelegate {

    private RelativeLayout connectingView;
    private RelativeLayout searchinForGameView;
    private TextView energyCounter;
    private TextView onlinePlayersLabel;
    /**
     * Seeded in onCreateView to 1000..1199, then moved by updateOnlinePlayers on each visibility
     * event.
     */
    private int onlinePlayers;
    private ImageButton playButton;
    private ImageButton settingsButton;
    private ImageButton storeButton;
    private ImageButton rankingsButton;

    /**
     * scaleDown and scaleUp each set the other as their end action, so the play button pulses
     * without end: it grows to 1.15 over one second and shrinks back to 1.0 over two.
     */
    Runnable scaleDown = new Runnable() {
        public void run() {
            playButton.animate().setDuration(2000l).setInterpolator(new AccelerateInterpolator())
                    .scaleX(1.0f).scaleY(1.0f).withEndAction(scaleUp);
        }
    };

    Runnable scaleUp = new Runnable() {
        public void run() {
            playButton.animate().setDuration(1000l).setInterpolator(new AccelerateInterpolator())
                    .scaleX(1.15f).scaleY(1.15f).withEndAction(scaleDown);
        }
    };

    /**
     * Stretch and reverse also name each other as end actions. They move all three side buttons
     * between a 1.1 x 0.95 stretch and normal scale, one second each way, and each button's
     * animation registers the same follow-up runnable.
     */
    Runnable wobbleAnimationStrech = new Runnable() {
        public void run() {
            settingsButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f).scaleY(0.95f).withEndAction(wobbleAnimationReverse);
            storeButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f).scaleY(0.95f).withEndAction(wobbleAnimationReverse);
            rankingsButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.1f).scaleY(0.95f).withEndAction(wobbleAnimationReverse);
        }
    };

    Runnable wobbleAnimationReverse = new Runnable() {
        public void run() {
            settingsButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.0f).scaleY(1.0f).withEndAction(wobbleAnimationStrech);
            storeButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.0f).scaleY(1.0f).withEndAction(wobbleAnimationStrech);
            rankingsButton.animate().setDuration(1000l).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.0f).scaleY(1.0f).withEndAction(wobbleAnimationStrech);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        searchinForGameView = (RelativeLayout) rootView.findViewById(R.id.searching_for_game_view);

        playButton = (ImageButton) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A false result means the connecting overlay is now shown and a reconnect may be
                // under way; the tap is dropped, not queued.
                if(checkIfConnected()){
                    Log.d("sik3", "did press play button");
                    boolean isUnlimitedEnergy = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE)
                            .getBoolean("isUnlimitedEnergy", false);

                    // With zero energy and no unlimited flag, the "Not enough energy" dialog opens
                    // instead of a search. This code does not deduct energy itself.
                    if(isUnlimitedEnergy || EnergyManager.sharedEnergyManager().getCurrentEnergy() > 0) {
                        // The searching overlay is shown before delegating; onResume and
                        // onFragmentBecomeVisible hide it again when the menu returns.
                        searchinForGameView.setVisibility(View.VISIBLE);
                        fragmentsDelegate.didPressPlayButton();
                    }
                    else{
                        showEnergyDialog(false);
                    }
                }
            }
        });

        rankingsButton = (ImageButton) rootView.findViewById(R.id.rankings_button);
        rankingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkIfConnected()) {
                    Log.d("sik3", "did press rankings button");
                    fragmentsDelegate.didPressRankingsButton();
                }
            }
        });

        settingsButton = (ImageButton) rootView.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkIfConnected()) {
                    Log.d("sik3", "did press settings button");
                    fragmentsDelegate.didPressSettingsButton();
                }
            }
        });

        storeButton = (ImageButton) rootView.findViewById(R.id.store_button);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkIfConnected()) {
                    Log.d("sik3", "did press store button");
                    fragmentsDelegate.didPressStoreButton();
                }
            }
        });

        // Unlike the four image buttons, manage friends skips the connection check and always
        // calls the delegate.
        Button manageFriendsButton = (Button) rootView.findViewById(R.id.manage_friends_button);
        manageFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("sik3", "did press manage friends button");
                fragmentsDelegate.didPressManageFriendsButton();
            }
        });

        Button invitationsButton = (Button) rootView.findViewById(R.id.invitations_button);
        invitationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("sik3", "did press manage invitations button");
            }
        });

        connectingView = (RelativeLayout)rootView.findViewById(R.id.connecting_view);
        // Both overlays start hidden; the checkIfConnected call at the end of this method may show
        // the connecting one straight away.
        connectingView.setVisibility(View.INVISIBLE);

        searchinForGameView = (RelativeLayout)rootView.findViewById(R.id.searching_for_game_view);
        searchinForGameView.setVisibility(View.INVISIBLE);

        energyCounter = (TextView)rootView.findViewById(R.id.energy_counter);
        ImageButton energyButton = (ImageButton)rootView.findViewById(R.id.energy_button);

        energyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnergyDialog(true);
            }
        });

        onlinePlayersLabel = (TextView)rootView.findViewById(R.id.onlineplayers_label);

        updateEnergy();

        // Starts both loops. A view's default scale is 1.0, so the first scaleDown shows no change
        // for two seconds before the first grow.
        scaleDown.run();
        wobbleAnimationStrech.run();

        // A weak reference, so the manager's hold alone does not keep this fragment reachable
        // after it is gone.
        CommunicationManager.sharedManager().serverStatusDelegate = new WeakReference<>(this);
        // nextInt(200) returns 0..199, so the count starts at 1000..1199.
        onlinePlayers = new Random().nextInt(200) + 1000;
        checkIfConnected();
        return rootView;
    }

    /**
     * forEnergyButton only picks the title. "Buy energy" opens the store through the delegate, and
     * Cancel just dismisses.
     */
    private void showEnergyDialog(boolean forEnergyButton){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("You recharge 1 energy each 30 min");
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle(forEnergyButton ? "Energy" : "Not enough energy");
        alertDialog.setPositiveButton("Buy energy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fragmentsDelegate.didPressStoreButton();
            }
        });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    // Simulated online player count, drifting randomly and clamped to 900..1300
    private void updateOnlinePlayers(){

        // nextInt(40) - 20 gives a step of -20..19. For example, 1290 + 15 = 1305 becomes 1300,
        // and 905 - 20 = 885 becomes 900.
        int newPlayers = new Random().nextInt(40);
        newPlayers -= 20;

        onlinePlayers += newPlayers;
        if(onlinePlayers > 1300){
            onlinePlayers = 1300;
        }
        else if(onlinePlayers < 900){
            onlinePlayers = 900;
        }

        onlinePlayersLabel.setText(onlinePlayers + "");
    }

    /**
     * Returns true when no password is stored or the manager reports a live connection. Otherwise
     * it shows the connecting overlay and returns false, so callers skip their action.
     */
    private boolean checkIfConnected(){

        String password = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .getString(Constants.PASSWORD_KEY, "");

        if(!password.equals("") && !CommunicationManager.sharedManager().isConnected()) {
            connectingView.setVisibility(View.VISIBLE);
            // The isConnecting flag keeps repeated taps or resumes from starting a second connect
            // while one is already running.
            if(!CommunicationManager.sharedManager().isConnecting) {
                CommunicationManager.sharedManager().connect();
            }
            return false;
        }
        else{
            return true;
        }
    }

    @Override
    public void onFragmentBecomeVisible() {
        // Also runs from BaseFragment.onResume, so the money request goes out on every resume.
        CommunicationManager.sharedManager().getAmountOfMoneyFromServer();
        super.onFragmentBecomeVisible();
        searchinForGameView.setVisibility(View.INVISIBLE);
        updateOnlinePlayers();
        checkIfConnected();

        boolean isUnlimitedEnergy = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .getBoolean("isUnlimitedEnergy", false);
        // In unlimited mode the counter is hidden here. updateEnergy still sets its text
        // elsewhere, but that text stays out of sight.
        if(isUnlimitedEnergy) {
            energyCounter.setVisibility(View.INVISIBLE);
        }
        else{
            updateEnergy();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void updateEnergy(){
        int energy = EnergyManager.sharedEnergyManager().getCurrentEnergy();
        energyCounter.setText(energy + "");
    }

    @Override
    public void onResume() {
        // super.onResume runs the overridden onFragmentBecomeVisible first, so the steps below
        // repeat the overlay hiding, energy refresh and connection check after it.
        super.onResume();
        searchinForGameView.setVisibility(View.INVISIBLE);
        updateEnergy();
        checkIfConnected();

        String password = getActivity().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .getString(Constants.PASSWORD_KEY, "");

        // With no password stored, the host is asked to show registration on each resume until one
        // is saved.
        if(password.equals("")){
            fragmentsDelegate.showRegistrationFragment();
        }
    }

    @Override
    public void hideConnectingView() {
        // The change is posted to the UI thread because Android views may only be changed there;
        // runOnUiThread runs it at once if the caller is already on that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectingView.setVisibility(View.INVISIBLE);
            }
        });
    }
}
