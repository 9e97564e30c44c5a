/*
 * Watches the ambient temperature sensor and logs each reading and accuracy change. enabled
 * records what was requested and registered records whether the listener is attached. Enabling
 * attaches it only while MagicGame reports running, and disabling detaches it. On a device without
 * the sensor registered stays false. parseAllScensors separately logs a description of every
 * sensor on the device.
 */
package com.zaltavik.storm;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class TemperatureMonitor implements SensorEventListener {
    /**
     * Used as the log tag for the missing-sensor error and the sensor listing.
     */
    public String eventName = "sensor.temperature";

    private Activity activity;

    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean enabled = false;
    private boolean registered = false;

    public TemperatureMonitor(Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without this sensor; register then does nothing.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        if (sensor == null) {
            Log.e(eventName, "sensor doesn't exist: " + Sensor.STRING_TYPE_AMBIENT_TEMPERATURE);
        }
    }

    public void parseAllScensors() {

        StringBuilder sb = new StringBuilder();
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : list) {
            String type;
            // getStringType exists only from API 20, so older versions print the numeric type
            // twice.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                type = s.getType() + " " + s.getStringType();
                if (s.getStringType().toUpperCase().indexOf("TEMP") > 0) {
                }
            }
            else {
                type = s.getType() + " " + s.getType();
            }
            // Four labelled lines per sensor, for type, name, version and vendor, then a blank
            // line.
            sb.append(String.format("\t类型:%s\n", type));
            sb.append(String.format("\t设备名称:%s\n", s.getName()));
            sb.append(String.format("\t设备版本:%s\n", s.getVersion()));
            sb.append(String.format("\t供应商:%s\n", s.getVendor()));
            sb.append("\n");
        }
        Log.i(eventName, "all scenesors: " + sb.toString());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enableTemperatureMonitor (boolean enable) {

        // Requesting the current state again changes nothing.
        if (enable == enabled) {
            return;
        }
        Log.i("sensor", "temperature monitor enabled: " + enable);

        enabled = enable;
        if (enabled) {
            // While the game is not running only the flag changes, and the listener stays detached
            // until register is called.
            if (MagicGame.getInstance().isRunning()) {
                register();
            }
        }
        else {
            unregister();
        }
    }

    public void register() {
        // Guards against attaching the same listener twice.
        if (registered)
            return;

        if (sensor != null) {
            registered = true;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (!registered)
            return;

        registered = false;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For this sensor values[0] is the ambient temperature in degrees Celsius.
        Log.i("sensor", "value change: " + event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i("sensor", "accuracy change: " + accuracy);
    }
}
