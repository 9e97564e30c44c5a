/*
 * Reports the device's connectivity and SIM state through the activity's system services. The
 * constructor prepares a receiver and a filter for the connectivity-change broadcast.
 * startNetworkObserver registers that pair on the activity and stopNetworkObserver unregisters it,
 * so the two calls are meant to be paired. getNetworkType sorts the active network into one of the
 * integer codes. getNetOperator first asks hasSim and then maps the SIM operator code to a label
 * string.
 */
package com.zaltavik.storm.Network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class NetworkTool {
    /**
     * Return codes of getNetworkType, shared by every instance.
     */
    public static int Unknown = -1;
    public static int No_Connect = 0;
    public static int Wifi = 1;
    public static int Mobile = 2;
    private Activity activity;
    private IntentFilter intentFilter;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Only builds the filter and receiver; nothing is received until startNetworkObserver
     * registers them on the given activity.
     */
    public NetworkTool(Activity activity) {
        this.activity = activity;
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.networkStateReceiver = new NetworkStateReceiver();
    }

    public void startNetworkObserver() {
        this.activity.registerReceiver(this.networkStateReceiver, this.intentFilter);
    }

    public void stopNetworkObserver() {
        // Unregistering a receiver that is not currently registered makes the platform throw
        // IllegalArgumentException, so this must follow a matching startNetworkObserver.
        this.activity.unregisterReceiver(this.networkStateReceiver);
    }

    public int getNetworkType() {
        int net = Unknown;
        // The connectivity service is looked up on each call rather than kept in a field.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network and a network that is not connected both give No_Connect. Unknown
        // is returned only for a connected network whose type is neither TYPE_WIFI nor
        // TYPE_MOBILE.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Log.i("NetworkTool", "no network!");
            net = No_Connect;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.i("NetworkTool", "Wifi network!");
            net = Wifi;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            Log.i("NetworkTool", "Mobile network!");
            net = Mobile;
        }
        return net;
    }

    public String getNetOperator() {
        String netOperator;
        String noSim = "\u65e0sim\u5361";
        // Without a SIM, as hasSim judges it, the operator code is never read and the no-SIM label
        // is returned.
        if (!hasSim()) {
            return noSim;
        }
        // getSimOperator gives the SIM's MCC and MNC as one digit string. For example "46001"
        // selects the second label, and any code not listed falls to the last branch.
        String operator = ((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null) {
            netOperator = "\u65e0sim\u5361";
        } else if (operator.equals("46000") || operator.equals("46002")) {
            netOperator = "\u4e2d\u56fd\u79fb\u52a8";
        } else if (operator.equals("46001")) {
            netOperator = "\u4e2d\u56fd\u8054\u901a";
        } else if (operator.equals("46003")) {
            netOperator = "\u4e2d\u56fd\u7535\u4fe1";
        } else {
            netOperator = "\u5176\u4ed6";
        }
        return netOperator;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public boolean hasSim() {
        boolean isHasSim;
        TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // From API 29 the SIM state must be SIM_STATE_READY. Earlier versions treat any non-empty
        // operator code as a present SIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isHasSim = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } else {
            isHasSim = !TextUtils.isEmpty(telephonyManager.getSimOperator());
        }
        return isHasSim;
    }
}
