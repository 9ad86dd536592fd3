/*
 * Rankings screen: shows the local player's own stats in header text views and everyone else in a
 * ListView. Each time the fragment becomes visible it asks the CommunicationManager for the
 * ranking lists. The results come back later through populateRankingList, which posts its work to
 * the UI thread. The list passed in is expected to hold the local player first. onCreateView must
 * run before results arrive, since populateRankingList does nothing while the adapter is null.
 */
package com.miraria.jollyduels.fragments.rankings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.R;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;

import java.util.ArrayList;

public class RankingsFragment extends BaseFragment {

    private ListView rankingsListView;
    private ImageButton backButton;
    RankingAdapter rankingAdapter;

    /**
     * Backing list the adapter was built on; the adapter's clear and addAll change this same list.
     */
    private ArrayList<PlayerRankingInfo> rankingInfo;

    private TextView playerNameTextView;
    private TextView playerGamesTextView;
    private TextView playerWinsTextView;
    private TextView playerRatingTextView;

    public RankingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rankings, container, false);

        playerNameTextView = (TextView) rootView.findViewById(R.id.rankings_playername_textview);
        playerGamesTextView = (TextView)rootView.findViewById(R.id.player_info_games_textview);
        playerWinsTextView = (TextView) rootView.findViewById(R.id.player_info_wins_textview);
        playerRatingTextView = (TextView) rootView.findViewById(R.id.rankings_rating_textview);

        backButton = (ImageButton) rootView.findViewById(R.id.rankings_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back works as if the system back key was pressed, so the activity's back stack
                // decides the previous screen.
                getActivity().onBackPressed();
            }
        });

        rankingsListView = (ListView) rootView.findViewById(R.id.rankings_listView);
        rankingInfo = new ArrayList<>();
        rankingAdapter = new RankingAdapter(getActivity(), rankingInfo);
        rankingsListView.setAdapter(rankingAdapter);
        Log.d("sik3", "Set Ranking adapter");

        return rootView;
    }

    @Override
    public void onFragmentBecomeVisible() {
        super.onFragmentBecomeVisible();
        // Requested on every showing, so the table is refreshed each time; old rows stay until the
        // reply is handled.
        CommunicationManager.sharedManager().getRankingLists();
    }

    public void populateRankingList(final ArrayList<PlayerRankingInfo> playerRankingInfo) {
        Log.d("sik3", "Populate ranking");
        // A reply arriving before onCreateView has built the adapter is dropped, not kept for
        // later.
        if(rankingAdapter != null) {
            // View changes must happen on the main thread, so the update is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first replaces the previous showing's rows instead of appending to
                    // them.
                    rankingAdapter.clear();
                    // The first entry holds the local player's own ranking
                    PlayerRankingInfo localPlayerInfo = playerRankingInfo.get(0);
                    playerNameTextView.setText(localPlayerInfo.userName);
                    playerGamesTextView.setText(localPlayerInfo.userPlayedGames);
                    playerRatingTextView.setText(localPlayerInfo.userRank);
                    playerWinsTextView.setText(localPlayerInfo.userWinPercentage + "%");
                    // Removing the local player before addAll keeps them out of the list rows.
                    // This changes the caller's list, e.g. 11 entries in leave 10 rows.
                    playerRankingInfo.remove(0);
                    rankingAdapter.addAll(playerRankingInfo);
                    rankingAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
