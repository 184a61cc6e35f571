/*
 * Requests one runtime permission as soon as it is created and reports the outcome to the static
 * callback exactly once, then finishes. The caller must set callback before starting this
 * activity.
 */
package ai.evtenia.evtenia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Invisible activity that asks Android for the permission in "permission_key", hands the grant
 * state to callback and finishes.
 */
public final class PermissionRequestActivity extends Activity {

    private static final int REQUEST_CODE = 100;

    /**
     * Cleared after each result, so a later result never reaches an earlier caller's callback.
     */
    static MediaDevice.PermissionCallback callback;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{ getIntent().getStringExtra("permission_key") }, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request yields an empty grantResults, which counts as denied.
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (callback != null) callback.onPermissionResult(granted);
        callback = null;
        finish();
    }
}
