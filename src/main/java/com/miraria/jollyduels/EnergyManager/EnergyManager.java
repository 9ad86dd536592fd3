/*
 * Tracks a regenerating energy count in shared preferences through two stored values: the last
 * saved energy and the moment all energy will be restored. The single lazily created instance
 * needs initManager before any other call, because that call sets up the preferences, the editor
 * and the date format. useEnergy spends one unit and moves the full-restore moment one refill
 * period later. getCurrentEnergy works out the count from how far away that moment is, and resets
 * to full once it has passed.
 */
package com.miraria.jollyduels.EnergyManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.miraria.baseclasses.Constants;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EnergyManager {

    private static EnergyManager instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    private WeakReference<Context> context;
    /**
     * Stores times only to the second, so milliseconds are dropped on each save and parse.
     */
    private SimpleDateFormat simpleDateFormat;


    private EnergyManager() {
        // Exists only to defeat instantiation.
    }

    public static EnergyManager sharedEnergyManager() {
        if (instance == null) {
            instance = new EnergyManager();
        }
        return instance;
    }

    /**
     * The first-start flag guards the defaults, so later calls keep the saved energy and restore
     * time.
     */
    public void initManager(Context mContext) {
        context = new WeakReference<>(mContext);

        this.prefs = this.context.get().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.editor = mContext.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        simpleDateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");

        Boolean isFirstGameStart = this.prefs.getBoolean(Constants.IS_FIRST_GAME_START, true);
        if (isFirstGameStart) { //set 5 energy
            editor.putBoolean(Constants.IS_FIRST_GAME_START, false);

            editor.putInt(Constants.LAST_SAVED_ENERGY, Constants.DEFAULT_ENERGY);

            String timeForRestoreAllEnergy = simpleDateFormat.format(new Date());
            editor.putString(Constants.TIME_FOR_RESTORE_ALL_ENERGY, timeForRestoreAllEnergy);

            editor.commit();
        }
    }

    /**
     * Each call stores one less than the saved energy, whatever that value is.
     */
    public void useEnergy() {
        int lastSavedEnergy = prefs.getInt(Constants.LAST_SAVED_ENERGY, 0);
        editor.putInt(Constants.LAST_SAVED_ENERGY, lastSavedEnergy - 1);

        String timeForRestoreAllEnergy = prefs.getString(Constants.TIME_FOR_RESTORE_ALL_ENERGY, null);
        Date timeForRestoreAll = null;
        try {
            timeForRestoreAll = simpleDateFormat.parse(timeForRestoreAllEnergy);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // At full energy the stored restore time is stale, so the countdown starts from now.
        // Otherwise the pending time is extended, adding one refill period for each spent unit.
        if (lastSavedEnergy == Constants.DEFAULT_ENERGY) {
            //we are in max energy
            timeForRestoreAll = new Date();
        }
        timeForRestoreAll = addMinutesToDate((int) Constants.MINUTES_NEEDED_TO_REFILL_ONE_LIFE, timeForRestoreAll);
        timeForRestoreAllEnergy = simpleDateFormat.format(timeForRestoreAll);
        editor.putString(Constants.TIME_FOR_RESTORE_ALL_ENERGY, timeForRestoreAllEnergy);
        editor.commit();

        int currentEnergy = lastSavedEnergy - 1;
        Log.d("sik3", "CurrentEnergy: " + currentEnergy + " -just used ");
    }

    /**
     * Below the maximum, only the restore time decides the result; the saved energy is read just
     * to detect the full state.
     */
    public int getCurrentEnergy() {
        int lastSavedEnergy = prefs.getInt(Constants.LAST_SAVED_ENERGY, 0);
        int currentEnergy = 0;
        if (lastSavedEnergy == Constants.DEFAULT_ENERGY) {
            //we are in max energy
            currentEnergy = lastSavedEnergy;
        } else {
            String timeForRestoreAllEnergy = prefs.getString(Constants.TIME_FOR_RESTORE_ALL_ENERGY, null);
            Date timeForRestoreAll = null;
            try {
                timeForRestoreAll = simpleDateFormat.parse(timeForRestoreAllEnergy);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long timeSpanBetweenMomentForReffilAndNow = getDateDiff(new Date(), timeForRestoreAll, TimeUnit.MINUTES);
            Log.d("sik3", "Minutes to full refill: " + timeSpanBetweenMomentForReffilAndNow);
            // Zero or fewer minutes means the restore moment has passed, so full energy is written
            // back and the restore time is set to now.
            if (timeSpanBetweenMomentForReffilAndNow <= 0) {
                //we have full energy
                editor.putInt(Constants.LAST_SAVED_ENERGY, Constants.DEFAULT_ENERGY);
                String timeForRestore = simpleDateFormat.format(new Date());
                editor.putString(Constants.TIME_FOR_RESTORE_ALL_ENERGY, timeForRestore);
                editor.commit();
                currentEnergy = Constants.DEFAULT_ENERGY;
            }else {
                // Missing units are truncated by the cast. For example, with a default of 5 and 30
                // minutes per unit, 50 minutes left gives 1.67, cast to 1, so energy is 5 - 1 - 1
                // = 3. The extra minus one counts the unit that is still refilling.
                float eneryToFullRefill = (float) timeSpanBetweenMomentForReffilAndNow/Constants.MINUTES_NEEDED_TO_REFILL_ONE_LIFE;
                currentEnergy = ((Constants.DEFAULT_ENERGY-(int)eneryToFullRefill)-1);
            }

        }

        Log.d("sik3", "CurrentEnergy: " + currentEnergy);

        return currentEnergy;

    }

    /**
     * Returns date2 minus date1, so the result is positive when date2 is later. The conversion
     * truncates, so under a minute left gives 0.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Adds the minutes to the epoch milliseconds and returns a new Date.
     */
    private static Date addMinutesToDate(int minutes, Date beforeTime){
        final long ONE_MINUTE_IN_MILLIS=60000;//millisecs

        long curTimeInMs=beforeTime.getTime();
        return new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
    }
}
