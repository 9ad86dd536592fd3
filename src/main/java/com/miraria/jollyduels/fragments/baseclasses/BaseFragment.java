/*
 * Base class for the game's fragments. On attach it casts the host activity to FragmentsDelegate
 * and keeps it in a protected field for subclasses to call, and on detach it clears that field.
 * Each onResume calls the overridable visibility hook.
 */
package com.miraria.jollyduels.fragments.baseclasses;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

public abstract class BaseFragment extends Fragment {

    protected FragmentsDelegate fragmentsDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement FragmentsDelegate, or attaching fails with a
            // ClassCastException that names the activity.
            fragmentsDelegate = (FragmentsDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentsDelegate");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentBecomeVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentsDelegate = null;
    }

    public void onFragmentBecomeVisible() {
        Log.d("sik3", "Fragment " + this.getClass().getSimpleName() + " become visible");
    }
}
