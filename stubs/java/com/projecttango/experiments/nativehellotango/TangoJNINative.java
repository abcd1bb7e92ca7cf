// Stand-in for the Tango sample's native bridge: there is no Tango service to bind, so the
// initialisation reports success (0) and does nothing else.
package com.projecttango.experiments.nativehellotango;

import android.app.Activity;

public class TangoJNINative {
    public static int initialize(Activity activity) {
        return 0;
    }
}
