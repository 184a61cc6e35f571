/*
 * Tests MediaDevice.checkPermissions. A granted permission, or a case where nothing can be asked,
 * reports at once without starting anything. A missing permission with request on starts
 * PermissionRequestActivity and reports only after that activity's result.
 */
package ai.evtenia.evtenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class MediaDeviceTest {

    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        activity = GameStart.launch().get();
    }

    @Test
    public void grantedPermissionsAreReportedAtOnce() {
        // Both permissions are granted up front, so neither check needs a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MediaDevice.checkPermissions(MediaDevice.PERMISSION_TYPE_CAMERA, true, results::add);
        MediaDevice.checkPermissions(MediaDevice.PERMISSION_TYPE_MICROPHONE, true, results::add);
        assertEquals(List.of(true, true), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionWithoutRequestAndUnknownTypeReportFalse() {
        MediaDevice.checkPermissions(MediaDevice.PERMISSION_TYPE_CAMERA, false, results::add);
        // Type 0 is no known type and reports false even with request on.
        MediaDevice.checkPermissions(0, true, results::add);
        assertEquals(List.of(false, false), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionIsAskedForAndAnswered() {
        assertEquals(List.of(true), prompt(MediaDevice.PERMISSION_TYPE_MICROPHONE, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED));
        // results is shared between the two prompts, so it is cleared in between.
        results.clear();
        assertEquals(List.of(false), prompt(MediaDevice.PERMISSION_TYPE_CAMERA, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED));
    }

    /**
     * Runs one full prompt round and returns the shared results list.
     */
    private List<Boolean> prompt(int type, String permission, int answer) {
        MediaDevice.checkPermissions(type, true, results::add);
        // The callback stays silent until the prompt answers.
        assertTrue(results.isEmpty());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        // Resolving the intent proves the activity is declared in the manifest.
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));

        // setup runs onCreate, which asks for the permission named in the intent; the shadow
        // records that request.
        PermissionRequestActivity prompt = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertEquals(permission, asked[0]);
        // Robolectric shows no permission dialog, so the answer is delivered by calling the result
        // method directly; 100 matches REQUEST_CODE.
        prompt.onRequestPermissionsResult(100, asked, new int[]{answer});
        assertTrue(prompt.isFinishing());
        return results;
    }
}
