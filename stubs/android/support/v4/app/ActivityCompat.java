// Stand-in for the Android support library's ActivityCompat, which no registry here serves with
// these members: each call hands on to the activity's own method.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; the library also serves older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
