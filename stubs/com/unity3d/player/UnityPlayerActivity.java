// Stand-in for Unity's UnityPlayerActivity, the activity that the engine runs the game in.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's, this starts no player.
 */
public class UnityPlayerActivity extends Activity {
}
