/*
 * Ties the MagicGame singleton to this activity's lifecycle by handing each callback on to it; key
 * presses go first to the game's audio tool, which may consume them.
 */
package com.zaltavik.storm;

import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity the game is launched with: joins MagicGame to it and forwards its callbacks.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after the base onCreate so the game is joined to an activity that is already set
        // up.
        MagicGame.getInstance().init(this);
    }

    @Override
    protected void onResume () {

        super.onResume();
        MagicGame.getInstance().onResume();
    }

    @Override
    protected void onPause () {

        super.onPause();
        MagicGame.getInstance().onPaused();
    }

    @Override
    protected void onDestroy () {

        // Called before the base onDestroy so the game releases what it holds while the activity
        // is still alive.
        MagicGame.getInstance().fini();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        MagicGame.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        // A true return means the audio tool handled the key, such as volume up moving the music
        // stream, and the default handling is skipped.
        if (MagicGame.getInstance().audioTool.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
