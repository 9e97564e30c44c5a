/*
 * Checks the device tool's memory, CPU, disk, dialog and image-saving calls against values set
 * through Robolectric. Memory readings must stay at their last sample while monitoring is on and
 * be read live once it is off.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

@Config(shadows = DeviceToolTest.ProcessMemoryShadow.class)
public class DeviceToolTest extends GameTest {
    /**
     * Bytes in one megabyte, 1048576, used to turn the test's megabyte figures into the byte
     * counts ActivityManager reports.
     */
    private static final long MB = 1024 * 1024;

    /** Robolectric's ActivityManager gives no process memory; this one gives a set PSS. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        /**
         * Set by each test before the tool asks for process memory; 300 * 1024 KB is what the tool
         * must report as 300 MB.
         */
        static int totalPssKb;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only otherPss is filled in, and the test expects exactly 300 MB, so the other PSS
            // fields add nothing.
            info.otherPss = totalPssKb;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * Replaces the system memory figures the activity manager returns, given here in megabytes.
     */
    private void setMemory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availMb * MB;
        info.totalMem = totalMb * MB;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void memoryAndCpuAreMeasuredOrSampled() throws Exception {
        DeviceTool tool = game.deviceTool;
        // Makes the pid Robolectric reports equal the JVM's real pid, read from the /proc/self
        // link, so per-process readings under /proc find an entry.
        ShadowProcess.setPid(Integer.parseInt(new File("/proc/self").getCanonicalFile().getName()));
        ProcessMemoryShadow.totalPssKb = 300 * 1024;
        setMemory(512, 2048);
        assertEquals(300.0f, tool.getCurrentUsedMemory(), 0.001f);
        assertEquals(512.0f, tool.getFreeMemorySize(), 0.001f);
        assertEquals(2048.0f, tool.getTotalMemorySize(), 0.001f);
        // Both CPU times are only required to be positive, as their exact values depend on the
        // host.
        assertTrue(tool.getTotalCpuTime() > 0);
        assertTrue(tool.getCurCpuTime(Process.myPid()) > 0);

        tool.enableMonitor(true);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds while the used memory still reads negative, so the checks below
        // see a sample the monitor has taken.
        while (tool.getCurrentUsedMemory() < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The system figures change, yet the readings below must still give the earlier 300, 512
        // and 2048, which shows they come from the monitor's stored sample.
        setMemory(256, 1024);
        assertEquals(300.0f, tool.getCurrentUsedMemory(), 0.001f);
        assertEquals(512.0f, tool.getFreeMemorySize(), 0.001f);
        assertEquals(2048.0f, tool.getTotalMemorySize(), 0.001f);

        tool.enableMonitor(false);
        // With monitoring off the new free figure of 256 MB is read directly.
        assertEquals(256.0f, tool.getFreeMemorySize(), 0.001f);
    }

    @Test
    public void diskSizesAreReadForDataAndExternalStorage() {
        // Robolectric's StatFs has blocks of 4 KB, so 256 blocks make 1 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 256 * 100, 0, 256 * 40);
        // Available blocks, not free blocks, give the free sizes: free is 0 in both registrations,
        // yet 40 MB and 3 MB are expected.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 30, 0, 256 * 3);
        DeviceTool tool = game.deviceTool;
        assertEquals(100.0f, tool.getTotalDiskSize(), 0.001f);
        assertEquals(40.0f, tool.getFreeDiskSize(), 0.001f);
        assertEquals(30.0f, tool.getTotalExternalDiskSize(), 0.001f);
        assertEquals(3.0f, tool.getFreeExternalDiskSize(), 0.001f);
    }

    @Test
    public void messageBoxSendsTheButtonChosen() throws Exception {
        int first = game.deviceTool.showMessageBox("Title", "Message", "OK", "Cancel");
        // The dialog is shown through the main looper, so the queue is run before the latest
        // dialog is looked up.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int second = game.deviceTool.showMessageBox("Title", "Message", "OK", "Cancel");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Each message box gets the next id, one above the last.
        assertEquals(first + 1, second);

        // Each click is sent through ReceiveMessageFromLocalEx with the box's id and the chosen
        // button's constant as ret.
        List<JSONObject> sent = received("ReceiveMessageFromLocalEx", "system.messageBox");
        assertEquals(first, sent.get(0).getInt("id"));
        assertEquals(DialogInterface.BUTTON_POSITIVE, sent.get(0).getInt("ret"));
        assertEquals(second, sent.get(1).getInt("id"));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, sent.get(1).getInt("ret"));

        // An empty negative label leaves that button hidden while the dialog still shows.
        game.deviceTool.showMessageBox("Title", "Message", "OK", "");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void imagesAreSavedAndScanned() throws Exception {
        byte[] bytes = {1, 2, 3};
        // A return of 1 marks success, and the file goes under the named folder of external
        // storage.
        assertEquals(1, game.deviceTool.saveImage(bytes, "shot.png", "Shots"));
        File file = new File(Environment.getExternalStorageDirectory(), "Shots/shot.png");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The media scan for the saved file is expected as the last broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // A name whose subfolder doesn't exist gives 2 instead.
        assertEquals(2, game.deviceTool.saveImage(bytes, "missing/shot.png", "Shots"));
    }
}
