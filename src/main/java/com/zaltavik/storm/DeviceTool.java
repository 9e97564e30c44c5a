/*
 * Gathers device facts: model and SDK level, process and system memory, process CPU share, disk
 * space and runtime permissions. It also shows a message box and saves an image to external
 * storage. Memory and CPU can be read on demand, or enableMonitor starts a background thread that
 * samples them every monitorInterval ms into volatile fields; while monitoring is on, the getters
 * return those cached samples instead of querying. CPU share is the difference between two
 * readings of process and total CPU time, so it depends on baselines kept between calls. Message
 * box clicks come back asynchronously as system.messageBox messages keyed by the returned id.
 */
package com.zaltavik.storm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class DeviceTool
{
    private static final String logTag = "DeviceTool";
    /**
     * Converts a byte count to mebibytes: 2147483648 bytes becomes 2048.
     */
    private static final double MB_SCALE			= (1.0d / (1024.0d * 1024.0d));

    private Activity activity;
    private ActivityManager activityManager;
    /**
     * Volatile because the monitor thread reads it in its loop while other threads toggle it.
     */
    private volatile boolean monitorEnabled = false;
    private int monitorInterval = 1000;
    /**
     * Cached samples written by the monitor thread. They stay -1 until its first sample, so the
     * getters can return -1 just after monitoring is turned on.
     */
    private volatile float currentProcessMemory = -1.0f;
    private volatile float currentProcessCPU = -1.0f;
    private volatile float freeMemorySize = -1.0f;
    private volatile float totalMemorySize = -1.0f;
    /**
     * Baseline CPU times from the previous reading. Both start at 0, so the first reading compares
     * the process's whole CPU time with all CPU time since boot.
     */
    private double pCpuLast = 0.0;
    private double aCpuLast = 0.0;
    /**
     * Cached at construction; together with the device SDK, it decides which permission API is
     * used.
     */
    private int targetSdkVersion;
    /**
     * Incremented for each message box so each dialog's result can be matched to its call; the
     * first id is 1.
     */
    private int messageBoxId = 0;

    public DeviceTool(Activity activity)
    {
        this.activity = activity;
        activityManager = (ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        this.targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
    }

    // Static method
    public static String getModel()
    {
        return Build.MODEL;
    }

	public static String getManufaturer()
    {
        return Build.MANUFACTURER;
    }

    public static int getAndroidSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public int getTargetSdkVersion() { return this.targetSdkVersion; }

    // System
    public void enableMonitor(boolean enable)
    {
        // A call with the current state does nothing, so enabling twice does not start a second
        // thread.
        if (enable == monitorEnabled)
            return;

        monitorEnabled = enable;

        // Disabling starts nothing; the running loop sees the cleared flag and exits after its
        // current sleep.
        if (enable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    monitorThreadLoop();
                }
            });
            thread.start();
        }
    }

    // Samples memory and CPU usage every monitorInterval ms while monitoring is enabled
    void monitorThreadLoop()
    {
        int pid = Process.myPid();
        int[] pidList = new int[1];
        pidList[0] = pid;

        // monitorEnabled is written by another thread; being volatile, a disable is seen here.
        while (monitorEnabled)
        {
            try
            {
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pidList);
                // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes.
                currentProcessMemory = memoryInfos[0].getTotalPss() / 1024.0f;

                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);

                freeMemorySize = (float) (memoryInfo.availMem * MB_SCALE);
                totalMemorySize = (float) (memoryInfo.totalMem * MB_SCALE);

                // While monitoring is on, getCurrentUsedCPU returns this cached value instead of
                // reading again, so the baselines advance once per interval.
                currentProcessCPU = getCurrentProcessCPU();
            }catch (Exception e){
                Log.e(logTag, logTag + " Monitor Exception: " + e.toString());
            }

            try{
                Thread.sleep(monitorInterval);
            }catch (Exception e){
                Log.e(logTag, e.toString());
                break;
            }
        }
    }

    // Memory
    public float getCurrentUsedMemory()
    {
        // While monitoring is on, this returns the last sample rather than querying.
        if(monitorEnabled)
            return currentProcessMemory;

        float usedMemorySize = 0;
        try
        {
            int pid = Process.myPid();

            int[] pidList = new int[1];
            pidList[0] = pid;

            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pidList);
            usedMemorySize = memoryInfos[0].getTotalPss() / 1024.0f;
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " GetCurrentUsedMemory Exception: " + e.getMessage());
        }
        // Failure returns 0 here, not the -1 that the free and total memory getters return.
        return usedMemorySize;
    }

    public float getFreeMemorySize()
    {
        if(monitorEnabled)
            return freeMemorySize;

        float memorySize;
        try
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            memorySize =(float) (memoryInfo.availMem * MB_SCALE);
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " GetAvailableMemory Exception: " + e.getMessage());
            return -1.0f;
        }

        return memorySize;
    }

    public float getTotalMemorySize()
    {
        if(monitorEnabled)
            return totalMemorySize;

        float memorySize;
        try
        {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            memorySize = (float) (memoryInfo.totalMem * MB_SCALE);
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " GetTotalMemory Exception: " + e.getMessage());
            return -1.0f;
        }

        return memorySize;
    }

    // CPU
    public float getCurrentUsedCPU()
    {
        if(monitorEnabled)
            return currentProcessCPU;

        return getCurrentProcessCPU();
    }

	// Percentage of total CPU time used by this process since the previous call
	private float getCurrentProcessCPU() 
	{
		double ret = 0.0;
        try
        {
            int pid = Process.myPid();

            double pCpu = getCurCpuTime(pid);
            double aCpu = getTotalCpuTime();

            // Worked example: process time grows by 100 ticks while total time grows by 2000,
            // giving 100 * 100 / 2000 = 5 percent. A total delta that is not positive, such as
            // when a read fails and returns 0, yields 0.
            if(aCpu - aCpuLast > 0.0) {
                ret = 100.0 * (pCpu - pCpuLast) / (aCpu - aCpuLast);
            }

            // The baselines update on every call, so the result covers only the span since the
            // previous call.
            pCpuLast = pCpu;
            aCpuLast = aCpu;
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " getCurrentUsedCPU Exception: " + e.getMessage());
        }
		return (float) ret;
	}

    public double getCurCpuTime(int pid)
    {
        double cpu = 0.0;
        try
        {
            String cpuPath = "/proc/" + pid + "/stat";

            BufferedReader reader = new BufferedReader(new FileReader(cpuPath), 8192);
            String cpuInfo = reader.readLine();
            reader.close();
            String[] cpus = cpuInfo.split(" ");

            // Fields 13 and 14 of /proc/<pid>/stat are the process's user and system CPU time in
            // clock ticks; any read or parse failure leaves 0.
            cpu = Double.parseDouble(cpus[13]) + Double.parseDouble(cpus[14]);
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " getCurCpuTime Exception: " + e.getMessage());
        }
        return cpu;
    }

    public double getTotalCpuTime()
    {
        double cpu = 0.0;
        try
        {
            String cpuPath = "/proc/stat";

            BufferedReader reader = new BufferedReader(new FileReader(cpuPath), 8192);
            String cpuInfo = reader.readLine();
            reader.close();
            // The first line is the aggregate cpu line, and its label is followed by two spaces,
            // so split gives the label and an empty string before the counters.
            String[] cpus = cpuInfo.split(" ");

            // Index 2 is the first counter; summing every counter gives total CPU ticks in the
            // same unit as the per-process time.
            for (int i = 2; i < cpus.length; i++) {
                cpu += Double.parseDouble(cpus[i]);
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, logTag + " getTotalCpuTime Exception: " + e.getMessage());
        }
        return cpu;
    }

    // IO
    public float getPathTotalDiskSize(String path)
    {
        double totalSpace;
        try
        {
            StatFs statFs = new StatFs(path);
            // Block size times block count gives bytes, computed in doubles because the product
            // can exceed int range. For example, 4096-byte blocks times 2000000 blocks is
            // 8192000000 bytes, or 7812.5 MB.
            double blockSize = statFs.getBlockSize();
            double totalBlocks = statFs.getBlockCount();

            totalSpace = blockSize * totalBlocks;
        }
        catch (Exception e)
        {
            Log.e(logTag, e.toString());
            return -1.0f;
        }

        return (float)(totalSpace * MB_SCALE);
    }

    public float getPathFreeDiskSize(String path)
    {
        double availableSpace;
        try
        {
            StatFs fs = new StatFs(path);
            double blockSize = fs.getBlockSize();
            // Counts only the blocks that are free and available to applications, not the raw free
            // count.
            double availableBlocks = fs.getAvailableBlocks();

            availableSpace = blockSize *availableBlocks;
        }
        catch (Exception e)
        {
            Log.e(logTag, e.toString());
            return -1.0f;
        }
        return (float)(availableSpace * MB_SCALE);
    }

    public float getTotalDiskSize()
    {
        // The internal figures use the data partition; the external ones below use primary
        // external storage.
        String path = Environment.getDataDirectory().getAbsolutePath();
        return getPathTotalDiskSize(path);
    }

    public float getFreeDiskSize()
    {
        String path = Environment.getDataDirectory().getAbsolutePath();

        return getPathFreeDiskSize(path);
    }

    public float getTotalExternalDiskSize()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        return getPathTotalDiskSize(path);
    }

    public float getFreeExternalDiskSize()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        return getPathFreeDiskSize(path);
    }

    // Permission
    public boolean hasPermission(String permission) {
        // getPermissionStatus gives GRANTED or DENIED; ERROR is never returned.
        return getPermissionStatus(permission) == PermissionStatus.GRANTED;
    }

    public int getPermissionStatus(String permission) {
        int ret = PermissionStatus.ERROR;
        // Framework runtime permissions are used only when both the device and the app's target
        // SDK are at least M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.targetSdkVersion >= Build.VERSION_CODES.M) {
            int status = this.activity.checkSelfPermission(permission);
            if (status == PackageManager.PERMISSION_GRANTED)
                ret = PermissionStatus.GRANTED;
            else
                ret = PermissionStatus.DENIED;
        } else {
            // Otherwise PermissionChecker is used; any result that is not granted, including an
            // app-op denial, becomes DENIED.
            int status = PermissionChecker.checkSelfPermission(this.activity, permission);
            if (status == PermissionChecker.PERMISSION_GRANTED)
                ret = PermissionStatus.GRANTED;
            else
                ret = PermissionStatus.DENIED;
        }
        return ret;
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.targetSdkVersion >= Build.VERSION_CODES.M) {
            return this.activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);
        }
    }

    public void requestPermission(int requestCode, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.targetSdkVersion >= Build.VERSION_CODES.M) {
            this.activity.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this.activity, new String[]{permission}, requestCode);
        }
    }

    // Message Box
    public int showMessageBox(final String title, final String message, final String ok, final String cancel)
    {
        // The id is returned before the dialog is shown on the UI thread, so callers match the
        // later result by this id.
        final int id = ++messageBoxId;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(DeviceTool.this.activity);
                dlg.setTitle(title);
                dlg.setMessage(message);

                // A null or empty label leaves out that button. With neither button, closing the
                // dialog sends no result.
                if (ok != null && !ok.isEmpty())
                    dlg.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // i is the button constant, BUTTON_POSITIVE (-1) for ok or
                            // BUTTON_NEGATIVE (-2) for cancel, and it is sent as ret.
                            _dispatchMessageBoxResult(id, i);
                        }
                    });

                if (cancel != null && !cancel.isEmpty())
                    dlg.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            _dispatchMessageBoxResult(id, i);
                        }
                    });

                dlg.show();
            }
        });

        return id;
    }

    private void _dispatchMessageBoxResult(int id, int ret) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("ret", ret);

            MagicGame.getInstance().sdkMessageCenter.sendMessageToUnityEx("system.messageBox", json);
        }
        catch (Exception e)
        {
            Log.e(logTag, e.toString());
        }
    }

    public int saveImage(byte[] bytes, String fileName, String folderName) {
        // The image goes into a folder directly inside primary external storage.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName);

        if (dir.exists() ) {
            // File.delete removes a directory only when it is empty. If the directory stays, mkdir
            // returns false and the file is written into the existing folder.
            dir.delete();
        }

        dir.mkdir();

        File file = new File(dir, fileName);

        // Returns 1 when the file is written and the scan broadcast is sent, and 2 when any step
        // throws.
        int ret = 1;

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            } finally {
                fos.close();
            }

            // The media-scanner broadcast makes the new file visible to apps that read the media
            // store.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.activity.sendBroadcast(intent);

        } catch (Exception e) {
            Log.e(logTag, e.toString());
            ret = 2;
        }

        return ret;
    }

}
