// Stand-in for the Tango sample's version check: reads the installed Tango Core package's version
// from the package manager; no Tango device exists here.
package com.projecttango.experiments.nativehellotango;

import android.app.Activity;
import android.content.pm.PackageManager;

public class HelloTangoActivity {
    public static final String TANGO_CORE_PACKAGE = "com.projecttango.tango";

    public static boolean CheckTangoCoreVersion(int minVersion, Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(TANGO_CORE_PACKAGE, 0).versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
