/*
 * Reads notch data from a system property, framework resources and a global setting, each with its
 * own fallback. isNotchScreen calls the hidden SystemProperties.get through reflection.
 * getNotchSize looks up two dimension resources in the android package. isHideNotch reads a global
 * setting. Any failure is logged and leaves false or {0, 0}.
 */
package com.zaltavik.storm.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenAdapter_Xiaomi extends ScreenAdapter {
    public ScreenAdapter_Xiaomi(Activity activity, String logTag) {
        super(activity, logTag);
    }

    @Override
    public boolean isNotchScreen() {
        boolean stat = false;
        try {
            Method get = this.activity.getClassLoader().loadClass("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, new Object[]{"ro.miui.notch"});
            if (value != null) {
                // The property value must equal "1" exactly; any other value, including "true",
                // gives false.
                stat = ((String) value).equals("1");
            }
            Log.e(this.logTag, "isNotchScreen Xiaomi:" + stat);
        } catch (ClassNotFoundException e) {
            Log.e(this.logTag, "error isNotchScreen Xiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(this.logTag, "error isNotchScreen Xiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(this.logTag, "error isNotchScreen Xiaomi Exception:" + e.getMessage());
        } catch (Throwable th) {
            // errors are ignored, the result stays as it is
        }
        return stat;
    }

    @Override
    public int[] getNotchSize() {
        int[] ret = {0, 0};
        try {
            int heightResourceId = this.activity.getResources().getIdentifier("notch_height", "dimen", "android");
            // getIdentifier returns 0 for a missing resource, so an absent dimension leaves its
            // entry at 0. Height and width are looked up independently, so one can be found
            // without the other.
            if (heightResourceId > 0) {
                ret[1] = this.activity.getResources().getDimensionPixelSize(heightResourceId);
            }
            int widthResourceId = this.activity.getResources().getIdentifier("notch_width", "dimen", "android");
            if (widthResourceId > 0) {
                ret[0] = this.activity.getResources().getDimensionPixelSize(widthResourceId);
            }
            Log.e(this.logTag, "getNotchSize Xiaomi width:" + ret[0] + ", height:" + ret[1]);
        } catch (Exception e) {
            Log.e(this.logTag, "error getNotchSize Xiaomi Exception:" + e.getMessage());
        }
        return ret;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isHideNotch() {
        boolean ret = false;
        try {
            // Settings.Global needs API 17, hence the annotation; a missing setting reads as 0,
            // meaning not hidden.
            if (Settings.Global.getInt(this.activity.getContentResolver(), "force_black", 0) == 1) {
                ret = true;
            }
            Log.e(this.logTag, "isHideNotch Xiaomi:" + ret);
        } catch (Exception e) {
            Log.e(this.logTag, "error isHideNotch Xiaomi Exception:" + e.getMessage());
        }
        return ret;
    }
}
