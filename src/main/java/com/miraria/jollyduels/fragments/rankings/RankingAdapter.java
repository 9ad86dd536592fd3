/*
 * Turns a list of PlayerRankingInfo into rows of the player_ranking_item layout for a ListView.
 * getView reuses a recycled row when it is given one. Its five text views are cached in a
 * ViewHolder tag, so lookups happen only when a row is inflated. The views are then filled from
 * the item at that position.
 */
package com.miraria.jollyduels.fragments.rankings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miraria.jollyduels.R;

import java.util.ArrayList;

public class RankingAdapter extends ArrayAdapter<PlayerRankingInfo> {

    public RankingAdapter(Context context, ArrayList<PlayerRankingInfo> users) {
        super(context, R.layout.player_ranking_item, users);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.player_ranking_item, parent, false);

            // Rows are disabled so ranking entries behave as display only, not as selectable list
            // items.
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);

            viewHolder = new ViewHolder();
            viewHolder.playerNameTextView = (TextView) convertView.findViewById(R.id.player_info_playername_textview);
            viewHolder.playerGamesTextView = (TextView)convertView.findViewById(R.id.player_info_games_textview);
            viewHolder.playerWinsTextView = (TextView) convertView.findViewById(R.id.player_info_wins_textview);
            viewHolder.playerRatingTextView = (TextView) convertView.findViewById(R.id.player_info_rating_textview);
            viewHolder.playerPositionTextView = (TextView) convertView.findViewById(R.id.player_position);

            convertView.setTag(viewHolder);
        } else {
            // Every row is first built in the branch above, so a recycled row always carries its
            // holder as the tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlayerRankingInfo playerInfo = getItem(pos);

        viewHolder.playerNameTextView.setText(playerInfo.userName);
        viewHolder.playerGamesTextView.setText(playerInfo.userPlayedGames);
        // The stored percentage has no sign, so "%" is appended, e.g. "62" shows as "62%".
        viewHolder.playerWinsTextView.setText(playerInfo.userWinPercentage + "%");
        viewHolder.playerRatingTextView.setText(playerInfo.userRank);
        // The place is derived from the list index rather than stored: pos 0 shows "1", so the
        // shown place follows the order of the list.
        viewHolder.playerPositionTextView.setText("" + (pos + 1));

        return convertView;
    }

    /**
     * Keeps a row's text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView playerNameTextView;
        TextView playerGamesTextView;
        TextView playerWinsTextView;
        TextView playerRatingTextView;
        TextView playerPositionTextView;
    }
}
