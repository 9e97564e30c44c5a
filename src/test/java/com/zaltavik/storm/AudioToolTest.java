/*
 * Checks that the audio tool grants focus once until it is given up, reports focus changes to the
 * game, sets stream volumes from fractions, and handles the volume-up key only while overriding is
 * on.
 */
package com.zaltavik.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

public class AudioToolTest extends GameTest {

    @Test
    public void focusIsHeldUntilAbandonedOrLost() throws Exception {
        AudioTool audio = game.audioTool;
        ShadowAudioManager shadow = shadowOf(audio.getAudioManager());
        assertTrue(audio.requestAudioFocus("playback"));
        // A second request while focus is still held is refused.
        assertFalse(audio.requestAudioFocus("playback"));
        audio.abandonAudioFocus();

        // The next request is made to fail at the platform, so requestAudioFocus must report
        // false.
        shadow.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(audio.requestAudioFocus("record"));

        shadow.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertTrue(audio.requestAudioFocus("ambient"));
        // The listener the tool registered is driven by hand; each change is expected as an
        // "audio.focus" message, gain first as true, then loss as false.
        AudioManager.OnAudioFocusChangeListener listener = shadow.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        List<JSONObject> sent = sent("audio.focus");
        assertTrue(sent.get(0).getBoolean("focus"));
        assertFalse(sent.get(1).getBoolean("focus"));
        // After a loss the tool no longer holds focus, so a new request succeeds again.
        assertTrue(audio.requestAudioFocus("ambient"));
    }

    @Test
    public void volumesAndVolumeKeysMoveTheStreams() {
        AudioTool audio = game.audioTool;
        AudioManager manager = audio.getAudioManager();
        shadowOf(manager).setStreamMaxVolume(15);

        // Half of a 15-step stream is 7.5; the stream is expected at 7, and reading it back gives
        // 7/15 rather than 0.5.
        audio.setMusicVolume(0.5f);
        assertEquals(7, manager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7 / 15.0f, audio.getMusicVolume(), 0.0001f);
        audio.setVoiceVolume(1.0f);
        assertEquals(15, manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(1.0f, audio.getVoiceVolume(), 0.0001f);

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The activity hands the key to the audio tool, which consumes it and moves music from 7
        // to 8.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(8, manager.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setOverrideVolumeButton(false);
        // With overriding off the key goes unhandled and the music volume stays at 8.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(8, manager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
