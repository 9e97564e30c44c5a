/*
 * On every connectivity broadcast, asks the game's network tool for the current connection kind
 * and sends it to Unity as {"type": n} under "system.network"; the intent's own extras are not
 * read.
 */
package com.zaltavik.storm.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltavik.storm.MagicGame;

import org.json.JSONObject;

/**
 * Sends the game the connection kind each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MagicGame game = MagicGame.getInstance();
            JSONObject json = new JSONObject();
            json.put("type", game.networkTool.getNetworkType());

            game.sdkMessageCenter.sendMessageToUnity("system.network", json);
        } catch (Exception e) {
            Log.e("NetworkTool", e.toString());
        }
    }
}
