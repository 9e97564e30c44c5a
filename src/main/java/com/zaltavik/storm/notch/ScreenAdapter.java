/*
 * Provides the default notch adapter and the factory that picks a subclass for the running device.
 * createScreenAdapter checks the SDK level first. From API 28 it switches the activity's window to
 * short-edge cutout mode and returns the platform-API adapter whatever the manufacturer is. Below
 * API 28 it matches the upper-cased manufacturer string against four vendor names in a fixed order
 * and otherwise falls back to this class. The base methods report no notch, a {0, 0} size and no
 * hidden notch, and subclasses override only what their device exposes.
 */
package com.zaltavik.storm.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ScreenAdapter {
    /**
     * Package-private so subclasses read the activity and log tag directly.
     */
    Activity activity;
    String logTag;

    public ScreenAdapter(Activity activity, String logTag) {
        this.activity = activity;
        this.logTag = logTag;
    }

    public boolean isNotchScreen() {
        return false;
    }

    public int[] getNotchSize() {
        // The array holds width at index 0 and height at index 1, the order subclasses use.
        return new int[]{0, 0};
    }

    public boolean isHideNotch() {
        return false;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufaturer() {
        return Build.MANUFACTURER;
    }

    public static int getAndroidSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static ScreenAdapter createScreenAdapter(Activity activity, String logTag) {
        ScreenAdapter screenAdapter;
        String manufacturer = getManufaturer().toUpperCase();
        if (getAndroidSdkInt() >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into the cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            screenAdapter = new ScreenAdapter_AndroidP(activity, logTag);
        } else if (manufacturer.contains("HUAWEI")) {
            screenAdapter = new ScreenAdapter_Huawei(activity, logTag);
        } else if (manufacturer.contains("XIAOMI")) {
            screenAdapter = new ScreenAdapter_Xiaomi(activity, logTag);
        } else if (manufacturer.contains("VIVO")) {
            screenAdapter = new ScreenAdapter_Vivo(activity, logTag);
        } else if (manufacturer.contains("OPPO")) {
            screenAdapter = new ScreenAdapter_Oppo(activity, logTag);
        } else {
            screenAdapter = new ScreenAdapter(activity, logTag);
        }
        return screenAdapter;
    }
}
