// Stand-in for the Android support library's PermissionChecker, which no registry here serves:
// answers from the context's own permission check.
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    public static int checkSelfPermission(Context context, String permission) {
        // Skips the library's app-op check.
        return context.checkSelfPermission(permission);
    }
}
