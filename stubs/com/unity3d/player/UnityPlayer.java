// Stand-in for Unity's UnityPlayer: Unity, the engine that loads this plug-in, can't be had here,
// so each message to the game is written as one log line instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + " " + message);
    }
}
