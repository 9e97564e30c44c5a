/*
 * Holds the app's single bridge object between the Unity activity and native helpers. init stores
 * the activity and builds the helpers, starting with the asset manager, and the asset methods,
 * message forwarding and APK install depend on that. fini clears the activity and asset manager
 * again, so after it asset reads return null or false and Unity messages are dropped. Messages
 * from Unity are posted to the UI thread and handed to SDKMessageCenter, and permission results go
 * back to Unity through it. onResume and onPaused keep a running flag that TemperatureMonitor
 * checks before registering its sensor.
 */
package com.zaltavik.storm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zaltavik.storm.Network.NetworkTool;
import com.zaltavik.storm.notch.ScreenAdapter;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MagicGame {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MagicGame instance = null;
    private boolean running;

    public final String logTag = "MagicGame";
    public Activity activity;
    public SDKMessageCenter sdkMessageCenter;
    public ScreenAdapter screenAdapter;
    public DeviceTool deviceTool;
    public NetworkTool networkTool;
    public AudioTool audioTool;
    /**
     * Null before init and after fini; readAssetsBinary and extractFile return null or false while
     * it is null.
     */
    protected AssetManager assetManager;

    public static MagicGame getInstance () {

        if (instance == null) {
            instance = new MagicGame();
        }
        return instance;
    }

    public MagicGame () {

        running = false;
    }

    public void init (Activity activity) {

        Log.i(logTag, "init");
        this.activity = activity;

        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; either
        // way the helpers assigned before the failure stay set and the rest stay null.
        try {
            onInit();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        } catch (NoClassDefFoundError e) {
            Log.e(logTag, e.toString());
        }

        // Only checks the activity type; a mismatch is logged as a warning
        try {
            UnityPlayerActivity unityActivity = (UnityPlayerActivity)activity;
        } catch (Exception e) {
            Log.w(logTag, "activity is not an UnityPlayerActivity");
        }
    }

    void onInit () {

        // Assigned first so asset reads work even if a later helper fails to construct.
        assetManager = activity.getResources().getAssets();
        sdkMessageCenter = SDKMessageCenter.getInstance();
        screenAdapter = ScreenAdapter.createScreenAdapter(activity, "MagicGame");
        deviceTool = new DeviceTool(activity);
        networkTool = new NetworkTool(activity);
        batteryTemperature = new BatteryTemperature(activity);
        audioTool = new AudioTool(activity);
    }

    public void fini () {

        assetManager = null;
        activity = null;

        if (batteryTemperature != null) {
            batteryTemperature.setEnable(false);
        }

        Log.i(logTag, "fini");
    }

    public boolean isRunning () {

        return running;
    }

    public String readAssetsText (String fileName) {

        // Decodes the whole asset as UTF-8; returns null when the asset cannot be read or decoding
        // throws.
        byte[] bytes = readAssetsBinary(fileName);
        if (bytes == null) {
            return null;
        }

        try {
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return null;
    }

    public byte[] readAssetsBinary (String fileName) {

        if (assetManager == null) {
            return null;
        }

        try {
            InputStream f = assetManager.open(fileName);
            if (f == null) {
                Log.e(logTag, "Failed open file: " + fileName);
                return null;
            }

            byte[] bytes = null;
            try {
                // Sizes the array from available() and fills it with one read call; a failure here
                // yields null, yet the stream is still closed below.
                int fileSize = f.available();
                bytes = new byte[fileSize];
                f.read(bytes);
            } catch (Exception e) {
                Log.e(logTag, e.toString());
                bytes = null;
            }
            f.close();
            return bytes;

        } catch (Exception e) {
            // Open failures, such as a missing asset, also end here and give null.
            Log.e(logTag, e.toString());
        }
        return null;
    }

    public boolean extractFile (String srcFile, String dstFile) {

        if (assetManager == null) {
            return false;
        }

        boolean success = false;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = assetManager.open(srcFile);
            if (input == null) {
                Log.e(logTag, "Failed open file: " + srcFile);
                return false;
            }
            output = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            int len = input.read(buffer);
            while (len > 0) {
                output.write(buffer, 0, len);
                len = input.read(buffer);
            }
            // Reached only when the whole copy finished without an exception.
            success = true;
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }

        // Both streams are closed on every path after the try; a close failure is logged but does
        // not change the result.
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        }

        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        }

        return success;
    }

    public FileExtractor createFileExtractor (String srcFile, String dstFile) {

        // Passes the current assetManager, which is null if called before init or after fini.
        return new FileExtractor(assetManager, srcFile, dstFile);
    }

    public void onReceiveMessageFromUnity (final String message) {

        // No activity means init has not run or fini has run, so the message is dropped.
        if (activity == null) {
            return;
        }

        Log.i(logTag, "receive message from unity: " + message);

        Runnable run = new Runnable() {
            @Override
            public void run() {
                MagicGame.this.sdkMessageCenter.onReceiveMessageFromUnity(message);
            }
        };

        // Listeners registered with SDKMessageCenter therefore run on the UI thread, not on the
        // caller's thread.
        activity.runOnUiThread(run);
    }

    public void InstallApk(String filePath) {
        File file =  new File(filePath);
        // Does nothing when the file is missing.
        if(file.exists()) {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N the file is shared as a content Uri through FileProvider with a
            // granted read permission, and the authority string must match a provider declared by
            // the app; older versions use a plain file Uri.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(activity, "com.zaltavik.stormisland.fileprovider", file);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.setDataAndType(contentUri, "application/vnd.android.package-archive");
            }
            else {
                in.setDataAndType( Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            activity.startActivity(in);

        }
    }

    public void onRequestPermissionsResult(int code, String[] permissions, int[] requestResults) {
        if (permissions == null  ||  requestResults == null) {
            return;
        }

        // Each permission is reported to Unity as its own system.permission message;
        // requestResults must be at least as long as permissions, since both are indexed by the
        // same i.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            // Any value other than PERMISSION_GRANTED reports false; for code 7, CAMERA and a
            // granted result the params are code 7, result true and permission CAMERA.
            boolean result = (requestResults[i] == PackageManager.PERMISSION_GRANTED);
            // A failure to build or send one message is logged and the loop goes on with the next
            // permission.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", code);
                jsonObject.put("result", result);
                jsonObject.put("permission", permission);

                sdkMessageCenter.sendMessageToUnity("system.permission", jsonObject);
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        }
    }

    //////////////////////////////////////
    //  Temperature
    //
    private BatteryTemperature batteryTemperature;

    public void enableTemperatureMonitor(boolean enable) {
        // Forwards the request to the battery temperature helper created in onInit.
        batteryTemperature.setEnable(enable);
    }

    //////////////////////////////////////
    //  Unity Life Cycle
    //
    public void onResume() {
        // running starts false and follows the Unity life cycle; TemperatureMonitor registers its
        // sensor only while it is true.
        running = true;
    }

    public void onPaused() {
        running = false;
    }
}
