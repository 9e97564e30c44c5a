/*
 * Drives the game object through its activity and checks the path from Unity messages to
 * subscribed listeners, the two outgoing Unity methods, asset reading and extraction, starting the
 * package installer, and the permission round trip. Incoming messages reach listeners only once
 * the main looper runs, and outgoing ones are read back from the UnityPlayer log lines.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MagicGameTest extends GameTest {
    /**
     * Bytes of the text the hello.txt asset is expected to hold, compared against read and
     * extracted copies.
     */
    private static final byte[] HELLO = "storm".getBytes();

    @Test
    public void startJoinsTheToolsAndFollowsTheActivity() {
        assertNotNull(game.sdkMessageCenter);
        assertNotNull(game.screenAdapter);
        assertNotNull(game.networkTool);
        assertNotNull(game.audioTool);
        // 34 is the target SDK version the tool is expected to report for this app.
        assertEquals(34, game.deviceTool.getTargetSdkVersion());
        assertTrue(game.isRunning());

        // Pausing the activity must switch the game to not running.
        controller.pause();
        assertFalse(game.isRunning());

        // After destroy, asset reads give null even for hello.txt, which assetsAreRead shows does
        // exist.
        controller.destroy();
        assertNull(game.readAssetsText("hello.txt"));
    }

    @Test
    public void messagesFromTheGameReachTheirListener() {
        final List<String> got = new ArrayList<>();
        // Listeners are registered per method name, and the message's params object is what run
        // receives.
        game.sdkMessageCenter.subscribe("test.echo", new ISDKMethod() {
            @Override
            public void run(JSONObject params) {
                got.add(params.optString("text"));
            }
        });
        game.sdkMessageCenter.subscribe("test.fail", new ISDKMethod() {
            @Override
            public void run(JSONObject params) {
                throw new IllegalStateException("fails");
            }
        });

        // A listener that throws, a method nobody subscribed to, and text that isn't JSON must
        // each be dropped without stopping the message after them.
        game.onReceiveMessageFromUnity("{\"method\":\"test.fail\",\"params\":{}}");
        game.onReceiveMessageFromUnity("{\"method\":\"test.nobody\",\"params\":{\"text\":\"lost\"}}");
        game.onReceiveMessageFromUnity("not json");
        game.onReceiveMessageFromUnity("{\"method\":\"test.echo\",\"params\":{\"text\":\"hi\"}}");
        // Runs the main looper so queued dispatches reach their listeners before the checks.
        idle();

        // Only the echo message arrives; the failing, unknown and malformed ones leave no trace in
        // got.
        assertEquals(1, got.size());
        assertEquals("hi", got.get(0));
    }

    @Test
    public void messagesToTheGameReachBothUnityMethods() throws Exception {
        // The plain call goes to ReceiveMessageFromLocal and the Ex call to
        // ReceiveMessageFromLocalEx.
        game.sdkMessageCenter.sendMessageToUnity("test.plain", new JSONObject().put("n", 1));
        game.sdkMessageCenter.sendMessageToUnityEx("test.ex", new JSONObject().put("n", 2));

        assertEquals(1, sent("test.plain").get(0).getInt("n"));
        assertEquals(2, received("ReceiveMessageFromLocalEx", "test.ex").get(0).getInt("n"));
        // The Ex message must not also reach the plain method.
        assertTrue(sent("test.ex").isEmpty());
    }

    @Test
    public void assetsAreRead() {
        assertEquals("storm", game.readAssetsText("hello.txt"));
        assertArrayEquals(HELLO, game.readAssetsBinary("hello.txt"));
        // A missing asset gives null rather than an exception.
        assertNull(game.readAssetsBinary("missing.txt"));
    }

    @Test
    public void assetsAreExtracted() throws Exception {
        File dst = new File(activity.getCacheDir(), "hello.out");
        assertTrue(game.extractFile("hello.txt", dst.getPath()));
        assertArrayEquals(HELLO, Files.readAllBytes(dst.toPath()));
        // A missing source makes extraction return false.
        assertFalse(game.extractFile("missing.txt", dst.getPath()));

        // The file is removed so the extractor's output can't be mistaken for the earlier copy.
        dst.delete();
        FileExtractor extractor = game.createFileExtractor("hello.txt", dst.getPath());
        assertTrue(extractor.run());
        // After a full run the extractor has counted every byte, and its progress stands at
        // exactly 1.
        assertEquals(HELLO.length, extractor.extractedSize);
        assertEquals(1.0f, extractor.progress, 0.0f);
        assertArrayEquals(HELLO, Files.readAllBytes(dst.toPath()));

        FileExtractor stopped = game.createFileExtractor("hello.txt", dst.getPath());
        // Stopping before run makes run return false and leaves the extractor marked canceled.
        stopped.stop();
        assertFalse(stopped.run());
        assertTrue(stopped.isCanceled());
    }

    @Test
    public void installApkViewsTheFileThroughTheProvider() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), HELLO);
        ShadowActivity shadow = shadowOf(activity);

        // The apk is expected to open through a VIEW intent on a content Uri from the file
        // provider, typed as a package archive and granting read access to it.
        game.InstallApk(apk.getPath());
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.zaltavik.stormisland.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/update.apk"));
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A path with no file behind it starts no activity.
        game.InstallApk(new File(activity.getCacheDir(), "missing.apk").getPath());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() throws Exception {
        // The application is told which permissions are granted or denied before the tool checks
        // them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PermissionStatus.GRANTED, game.deviceTool.getPermissionStatus(Manifest.permission.CAMERA));
        assertTrue(game.deviceTool.hasPermission(Manifest.permission.CAMERA));
        assertEquals(PermissionStatus.DENIED, game.deviceTool.getPermissionStatus(Manifest.permission.RECORD_AUDIO));
        assertFalse(game.deviceTool.hasPermission(Manifest.permission.RECORD_AUDIO));

        // The request code is passed through unchanged to the activity's permission request.
        game.deviceTool.requestPermission(7, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // The result lists two permissions though only one was asked for; each gets its own
        // "system.permission" message in order, carrying the code, the permission and whether it
        // was granted.
        activity.onRequestPermissionsResult(7,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        List<JSONObject> results = sent("system.permission");
        assertEquals(2, results.size());
        assertEquals(7, results.get(0).getInt("code"));
        assertTrue(results.get(0).getBoolean("result"));
        assertEquals(Manifest.permission.RECORD_AUDIO, results.get(0).getString("permission"));
        assertFalse(results.get(1).getBoolean("result"));
        assertEquals(Manifest.permission.CAMERA, results.get(1).getString("permission"));
    }
}
