// Stand-in for the Unity engine's UnityPlayerActivity (not served, not rebuilt): it makes the
// player and sets UnityPlayer.currentActivity, as the engine does when the game starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds no view, unlike Unity's activity, which makes the player its content view.
        mUnityPlayer = new UnityPlayer(this);
        UnityPlayer.currentActivity = this;
    }
}
