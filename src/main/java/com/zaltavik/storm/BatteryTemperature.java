/*
 * Listens for battery-changed broadcasts while enabled and forwards temperature, voltage, health
 * and status as a system.battery message. setEnable registers or unregisters this receiver with
 * the activity.
 */
package com.zaltavik.storm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import org.json.JSONObject;

public class BatteryTemperature extends BroadcastReceiver {
    private Activity activity;
    private boolean enabled = false;

    public BatteryTemperature(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
        // Repeated calls with the same value return early, so register and unregister stay paired;
        // unregistering a receiver that was never registered would throw.
        if(enable == enabled){
            return;
        }

        enabled = enable;

        if(enabled){
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            activity.registerReceiver(this, intentFilter);
        } else {
            activity.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject();
            // Temperature arrives in tenths of a degree Celsius and voltage in millivolts, so 315
            // becomes 31.5 and 4200 becomes 4.2. Missing extras give 0 for these two and -1 for
            // health and status.
            float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
            json.put("temperature", temperature);

            float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0f;
            json.put("voltage", voltage);

            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            json.put("health", health);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            json.put("status", status);

            Log.i("battery", json.toString(4));

            MagicGame.getInstance().sdkMessageCenter.sendMessageToUnity("system.battery", json);
        } catch (Exception e) {
            Log.e("battery", e.toString());
        }
    }
}
