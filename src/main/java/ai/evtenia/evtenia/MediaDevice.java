/*
 * Checks the camera or microphone runtime permission for the Unity activity and reports through a
 * callback. If the permission is missing and a request is wanted, the callback is stored in a
 * static field of PermissionRequestActivity and that activity is started with the permission name
 * as an extra, which leaves reporting to it; otherwise the callback runs before checkPermissions
 * returns.
 */
package ai.evtenia.evtenia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public final class MediaDevice {

    /**
     * Types of permissions that can be checked for.
     */
    public static final int PERMISSION_TYPE_MICROPHONE = 1;
    /**
     * Any other value maps to no permission and reports false.
     */
    public static final int PERMISSION_TYPE_CAMERA = 2;

    /**
     * Permission result callback.
     */
    public interface PermissionCallback {
        void onPermissionResult (boolean granted);
    }

    public static void checkPermissions (int permissionType, boolean shouldRequest, PermissionCallback callback) {
        // Convert types
        final Activity activity = UnityPlayer.currentActivity;
        final String permission = permissionTypeToIdentifier(permissionType);
        // Check early out
        if (permission == null) {
            // An unknown type reports false at once, without checking or prompting.
            callback.onPermissionResult(false);
            return;
        }
        // Check permission
        final int permissionState = ContextCompat.checkSelfPermission(
            activity,
            permission
        );
        // Check and request if necessary
        final boolean permitted = permissionState == PackageManager.PERMISSION_GRANTED;
        if (shouldRequest && !permitted) {
            // A static field holds only one pending callback, so overlapping requests replace each
            // other.
            PermissionRequestActivity.callback = callback;
            final Intent intent = new Intent(activity, PermissionRequestActivity.class);
            intent.putExtra("permission_key", permission);
            // Started with request code 100 and a "permission_key" extra naming the permission.
            safedk_Activity_startActivityForResult(activity, intent, 100);
        } else {
            // Also reached when shouldRequest is false, reporting the current state without a
            // prompt.
            callback.onPermissionResult(permitted);
        }
    }

    private static String permissionTypeToIdentifier (int permissionType) {
        switch (permissionType) {
            case PERMISSION_TYPE_CAMERA: return Manifest.permission.CAMERA;
            case PERMISSION_TYPE_MICROPHONE: return Manifest.permission.RECORD_AUDIO;
            default: return null;
        }
    }

    public static void safedk_Activity_startActivityForResult (Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored rather than started.
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }
}
