/*
 * Detects and measures the notch with the platform DisplayCutout API, which createScreenAdapter
 * chooses from API 28. Both methods read the cutout from the decor view's root window insets.
 * Before the view is attached those insets are null, the resulting exception is caught, and the
 * methods fall back to false and {0, 0}. isNotchScreen only checks that bounding rectangles exist,
 * while getNotchSize uses the safe insets and the current orientation.
 */
package com.zaltavik.storm.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

public class ScreenAdapter_AndroidP extends ScreenAdapter {
    public ScreenAdapter_AndroidP(Activity activity, String logTag) {
        super(activity, logTag);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public boolean isNotchScreen() {
        boolean ret = false;
        try {
            WindowInsets windowInsets = this.activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> rects = displayCutout.getBoundingRects();
                // Any bounding rectangle counts, whichever edge the cutout sits on.
                if (rects != null && rects.size() > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.e(this.logTag, "isNotchScreen AndroidP Exception: " + e.getMessage());
        } catch (Throwable th) {
            Log.e(this.logTag, "isNotchScreen AndroidP:" + ret);
            return ret;
        }
        Log.e(this.logTag, "isNotchScreen AndroidP:" + ret);
        return ret;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public int[] getNotchSize() {
        // Only index 1, the height, is ever filled here.
        int[] ret = {0, 0};
        try {
            DisplayCutout displayCutout = this.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                int top = displayCutout.getSafeInsetTop();
                int bottom = displayCutout.getSafeInsetBottom();
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                // Orientation is read at call time, so the result can change after a rotation.
                Configuration configuration = this.activity.getResources().getConfiguration();
                // Portrait uses the larger of the top and bottom insets; otherwise the larger of
                // left and right is used. The width always stays 0, so top 80 and bottom 0 in
                // portrait give {0, 80}.
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ret[1] = Math.max(top, bottom);
                } else {
                    ret[1] = Math.max(left, right);
                }
                Log.e(this.logTag, "getNotchSize AndroidP top:" + top + ", bottom:" + bottom + ", left:" + left + ", right:" + right + ", orientation:" + configuration.orientation);
            }
        } catch (Exception e) {
            Log.e(this.logTag, "getNotchSize AndroidP Exception: " + e.getMessage());
        }
        // Logged even when no cutout was found or an exception was caught, in which case both
        // values are 0.
        Log.e(this.logTag, "getNotchSize AndroidP width:" + ret[0] + ", height:" + ret[1]);
        return ret;
    }
}
