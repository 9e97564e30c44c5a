/*
 * Queries a vendor utility class through reflection, so the code still runs on devices that lack
 * it. The class is loaded through the activity's class loader on every call, and its static
 * methods are invoked with a null receiver. A missing class or method is logged and leaves the
 * default result. isHideNotch instead reads a secure system setting.
 */
package com.zaltavik.storm.notch;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenAdapter_Huawei extends ScreenAdapter {
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    public ScreenAdapter_Huawei(Activity activity, String logTag) {
        super(activity, logTag);
    }

    @Override
    public boolean isNotchScreen() {
        boolean ret = false;
        try {
            Method get = this.activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil").getMethod("hasNotchInScreen");
            // The boxed Boolean is unboxed here; a null return throws and is caught below, leaving
            // false.
            ret = ((Boolean) get.invoke(null)).booleanValue();
            Log.e(this.logTag, "isNotchScreen Huawei:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(this.logTag, "isNotchScreen Huawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(this.logTag, "isNotchScreen Huawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(this.logTag, "isNotchScreen Huawei Exception: " + e.getMessage());
        } catch (Throwable th) {
            // errors are ignored, the result stays false
        }
        return ret;
    }

    @Override
    public int[] getNotchSize() {
        int[] ret = {0, 0};
        try {
            Method get = this.activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil").getMethod("getNotchSize");
            // The returned array replaces the {0, 0} default and is read as width at index 0 and
            // height at index 1.
            ret = (int[]) get.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(this.logTag, "getNotchSize Huawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(this.logTag, "getNotchSize Huawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(this.logTag, "getNotchSize Huawei Exception: " + e.getMessage());
        } catch (Throwable th) {
            // errors are ignored, the size stays as it is
        }
        Log.e(this.logTag, "getNotchSize Huawei width:" + ret[0] + ", height:" + ret[1]);
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        boolean ret = false;
        try {
            // The default 0 applies when the setting is absent, so only an explicit 1 counts as
            // hidden.
            if (Settings.Secure.getInt(this.activity.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 1) {
                ret = true;
            }
            Log.e(this.logTag, "isHideNotch Huawei:" + ret);
        } catch (Exception e) {
            Log.e(this.logTag, "isHideNotch Huawei Exception: " + e.getMessage());
        }
        return ret;
    }
}
