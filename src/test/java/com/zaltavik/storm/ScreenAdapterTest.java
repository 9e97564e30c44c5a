/*
 * Checks which screen adapter the game picks at start, and that each vendor adapter reads its own
 * device setting each time it is asked rather than once at construction.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.zaltavik.storm.notch.ScreenAdapter;
import com.zaltavik.storm.notch.ScreenAdapter_AndroidP;
import com.zaltavik.storm.notch.ScreenAdapter_Huawei;
import com.zaltavik.storm.notch.ScreenAdapter_Oppo;
import com.zaltavik.storm.notch.ScreenAdapter_Xiaomi;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

public class ScreenAdapterTest extends GameTest {

    @Test
    public void androidPAdapterLetsTheWindowIntoTheCutout() {
        assertTrue(game.screenAdapter instanceof ScreenAdapter_AndroidP);
        // The window's cutout mode is expected at 1, the platform's short-edges value, which lets
        // content into the cutout area.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void vendorAdaptersReadTheirDeviceSettings() {
        // Adapters are built directly with the activity, so their checks run whichever one the
        // game picked.
        ScreenAdapter xiaomi = new ScreenAdapter_Xiaomi(activity, "test");
        assertFalse(xiaomi.isNotchScreen());
        // The property is set after construction, so a true answer shows it is read on each call.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(xiaomi.isNotchScreen());
        assertFalse(xiaomi.isHideNotch());
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertTrue(xiaomi.isHideNotch());

        ScreenAdapter huawei = new ScreenAdapter_Huawei(activity, "test");
        assertFalse(huawei.isHideNotch());
        // This hiding flag is read from secure settings, unlike the global setting above.
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        assertTrue(huawei.isHideNotch());

        ScreenAdapter oppo = new ScreenAdapter_Oppo(activity, "test");
        assertFalse(oppo.isNotchScreen());
        // Here the notch answer comes from a declared system feature instead of a property.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(oppo.isNotchScreen());
    }
}
