// Stand-in for the Unity engine's UnityPlayer (not served, not rebuilt): it prints what the app
// sends to the game, so that a run shows what reached Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.Arrays;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Ignores the activity and makes no view, unlike Unity's UnityPlayer, which is a view that
     * runs the game.
     */
    public UnityPlayer(Activity activity) {
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + argument);
    }

    public void permissionResponse(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("permissionResponse " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
