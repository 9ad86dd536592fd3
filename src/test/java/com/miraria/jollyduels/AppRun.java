package com.miraria.jollyduels;

import android.widget.ListView;
import android.widget.TextView;

import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;

import org.junit.Test;

import gameserver.GameServer;

/**
 * The app in its host, Robolectric, against the game server already listening on this machine
 * (started alone with mvn -q compile exec:java): mvn test -Dtest=AppRun. It registers a new
 * player and prints what the menu, the rankings and the store show.
 */
public class AppRun extends AppTestCase {

    @Override
    protected GameServer startServer() {
        return null;
    }

    @Test
    public void registerAndLookAround() throws Exception {
        String nickname = "player" + System.currentTimeMillis() % 100000;
        register(nickname);
        System.out.println("Registered " + nickname + ", energy " + ((TextView) view(R.id.energy_counter)).getText());

        click(R.id.rankings_button);
        ListView rankings = view(R.id.rankings_listView);
        waitFor("the rankings", () -> rankings.getAdapter().getCount() > 0);
        for (int position = 0; position < rankings.getAdapter().getCount(); position++) {
            TextView name = rankings.getAdapter().getView(position, null, rankings).findViewById(R.id.player_info_playername_textview);
            System.out.println("Rank " + (position + 1) + ": " + name.getText());
        }

        click(R.id.rankings_backbutton);
        waitFor("the coins", () -> PlayerInfo.sharedManager().money > 0);
        click(R.id.store_button);
        System.out.println("Store coins: " + ((TextView) view(R.id.store_money_textview)).getText());
    }
}
