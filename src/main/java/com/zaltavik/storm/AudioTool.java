/*
 * Wraps the system AudioManager to hold and release audio focus, relay focus changes, and read or
 * set stream volume on a 0 to 1 scale. requestAudioFocus uses the stream-based call below Android
 * O and an AudioFocusRequest from O on. The isFocusRequested flag keeps requests and abandons
 * paired, so each runs once per hold. The same object is the focus listener: onAudioFocusChange
 * reports every change as an audio.focus message and gives focus up on a permanent loss. The
 * volume helpers convert between a fraction and the stream's integer index range, and onKeyDown
 * can take over the hardware volume keys.
 */
package com.zaltavik.storm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONObject;

public class AudioTool implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAudioManager;
    /**
     * Keeps the built request object because, from O on, focus is abandoned by passing that same
     * request back.
     */
    private AudioFocusRequest mFocusRequest;
    /**
     * When true, onKeyDown consumes the volume keys and drives the music stream itself; it is on
     * by default.
     */
    private boolean overrideVolumeButton = true;
    /**
     * True while focus is held or pending; it guards both request and abandon, so neither runs
     * twice in a row.
     */
    private boolean isFocusRequested = false;

    public AudioTool(Activity activity) {
        super();
        mAudioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public void setOverrideVolumeButton(boolean over) {
        overrideVolumeButton = over;
    }

    public boolean requestAudioFocus(String category) {
        // A second request while focus is held returns false, which here means already held, not
        // denied.
        if (isFocusRequested) {
            return false;
        }

        boolean requested;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requested = requestAudioFocusForStream(category);
        } else {
            requested = requestAudioFocusWithRequest(category);
        }
        // A delayed grant on O and later counts as true, so the flag is set even before focus
        // actually arrives.
        isFocusRequested = requested;
        return requested;
    }

    public void abandonAudioFocus() {
        if (!isFocusRequested) {
            return;
        }

        int ret;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ret = mAudioManager.abandonAudioFocus(this);
        } else {
            // Uses the request built by the last requestAudioFocusWithRequest call; the flag check
            // above guarantees one was built.
            ret = mAudioManager.abandonAudioFocusRequest(mFocusRequest);
        }
        isFocusRequested = false;

        Log.i("audio", "abandonAudioFocus: " + ret);
    }

    boolean requestAudioFocusForStream(String category) {
        int type = AudioManager.STREAM_MUSIC;
        // Recording categories ask for focus on the voice-call stream; any other string, unknown
        // ones included, uses the music stream.
        if (category.equals("record") || category.equals("playAndRecord")){
            type = AudioManager.STREAM_VOICE_CALL;
        }

        int ret = mAudioManager.requestAudioFocus(this, type, AudioManager.AUDIOFOCUS_GAIN);
        Log.e("audio", "request audio focus: " + ret);
        return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.O)
    boolean requestAudioFocusWithRequest(String category) {
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        // Usage is game for every category; only the content type set below depends on the
        // category.
        builder.setUsage(AudioAttributes.USAGE_GAME);

        AudioAttributes playbackAttributes;
        int type = -1;
        // An unknown category leaves type at -1, so no content type is set and the attributes
        // carry only the usage.
        switch (category) {
            case "record":
                type = 3;
                break;
            case "ambient":
                type = 0;
                break;
            case "playAndRecord":
                type = 4;
                break;
            case "solo":
                type = 1;
                break;
            case "playback":
                type = 2;
                break;
        }

        switch (type) {
            case 0:
            case 1:
            case 2:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                break;
            case 3:
            case 4:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                break;
        }

        playbackAttributes = builder.build();

        // Accepting delayed gain requires a focus listener or build() throws, so this object is
        // passed as the listener.
        mFocusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setWillPauseWhenDucked(false)
                        .setOnAudioFocusChangeListener(this)
                        .build();

        int res = mAudioManager.requestAudioFocus(mFocusRequest);
        if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.e("audio", "request audio focus: failed");
            return false;
        }

        // Only GRANTED and DELAYED lead to true; any other code is logged and treated as failure.
        switch (res) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                Log.i("audio", "request audio focus: success");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                Log.i("audio", "request audio focus: delayed");
                break;
            default:
                Log.e("audio", "request audio focus: unknown " +res);
                return false;
        }

        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("audio", "audio focus change: " + focusChange);

        boolean focus;
        // Only a full gain reports focus as true; transient losses and ducking report false but
        // leave focus held.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focus = true;
        } else {
            focus = false;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss releases focus and clears the flag, so a later
                // requestAudioFocus can ask again.
                abandonAudioFocus();
                break;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("focus", focus);
            SDKMessageCenter.getInstance().sendMessageToUnity("audio.focus", params);
        } catch (Exception e) {
            Log.e("audio", e.toString());
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Returning false lets the caller handle the key normally.
       if(!overrideVolumeButton) {
           return false;
       }

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Always adjusts the music stream, whatever category focus was requested with;
                // FLAG_SHOW_UI shows the system volume slider.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }

       return false;
    }

    public int getStreamMinVolume(int streamType)
    {
        // getStreamMinVolume exists only from Android P, so older devices use a floor of 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return 0;
        return mAudioManager.getStreamMinVolume(streamType);
    }

    public void setVolume(int streamType, float value) {
        int min = getStreamMinVolume(streamType);
        int max = mAudioManager.getStreamMaxVolume(streamType);
        // Maps 0..1 onto min..max and truncates: with min 0 and max 15, a value of 0.5 gives
        // (int)7.5 = 7.
        int index = (int)(value * (max - min)) + min;
        mAudioManager.setStreamVolume(streamType, index, 0);
    }

    public float getVolume(int streamType) {
        int min = getStreamMinVolume(streamType);
        int max = mAudioManager.getStreamMaxVolume(streamType);
        int index = mAudioManager.getStreamVolume(streamType);

        // Inverse of setVolume: index 7 with min 0 and max 15 gives 7/15, about 0.47, so a set
        // followed by a get need not return the same value.
        return (float)(index - min) / (float)(max - min);
    }

    public void setMusicVolume(float value) {
        setVolume(AudioManager.STREAM_MUSIC, value);
    }

    public float getMusicVolume() {
        return getVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVoiceVolume(float value) {
        setVolume(AudioManager.STREAM_VOICE_CALL, value);
    }

    public float getVoiceVolume() {
        return getVolume(AudioManager.STREAM_VOICE_CALL);
    }
}
