/*
 * Replaces Robolectric's onBackPressed for every Activity with a call into the real framework
 * method. The fragment back stack is then popped before the activity finishes, as on a device.
 */
package com.miraria.jollyduels;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's own shadow finishes the activity on back; Android first pops the fragment back stack. */
@Implements(Activity.class)
public class BackPressingShadowActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected void onBackPressed() {
        // @Direct runs the real method and bypasses this shadow, so the call does not recurse back
        // into it.
        reflector(ActivityReflector.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
