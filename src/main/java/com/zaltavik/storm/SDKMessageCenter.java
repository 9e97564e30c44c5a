/*
 * Carries JSON messages between Unity and native code. Incoming text is parsed into a method name
 * and a params object, and the listener subscribed under that name is run with those params.
 * Outgoing calls wrap a method and params the same way and pass the text to the Unity object
 * SDKMessageCenter, through either ReceiveMessageFromLocal or ReceiveMessageFromLocalEx. One
 * shared instance is created on the first getInstance call.
 */
package com.zaltavik.storm;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMessageCenter {

    private static SDKMessageCenter instance = null;

    public static SDKMessageCenter getInstance () {

        if (instance == null) {
            instance = new SDKMessageCenter();
        }
        return instance;
    }

    public final String logTag = "SDKMessageCenter";
    public final String unityObjectName = "SDKMessageCenter";
    public final String unityMethodName = "ReceiveMessageFromLocal";
    public final String unityExMethodName = "ReceiveMessageFromLocalEx";

    private boolean logVerbose = false;
    /**
     * Maps a method name to its single handler; subscribing a name again replaces the earlier
     * handler.
     */
    private HashMap<String, ISDKMethod> listeners;

    public SDKMessageCenter () {

        listeners = new HashMap<>();
    }

    public void subscribe (String method, ISDKMethod listener) {

        listeners.put(method, listener);
    }

    public void unsubscribe (String method) {

        listeners.remove(method);
    }

    public void onReceiveMessageFromUnity (String msg) {

        if (logVerbose) {
            Log.d(logTag, "receiveMessageFromUnity " + msg);
        }

        String method;
        JSONObject params;
        try {
            JSONObject json = new JSONObject(msg);
            // A missing method yields the empty string and a missing or non-object params yields
            // null, so handlers must accept null params; {"method":"foo","params":{"a":1}} runs
            // the foo handler with {"a":1}.
            method = json.optString("method");
            params = json.optJSONObject("params");
        } catch (JSONException e) {
            // Text that is not a JSON object is logged and dropped without dispatch.
            Log.e(logTag, e.toString());
            return;
        }

        dispatchMessage(method, params);
    }

    public void sendMessageToUnity (String method, JSONObject params) {

        String msg = null;
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            json.put("params", params);
            msg = json.toString();
        } catch (JSONException e) {
            Log.e(logTag, e.toString());
            return;
        }

        if (logVerbose) {
            Log.d(logTag, "sendMessageToUnity " + msg);
        }
        UnityPlayer.UnitySendMessage(unityObjectName, unityMethodName, msg);
    }

    public void sendMessageToUnityEx (String method, JSONObject params) {

        String msg = null;
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            json.put("params", params);
            msg = json.toString();
        } catch (JSONException e) {
            Log.e(logTag, e.toString());
            return;
        }

        if (logVerbose) {
            Log.d(logTag, "sendMessageToUnityEx " + msg);
        }
        UnityPlayer.UnitySendMessage(unityObjectName, unityExMethodName, msg);
    }

    protected void dispatchMessage (String method, JSONObject params) {

        // A name with no subscriber is logged as unhandled and nothing runs.
        final ISDKMethod m = listeners.get(method);
        if (m == null) {
            Log.e(logTag, "unhandled message from unity:" + method);
            return;
        }

        try {
            // Handler exceptions are caught and logged so they do not escape into the UI-thread
            // runnable that MagicGame posts.
            m.run(params);
        } catch (Exception e) {
            Log.e(logTag, "failed run method: " + method + " " + e.toString());
        }
    }
}
