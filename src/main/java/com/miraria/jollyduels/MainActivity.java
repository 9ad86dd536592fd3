/*
 * Runs the main menu, placing feature screens as fragments in one container and tracking them in
 * its own list so that back presses and server replies reach the top screen. On creation it
 * prepares energy, loads or seeds the heroes model kept as JSON in the "appData" preferences, and
 * registers itself with the communication manager for logs and command dispatch. It also schedules
 * a repeating notification alarm, prepares music and connects once a password is stored. Quick
 * play checks and spends energy, then starts AndroidLauncher. Registration blocks the back key
 * until savePassword stores the server's password and pops the form.
 */
package com.miraria.jollyduels;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.miraria.baseclasses.AndroidModuleSFXDispatcher;
import com.miraria.baseclasses.Constants;
import com.miraria.baseclasses.LogDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.jollyduels.Notifications.AlarmNotificationReceiver;
import com.miraria.jollyduels.biling.GooglePayment;
import com.miraria.jollyduels.fragments.baseclasses.BaseFragment;
import com.miraria.jollyduels.fragments.baseclasses.FragmentsDelegate;
import com.miraria.jollyduels.fragments.friendsgame.FriendsGameFragment;
import com.miraria.jollyduels.fragments.mainmenu.MainMenuFragment;
import com.miraria.jollyduels.fragments.managefriends.ManageFriendsFragment;
import com.miraria.jollyduels.fragments.rankings.PlayerRankingInfo;
import com.miraria.jollyduels.fragments.rankings.RankingsFragment;
import com.miraria.jollyduels.fragments.registration.RegistrationFragment;
import com.miraria.jollyduels.fragments.searchfriends.SearchFriendsFragment;
import com.miraria.jollyduels.fragments.settings.SettingsFragment;
import com.miraria.jollyduels.fragments.store.ShopItem;
import com.miraria.jollyduels.fragments.store.StoreFragment;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements FragmentsDelegate, LogDelegate, AndroidModuleSFXDispatcher {
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Mirrors the fragments pushed by the menu buttons, with the last entry as the visible screen;
	 * the registration fragment is never added, so it never shifts this list.
	 */
	private ArrayList<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();

	private GooglePayment googlePaymentHelper;
	/**
	 * True from showRegistrationFragment until savePassword; while set, onBackPressed swallows the
	 * back key.
	 */
	private boolean isRegistering;
	private MediaPlayer mediaPlayer;
	private MediaPlayer startGameSound;
	/**
	 * 86400000 ms is 24 hours: the first notification fires one day after launch, and initAlarm
	 * doubles this to repeat every 48 hours.
	 */
	private static final long INITIAL_ALARM_DELAY = 86400000L;
	private AlarmManager mAlarmManager;
	private Intent mNotificationReceiverIntent;
	private PendingIntent mNotificationReceiverPendingIntent;
	/**
	 * JSON keys of each hero object, used both when seeding the stored model and when parsing it
	 * back.
	 */
	public static final String IS_OWNED = "isOwned";
	public static final String IS_CHOSEN = "isChosen";
	public static final String PRODUCES = "produces";
	public static final String ATTACK = "attack";
	public static final String TYPE = "type";
	public static final String PRICE = "price";
	public static final String NAME = "name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googlePaymentHelper = new GooglePayment(this);
		setContentView(R.layout.main);

		MainMenuFragment menuFragment = new MainMenuFragment();
		fragmentStack.add(menuFragment);
		getFragmentManager().beginTransaction().add(R.id.fragment_container, menuFragment).commit();

		// Initialized before any quick play press can query or spend energy.
		EnergyManager.sharedEnergyManager().initManager(this);

		initHeroesModel();

		CommunicationManager.sharedManager().setLogDelegate(new WeakReference<LogDelegate>(this));
		CommunicationManager.sharedManager().androidModuleSFXDispatcher = new WeakReference<AndroidModuleSFXDispatcher>(this);
		SharedPreferences appData = getSharedPreferences("appData", MODE_PRIVATE);
		// Saved server addresses win; the constants' defaults apply when nothing has been stored
		// yet.
		CommunicationManager.sharedManager().setServerAddresses(appData.getString(Constants.STEFAN_IP_KEY, Constants.INITIAL_STEFAN_IP_ADDRESS),
				appData.getString(Constants.PETAR_IP_KEY, Constants.INITIAL_PETAR_IP_ADDRESS));

		initAlarm();

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, FLURRY_KEY);

		// MediaPlayer.create returns a prepared player. It starts in onResume, pauses in
		// onPause and is released in onDestroy.
		mediaPlayer = MediaPlayer.create(this, R.raw.loop_bg_music);
		mediaPlayer.setLooping(true);

		startGameSound = MediaPlayer.create(this, R.raw.searching_sound);

		// Connects only when a non-empty password is saved, so a first launch waits for
		// registration.
		if (!getSharedPreferences("appData", MODE_PRIVATE).getString(Constants.PASSWORD_KEY, "").equals("")) {
			CommunicationManager.sharedManager().connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.start();

		// The game screen takes the log over while it runs, so it is handed back here.
		CommunicationManager.sharedManager().setLogDelegate(new WeakReference<LogDelegate>(this));
		CommunicationManager.sharedManager().startPingTimer();
	}

	private void initHeroesModel() {
		SharedPreferences sharedPref = getSharedPreferences("appData", MODE_PRIVATE);
		try {
			// A missing or empty string means the model was never stored. It is seeded first, and
			// both paths then parse the same stored JSON. Any failure is only logged, which leaves
			// HeroInfo.currentHeroesModel unchanged.
			if (sharedPref.getString("jsonHeroesModel", "").equals("")){
				Log("Initial creation of heroes model");
				createInitialHeroesInfoModel();
			}

			Log("Load current heroes model");
			ArrayList<HeroInfo> currentHeroesModel = getCurrentHeroesInfoModel(new JSONArray(sharedPref.getString("jsonHeroesModel","")));
			HeroInfo.currentHeroesModel = currentHeroesModel;
		} catch (Exception e) {
			Log("Problem loading heroes model " + e.getMessage());
		}
	}

	private void createInitialHeroesInfoModel() throws JSONException {
		ArrayList<JSONObject> initialHeroInfo = getInitialHeroInfo();
		SharedPreferences sharedPref = getSharedPreferences("appData", MODE_PRIVATE);
		// ArrayList.toString joins each JSONObject's JSON text as "[{...}, {...}]", which is valid
		// JSON array text that initHeroesModel parses with JSONArray.
		String str = initialHeroInfo.toString();

		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putString("jsonHeroesModel", str);
		// commit writes to disk synchronously before returning.
		prefEditor.commit();
	}

	private ArrayList<JSONObject> getInitialHeroInfo() throws JSONException {
		final String[] heroNames = {"Sam", "Lu", "Popy", "Flash", "Funny Bunny", "Captain Sword", "Kevin", "Shee", "Black Tom", "Super F", "Dream", "Sponge Bolt", "Sugar Pig", "Skippy", "Jolly"};

		ArrayList<JSONObject> initialHeroInfo = new ArrayList<>();
		// i runs from 1 to 15 and is both the hero type and a 1-based index into heroNames. For
		// example, i = 2 gives type 2, "Lu", owned but not chosen. Only hero 1 is chosen, only
		// heroes 1 and 2 start owned, and all get produces 2, attack -1 and price 200.
		for (int i=1; i <= 15; i++) {
			JSONObject heroInfo = new JSONObject();

			heroInfo.put(IS_OWNED, i == 1 || i == 2);
			heroInfo.put(IS_CHOSEN, i == 1);
			heroInfo.put(PRODUCES, 2);
			heroInfo.put(ATTACK, -1);
			heroInfo.put(TYPE, i);
			heroInfo.put(PRICE, 200);
			heroInfo.put(NAME, heroNames[i-1]);

			initialHeroInfo.add(heroInfo);
		}

		return initialHeroInfo;
	}

	private ArrayList<HeroInfo> getCurrentHeroesInfoModel(JSONArray heroesModel) throws JSONException
	{
		ArrayList<HeroInfo> currentHeroesInfoModel = new ArrayList<>();
		// Array order is kept. A missing or mistyped key in any hero throws JSONException and
		// aborts the whole load.
		for (int i=0; i < heroesModel.length(); i++) {
			JSONObject heroesModelJSON = heroesModel.getJSONObject(i);

			HeroInfo heroInfoModel = createHeroInfo(heroesModelJSON);

			currentHeroesInfoModel.add(heroInfoModel);
		}

		return currentHeroesInfoModel;
	}

	private HeroInfo createHeroInfo(JSONObject info) throws JSONException {
		return new HeroInfo(info.getBoolean(IS_OWNED),
				info.getBoolean(IS_CHOSEN),
				info.getInt(PRODUCES),
				info.getInt(ATTACK),
				info.getInt(TYPE),
				info.getInt(PRICE),
				info.getString(NAME));
	}

	private void initAlarm() {
		mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		mNotificationReceiverIntent = new Intent(MainActivity.this, AlarmNotificationReceiver.class);
		// The same intent, request code 0 and no flags resolve to the same PendingIntent on each
		// launch, so setRepeating replaces the earlier alarm and the 24-hour countdown restarts
		// every time onCreate runs.
		mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(
				MainActivity.this, 0, mNotificationReceiverIntent, 0);

		// ELAPSED_REALTIME alarms do not wake the device; a notification due during sleep is
		// delivered when the device next wakes.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + INITIAL_ALARM_DELAY,
				INITIAL_ALARM_DELAY * 2, mNotificationReceiverPendingIntent);
	}

	@Override
	public void updatePurchases() {
		googlePaymentHelper.updatePurchases();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing flow answers through this activity's result.
		if (googlePaymentHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Installed in attachBaseContext so classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void didPressPlayButton() {
		this.didPressQuickPlayButton();
	}

	@Override
	public void didPressQuickPlayButton() {
		SharedPreferences sharedPref = getSharedPreferences("appData", MODE_PRIVATE);

		// With no unlimited flag and energy at 0 or below, the press is only logged and the user
		// sees nothing. Otherwise one energy is spent here, before the match screen starts.
		if (!sharedPref.getBoolean("isUnlimitedEnergy",false) && EnergyManager.sharedEnergyManager().getCurrentEnergy() <= 0) {
			Log("Not enough energy");
			return;
		}
		if (!sharedPref.getBoolean("isUnlimitedEnergy",false)) {
			EnergyManager.sharedEnergyManager().useEnergy();
		}

		startGameSound.start();

		Map<String, String> params = new HashMap<String, String>();
		// Sends an empty user name when none is saved.
		params.put("User",getUsername());
		FlurryAgent.logEvent("Start Game", params);

		Intent intent = new Intent(MainActivity.this, AndroidLauncher.class);
		Log("Start android launcher");
		startActivity(intent);
	}

	@Override
	public void didPressFriendsGameButton() {
		// Each menu button pushes its new fragment onto both the fragment back stack and
		// fragmentStack, keeping the two in step. Fragments are added rather than replaced, so
		// earlier screens stay underneath, and pressing a button twice pushes two copies.
		FriendsGameFragment friendsGameFragment = new FriendsGameFragment();
		fragmentStack.add(friendsGameFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, friendsGameFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void didPressRankingsButton() {
		RankingsFragment rankingsFragment = new RankingsFragment();
		fragmentStack.add(rankingsFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, rankingsFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void didPressSearchFriendsButton() {
		SearchFriendsFragment searchFriendsFragment = new SearchFriendsFragment();
		fragmentStack.add(searchFriendsFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, searchFriendsFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void didPressStoreButton() {
		StoreFragment storeFragment = new StoreFragment();
		fragmentStack.add(storeFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, storeFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void didPressInvitationsButton() {

	}

	@Override
	public void didPressSettingsButton() {
		SettingsFragment settingsFragment = new SettingsFragment();
		fragmentStack.add(settingsFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, settingsFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void Log(String message) {
		Log.d("sik3",message);
	}

	@Override
	public void didPressManageFriendsButton() {
		ManageFriendsFragment manageFriendsFragment = new ManageFriendsFragment();
		fragmentStack.add(manageFriendsFragment);

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, manageFriendsFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void showRegistrationFragment() {
		// Kept out of fragmentStack so that popping it in savePassword leaves that list unchanged.
		RegistrationFragment registrationFragment = new RegistrationFragment();
		isRegistering = true;

		getFragmentManager().beginTransaction().add(R.id.fragment_container, registrationFragment).addToBackStack(null).commit();
	}

	@Override
	public void buyProductAtPosition(int position) {
		Log.d("sik3", "buy store item: " + position);

		// position indexes ShopItem.values directly, so a position outside the array throws.
		googlePaymentHelper.purchase(ShopItem.values[position].getSku());
	}


	@Override
	public void onBackPressed() {
		// Otherwise super pops the fragment back stack, or finishes the activity when it is empty.
		// The list then drops its top entry and tells the newly exposed screen it is visible. With
		// only the menu left, the list keeps its one entry while the activity finishes.
		if (!isRegistering) {
			super.onBackPressed();

			if (fragmentStack.size() > 1) {
				fragmentStack.remove(fragmentStack.size()-1);

				fragmentStack.get(fragmentStack.size()-1).onFragmentBecomeVisible();
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Stopped here and restarted in onResume, so pings run only while this screen is in front;
		// AndroidLauncher also stops them during a match.
		CommunicationManager.sharedManager().stopPingTimer();
		super.onPause();
		mediaPlayer.pause();
	}

	@Override
	protected void onDestroy()
	{
		// Both players were created in onCreate and are released together here.
		super.onDestroy();
		googlePaymentHelper.onDestroy();
		mediaPlayer.release();
		startGameSound.release();
	}

	@Override
	public void dispatch(SFSObject info, String cmd) {
		// fragmentStack is never empty, because onCreate seeds it with the menu and onBackPressed
		// keeps at least one entry, so the top lookup cannot fail. Other commands, or these while
		// their screen is not on top, are dropped.
		if (cmd.equals(Constants.CMD_GET_RANKING_LISTS) && fragmentStack.get(fragmentStack.size() - 1) instanceof RankingsFragment) {
			SFSArray sfsWorldRankingList = (SFSArray)info.getSFSArray(Constants.WORLD_RANKING_LIST);
			ArrayList<PlayerRankingInfo> playerRankingInfo = getRankingListFromSFSArray(sfsWorldRankingList);

			((RankingsFragment) fragmentStack.get(fragmentStack.size()-1)).populateRankingList(playerRankingInfo);
		} else if (cmd.equals(Constants.CMD_GET_STORE_INFO) && fragmentStack.get(fragmentStack.size() - 1) instanceof StoreFragment) {
			((StoreFragment) fragmentStack.get(fragmentStack.size()-1)).showStoreInfo();
		}
	}

	/**
	 * Works in two passes: it first casts every entry to SFSObject, then reads four UTF strings
	 * from each entry into a PlayerRankingInfo, keeping server order. An empty array gives an
	 * empty list.
	 */
	private ArrayList<PlayerRankingInfo> getRankingListFromSFSArray(SFSArray sfsRankingList)
	{
		ArrayList<SFSObject> sfsRankingInfoList = new ArrayList<>();
		for (int i=0; i < sfsRankingList.size(); i++) {
			sfsRankingInfoList.add((SFSObject) sfsRankingList.getSFSObject(i));
		}

		ArrayList<PlayerRankingInfo> playerInfoList = new ArrayList<>();
		for (int i=0; i < sfsRankingInfoList.size(); i++) {
			SFSObject sfsPlayerInfo = sfsRankingInfoList.get(i);

			PlayerRankingInfo playerInfo = new PlayerRankingInfo(sfsPlayerInfo.getUtfString(Constants.NAME), sfsPlayerInfo.getUtfString(Constants.RANK), sfsPlayerInfo.getUtfString(Constants.WIN_PERCENTAGE), sfsPlayerInfo.getUtfString(Constants.PLAYED_GAMES));
			playerInfoList.add(playerInfo);
		}

		return playerInfoList;
	}

	@Override
	public String getUsername()
	{
		// Returns "" when no name is saved; the password lookup below uses the same empty default,
		// which onCreate relies on.
		return getSharedPreferences("appData", MODE_PRIVATE).getString(Constants.USERNAME_KEY,"");
	}

	@Override
	public String getPassword()
	{
		return getSharedPreferences("appData", MODE_PRIVATE).getString(Constants.PASSWORD_KEY,"");
	}

	@Override
	public void savePassword(String passwordFromServer) {
		SharedPreferences sharedPref = getSharedPreferences("appData", MODE_PRIVATE);

		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putString(Constants.PASSWORD_KEY,passwordFromServer);
		prefEditor.commit();

		// Registration ends here, clearing the back-key block and popping the registration form
		// off the fragment back stack.
		isRegistering = false;

		getFragmentManager().popBackStack();
	}
}
