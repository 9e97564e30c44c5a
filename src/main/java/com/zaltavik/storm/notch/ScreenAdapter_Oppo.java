/*
 * Reports a notch when the package manager lists a vendor-defined system feature; size and hidden
 * state keep the base defaults of {0, 0} and false.
 */
package com.zaltavik.storm.notch;

import android.app.Activity;
import android.util.Log;

public class ScreenAdapter_Oppo extends ScreenAdapter {
    public ScreenAdapter_Oppo(Activity activity, String logTag) {
        super(activity, logTag);
    }

    @Override
    public boolean isNotchScreen() {
        boolean ret = false;
        try {
            ret = this.activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            Log.e(this.logTag, "isNotchScreen Oppo:" + ret);
        } catch (Exception e) {
            Log.e(this.logTag, "isNotchScreen Oppo Exception: " + e.getMessage());
        }
        return ret;
    }
}
