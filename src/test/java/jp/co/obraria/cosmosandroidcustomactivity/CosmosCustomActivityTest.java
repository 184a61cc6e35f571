/*
 * Checks how the launcher activity passes Android events to Unity: the back key, runtime
 * permissions, the rationale and finish dialogs, and ending the app. start keeps the
 * ActivityController so tests can recreate the activity, and records standard output, where
 * UnityPlayer prints each message. restore resets the two static settings the tests change, since
 * statics outlive a test and would leak into the next one. Dialog checks run the main looper's
 * pending work before reading the latest dialog and after each click.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class CosmosCustomActivityTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private ActivityController<? extends Activity> game;
    private CosmosCustomActivity activity;

    @Before
    public void start() throws Exception {
        game = GameStart.launch();
        activity = (CosmosCustomActivity) game.get();
        GameStart.record();
    }

    @After
    public void restore() {
        GameStart.stopRecording();
        // AppManager and true are the values the tests start from; the first back-key check
        // expects AppManager.
        CosmosCustomActivity.setAppManagerObjectName("AppManager");
        CosmosCustomActivity.setBackKeyOverride(true);
    }

    @Test
    public void launcherActivityBecomesTheUnityActivity() {
        // Launching must leave this very activity in UnityPlayer.currentActivity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void backKeyGoesToUnityUntilTheOverrideIsOff() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the override on, onKeyDown reports the key as handled and sends BackKeyDown to the
        // app-manager object.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("UnitySendMessage AppManager onBackKeyDown BackKeyDown\n", GameStart.printed());

        // The new object name applies from the next key press on.
        CosmosCustomActivity.setAppManagerObjectName("GameManager");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("UnitySendMessage GameManager onBackKeyDown BackKeyDown\n", GameStart.printed());

        CosmosCustomActivity.setBackKeyOverride(false);
        // With the override off nothing reaches Unity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("", GameStart.printed());
    }

    @Test
    public void permissionRequestAsksOnlyWithoutThePermission() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(activity.hasPermission(CAMERA));
        // Already granted: permissionRequest asks nothing, so no request is recorded.
        activity.permissionRequest(CAMERA);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        assertFalse(activity.hasPermission(CAMERA));
        // Denied: the request names the permission and uses request code 0.
        activity.permissionRequest(CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        assertEquals(0, request.requestCode);
    }

    @Test
    public void permissionResultsReachUnity() {
        String[] permissions = {CAMERA};
        // A grant sends PermissionOK, then forwards the request code, names and results to the
        // player's permissionResponse.
        activity.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("UnitySendMessage AppManager permissionRequestResultsCallBack PermissionOK\n"
                + "permissionResponse 0 [" + CAMERA + "] [0]\n", GameStart.printed());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // startsWith, since a permissionResponse line follows; a denial with the rationale allowed
        // is PermissionNG.
        assertTrue(GameStart.printed().startsWith("UnitySendMessage AppManager permissionRequestResultsCallBack PermissionNG\n"));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        // No rationale and no results gives PermissionDead.
        activity.onRequestPermissionsResult(0, permissions, new int[0]);
        assertTrue(GameStart.printed().startsWith("UnitySendMessage AppManager permissionRequestResultsCallBack PermissionDead\n"));

        // An interrupted request delivers no permissions and no results.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        // The rationale flag for CAMERA is still false, yet the empty request gives PermissionNG,
        // not PermissionDead.
        assertTrue(GameStart.printed().startsWith("UnitySendMessage AppManager permissionRequestResultsCallBack PermissionNG\n"));
    }

    @Test
    public void rationaleDialogNextAsksForThePermission() {
        activity.showRationaleDialog(CAMERA, "Camera", "The camera takes your photo.");
        AlertDialog dialog = shownDialog();
        // The rationale dialog offers only the positive button; the negative one is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dialogsStillWorkAfterTheActivityIsRecreated() {
        activity.showRationaleDialog(CAMERA, "Camera", "The camera takes your photo.");
        shownDialog();
        // recreate destroys the activity and makes a new one; the dialog must show again with its
        // message, and its button must ask through the new activity.
        activity = (CosmosCustomActivity) game.recreate().get();
        AlertDialog dialog = shownDialog();
        assertEquals("The camera takes your photo.", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.beforeAppFinishDialog("Finish", "Finish the game?", "OK", "Cancel");
        shownDialog();
        activity = (CosmosCustomActivity) game.recreate().get();
        // The finish dialog must also come back after recreation, and its negative button still
        // dismisses it.
        dialog = shownDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appFinishDialogSendsAppFinishOrIsDismissed() {
        activity.beforeAppFinishDialog("Finish", "Finish the game?", "OK", "Cancel");
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming sends AppFinish under the permission-result method name to the app-manager
        // object.
        assertEquals("UnitySendMessage AppManager permissionRequestResultsCallBack AppFinish\n", GameStart.printed());

        activity.beforeAppFinishDialog("Finish", "Finish the game?", "OK", "Cancel");
        AlertDialog dialog = shownDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancelling only dismisses the dialog; nothing is sent.
        assertEquals("", GameStart.printed());
    }

    @Test
    public void finishApplicationFinishesAndEndsTheProcess() {
        activity.finishApplication();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill of the current process rather than ending the test run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling afterwards runs any work the click posted to the main thread before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog shownDialog() {
        // Idle first so a show posted to the main thread has happened; the latest dialog must then
        // be showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
