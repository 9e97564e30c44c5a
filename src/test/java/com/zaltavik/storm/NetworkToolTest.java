/*
 * Checks that the network observer reports each connectivity change only until stopped, that the
 * connection kind follows the active network's type and connection state, and that the operator
 * name comes from the SIM state and operator code.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zaltavik.storm.Network.NetworkTool;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

public class NetworkToolTest extends GameTest {

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Builds a network of the given type, marked connected or disconnected in both its state and
     * its detailed state.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Sends the platform's connectivity broadcast and runs the main looper so a registered
     * receiver gets it before the checks.
     */
    private void changeConnectivity() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void observerSendsEachChangeUntilStopped() throws Exception {
        NetworkTool tool = game.networkTool;
        tool.startNetworkObserver();
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        changeConnectivity();
        // No active network at all must be reported as No_Connect.
        connectivity().setActiveNetworkInfo(null);
        changeConnectivity();

        tool.stopNetworkObserver();
        // This broadcast comes after stopping, so it must add nothing: two messages, not three.
        changeConnectivity();
        List<JSONObject> sent = sent("system.network");
        assertEquals(2, sent.size());
        assertEquals(NetworkTool.Wifi, sent.get(0).getInt("type"));
        assertEquals(NetworkTool.No_Connect, sent.get(1).getInt("type"));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(NetworkTool.Mobile, game.networkTool.getNetworkType());
        // A Wi-Fi network that isn't connected still counts as no connection.
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(NetworkTool.No_Connect, game.networkTool.getNetworkType());
    }

    @Test
    public void operatorIsNamedFromTheSim() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimOperator("46000");
        // With the SIM absent, one fixed name is expected whatever operator code is set.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("\u65e0sim\u5361", game.networkTool.getNetOperator());

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // Each operator code is paired with the name it must give once the SIM is ready; the code
        // doubles as the assertion's failure message.
        String[][] names = {
                {"46000", "\u4e2d\u56fd\u79fb\u52a8"},
                {"46001", "\u4e2d\u56fd\u8054\u901a"},
                {"46003", "\u4e2d\u56fd\u7535\u4fe1"},
                {"31026", "\u5176\u4ed6"}};
        for (String[] name : names) {
            telephony.setSimOperator(name[0]);
            assertEquals(name[0], name[1], game.networkTool.getNetOperator());
        }
    }
}
