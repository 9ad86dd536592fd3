/*
 * Checks EnergyManager's counting: five units at the first start, one fewer per game, and one back
 * for each half hour. The count is derived from a stored moment of full refill. fullAgainIn
 * rewrites that moment in the "preferencesName" store to stand for passing time, instead of
 * waiting.
 */
package com.miraria.jollyduels;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.miraria.jollyduels.EnergyManager.EnergyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EnergyManagerTest {

    /** Moves the stored moment of a full refill, as if time had passed. */
    private static void fullAgainIn(int minutes) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferencesName", Context.MODE_PRIVATE);
        // One second is taken off, so the stored moment, kept with second precision, lies just
        // under the exact number of minutes ahead. The pattern has no zone, so the moment is
        // written and read in the default time zone.
        String moment = new SimpleDateFormat("dd-M-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L - 1000));
        prefs.edit().putString("timeForRestore", moment).commit();
    }

    @Test
    public void fiveAtFirstStartOneLessPerGameOneBackEachHalfHour() throws Exception {
        com.miraria.testsupport.TestSupport.resetSingletons();
        EnergyManager energy = EnergyManager.sharedEnergyManager();
        energy.initManager(RuntimeEnvironment.getApplication());
        assertEquals(5, energy.getCurrentEnergy());

        for (int spent = 1; spent <= 5; spent++) {
            energy.useEnergy();
            assertEquals(5 - spent, energy.getCurrentEnergy());
        }
        // Every game spent moved the full refill 30 minutes further: 150 minutes away now.
        fullAgainIn(120);
        // 120 minutes to full means 4 half hours still missing, so 5 - 4 = 1.
        assertEquals(1, energy.getCurrentEnergy());
        fullAgainIn(30);
        // 30 minutes to full means one unit missing, so 4 remain.
        assertEquals(4, energy.getCurrentEnergy());
        fullAgainIn(0);
        assertEquals(5, energy.getCurrentEnergy());

        // A second start keeps what the first one stored.
        energy.useEnergy();
        // Initialising again reads the stored refill moment rather than resetting to 5, so the
        // unit just spent stays spent.
        energy.initManager(RuntimeEnvironment.getApplication());
        assertEquals(4, energy.getCurrentEnergy());
    }
}
