package com.zaltavik.storm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game's activity as the host does, so MagicGame is joined to it, and reads what the
 * plug-in sent the game from the Unity stand-in's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MagicGame game;

    @Before
    public void launch() {
        // setup runs create, start and resume, so MagicGame is joined and resumed as in the app.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The same instance serves every test; each launch joins it to the new activity.
        game = MagicGame.getInstance();
    }

    protected static void idle() {
        // Runs main-thread work already posted, such as dialogs and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Params of each message with this method that reached the given Unity method, in order. */
    protected static List<JSONObject> received(String unityMethod, String method) throws JSONException {
        // Matches the stub's line: object and method, a space, then the JSON.
        String prefix = "SDKMessageCenter." + unityMethod + " ";
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                JSONObject json = new JSONObject(item.msg.substring(prefix.length()));
                // Messages of other methods are skipped.
                if (json.getString("method").equals(method)) {
                    found.add(json.getJSONObject("params"));
                }
            }
        }
        return found;
    }

    protected static List<JSONObject> sent(String method) throws JSONException {
        return received("ReceiveMessageFromLocal", method);
    }
}
