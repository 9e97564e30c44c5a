/*
 * Checks that battery broadcasts reach the game as "system.battery" messages only while its
 * temperature monitor is on and the activity lives. It also checks that the ambient temperature
 * sensor is listened to only while the monitor is enabled and the activity is running.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class TemperatureTest extends GameTest {

    /**
     * Broadcasts a battery change with fixed readings and runs the main looper so registered
     * receivers get it.
     */
    private static void sendBattery() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
    }

    @Test
    public void batteryIsSentWhileTheMonitorIsOn() throws Exception {
        game.enableTemperatureMonitor(true);
        // Enabling twice must not register twice: one broadcast gives one message.
        game.enableTemperatureMonitor(true);
        sendBattery();
        List<JSONObject> sent = sent("system.battery");
        assertEquals(1, sent.size());
        // The temperature extra is in tenths of a degree and voltage in millivolts, so 315 becomes
        // 31.5 and 3800 becomes 3.8.
        assertEquals(31.5, sent.get(0).getDouble("temperature"), 0.001);
        assertEquals(3.8, sent.get(0).getDouble("voltage"), 0.001);
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, sent.get(0).getInt("health"));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, sent.get(0).getInt("status"));

        game.enableTemperatureMonitor(false);
        // While disabled, this broadcast sends nothing.
        sendBattery();
        game.enableTemperatureMonitor(true);
        // Destroying the activity must stop battery messages even though the monitor was switched
        // back on.
        controller.pause().stop().destroy();
        sendBattery();
        // Only the first broadcast ever produced a message.
        assertEquals(1, sent("system.battery").size());
    }

    @Test
    public void ambientTemperatureIsLoggedWhileEnabledAndRunning() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        shadow.addSensor(sensor);

        TemperatureMonitor monitor = new TemperatureMonitor(activity);
        monitor.enableTemperatureMonitor(true);
        assertTrue(shadow.hasListener(monitor, sensor));
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{21.5f}).build());
        // The value is logged under the "sensor" tag, as the second line logged there.
        assertEquals("value change: 21.5", ShadowLog.getLogsForTag("sensor").get(1).msg);

        monitor.enableTemperatureMonitor(false);
        assertFalse(shadow.hasListener(monitor));

        controller.pause();
        // While paused, enabling marks the monitor enabled but leaves the sensor without a
        // listener.
        monitor.enableTemperatureMonitor(true);
        assertTrue(monitor.isEnabled());
        assertFalse(shadow.hasListener(monitor));
    }
}
