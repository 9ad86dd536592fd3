/*
 * Hosts the libGDX match view in a full-screen Android activity, with a background layer stacked
 * over the game view until the game asks for it to be hidden. The activity is the game's delegate.
 * The game calls back into it to check and spend energy, to hide the loading layer and to leave
 * for the menu, and each of these changes or ends this screen. The activity also takes the shared
 * communication manager's log output while it runs. Any pause, including the one that follows a
 * confirmed back press, sends a return-to-lobby request and finishes the activity.
 */
package com.miraria.jollyduels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.miraria.baseclasses.LibGDXDelegate;
import com.miraria.baseclasses.LogDelegate;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.miraria.matchthreegame.MyGdxGame;

import java.lang.ref.WeakReference;

public class AndroidLauncher extends AndroidApplication implements LibGDXDelegate, LogDelegate {
	private MyGdxGame game;
	private Handler handler = new Handler();
	private RelativeLayout loadingImage;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes Java networking in this process prefer IPv4 addresses; it is set before the game
		// object is created.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		game = new MyGdxGame(this);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		RelativeLayout layout = new RelativeLayout(this);

		// Window features must be requested before setContentView further down, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		View gameView = initializeForView(game, config);
		layout.addView(gameView);

		// Added to the layout after the game view, so it draws on top and hides the game until
		// hideLoadingImage runs.
		loadingImage = new RelativeLayout(this);
		loadingImage.setBackgroundResource(R.drawable.starsbackground);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.addView(loadingImage, params);
		setContentView(layout);

		sharedPref = getSharedPreferences("appData", MODE_PRIVATE);

		// A weak reference lets this activity be collected after it finishes, even though the
		// manager outlives it.
		CommunicationManager.sharedManager().setLogDelegate(new WeakReference<LogDelegate>(this));

		Log.d("sik3", "Android launcher created");
	}

	@Override
	public void Log(String message) {
		Log.d("sik3", message);
	}

	@Override
	public void showMainMenu() {
		Log.d("sik3", "Show main menu");
		// Finishing returns to MainActivity, which started this screen.
		finish();
	}

	//While in a game room, the back button asks for confirmation before leaving the game
	@Override
	public void onBackPressed() {
		backButtonHandler();
	}

	public void backButtonHandler()
	{
		// Outside a game room nothing happens and super is not called, so the back key is ignored.
		if (CommunicationManager.sharedManager().isInGameRoom) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					AndroidLauncher.this);

			alertDialog.setTitle("Leave the game ?");
			alertDialog.setMessage("Are you sure ? You will lose the game if you quit.");
			alertDialog.setIcon(R.drawable.ic_launcher);

			alertDialog.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CommunicationManager.sharedManager().isInGameRoom = false;
							finish();
						}
					});

			alertDialog.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Every pause runs this path, not only a finishing one, so leaving the app mid-match ends
		// the match screen; isFinishing only changes the log text.
		game.onPause();
		if (isFinishing()) {
			Log.d("sik3", "Return to lobby request send");
		} else {
			Log.d("sik3", "isFinishing = false !");
		}

		CommunicationManager.sharedManager().stopPingTimer();
		CommunicationManager.sharedManager().sendReturnToLobbyRequest();
		finish();
	}

	@Override
	public void hideLoadingImage() {
		// The handler was created with the activity on the main thread, so the view change runs on
		// the UI thread even when the game calls this from its own thread; it happens 500 ms
		// later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingImage.setVisibility(View.GONE);
				Log.d("sik3", "Loading image hidden");
			}
		}, 500);
	}

	@Override
	public boolean haveEnoughLifes()
	{
		// The unlimited flag short-circuits the check; otherwise energy 0 gives false and energy 1
		// gives true.
		return sharedPref.getBoolean("isUnlimitedEnergy",false) || EnergyManager.sharedEnergyManager().getCurrentEnergy() > 0;
	}

	@Override
	public void useLife()
	{
		// Spends nothing while the unlimited flag is set, which matches haveEnoughLifes.
		if (!sharedPref.getBoolean("isUnlimitedEnergy",false)) {
			EnergyManager.sharedEnergyManager().useEnergy();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("sik3", "android launcher destroyed !");
		super.onDestroy();
	}
}
