/*
 * Detects a notch by calling a static feature-query method on a vendor class through reflection,
 * passing a feature id. Size and hidden state keep the base defaults. Reflection failures are
 * logged and leave the result false.
 */
package com.zaltavik.storm.notch;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenAdapter_Vivo extends ScreenAdapter {
    private static final int NOTCH_IN_SCREEN_VIVO = 32;

    public ScreenAdapter_Vivo(Activity activity, String logTag) {
        super(activity, logTag);
    }

    @Override
    public boolean isNotchScreen() {
        boolean ret = false;
        try {
            // Integer.TYPE selects the overload that takes a primitive int; Method.invoke unboxes
            // the Integer argument.
            Method get = this.activity.getClassLoader().loadClass("android.util.FtFeature").getMethod("isFeatureSupport", Integer.TYPE);
            // Passes NOTCH_IN_SCREEN_VIVO to FtFeature.isFeatureSupport through reflection. The
            // result's text is compared with "TRUE" regardless of case.
            Object value = get.invoke(null, new Object[]{NOTCH_IN_SCREEN_VIVO});
            Log.e(this.logTag, "NOTCH_IN_SCREEN_VIVO:" + value.toString());
            if (value != null) {
                // Comparing the upper-cased text accepts either a Boolean result or a string such
                // as "true".
                ret = value.toString().toUpperCase().equals("TRUE");
            }
            Log.e(this.logTag, "isNotchScreen Vivo:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(this.logTag, "isNotchScreen Vivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(this.logTag, "isNotchScreen Vivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(this.logTag, "isNotchScreen Vivo Exception: " + e.getMessage());
        } catch (Throwable th) {
            // errors are ignored, the result stays as it is
        }
        return ret;
    }
}
