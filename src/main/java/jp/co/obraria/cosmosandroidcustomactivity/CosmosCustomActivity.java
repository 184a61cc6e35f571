/*
 * Unity host activity that bridges native Android features to named Unity GameObjects through
 * UnityPlayer.UnitySendMessage. It forwards back-key presses, runs runtime permission requests and
 * reports each outcome as a string, shows native alert dialogs, and starts ID generation with
 * itself as the callback handler. The target object names and the back-key switch are static, so
 * they can be changed at runtime through the setters before events arrive. Dialog clicks find the
 * current dialog through the static dialogFragment field, which each show and each recreation
 * overwrite.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.Generator;
import jp.co.obraria.android.ls.round.id.LsidHandler;
import jp.co.obraria.android.ls.round.storage.Reader;

//mainifest内Activity要定義
public class CosmosCustomActivity extends UnityPlayerActivity implements LsidHandler {
    /**
     * When true, the back key goes to Unity and the default back handling never runs.
     */
    private static boolean _isBackKeyOverride = true;
    private static String _appManagerObjectName = "AppManager";
    private static String _lsRoundManagerObjectName = "CoreManager";
    public static void setAppManagerObjectName(String objname){ CosmosCustomActivity._appManagerObjectName = objname;}
    public static void setLsRoundManagerObjectName(String objname){ CosmosCustomActivity._lsRoundManagerObjectName = objname;}
    public static void setBackKeyOverride(boolean isOverride){ CosmosCustomActivity._isBackKeyOverride = isOverride; }
    private FirebaseAnalytics mFirebaseAnalytics;

    private FragmentManager flagmentManager;
    /**
     * Static, so click listeners of a recreated fragment still reach the dialog currently shown.
     * It holds only the most recent dialog.
     */
    private static DialogFragment dialogFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the event by returning true stops the activity from closing on back.
        if(keyCode == KeyEvent.KEYCODE_BACK && CosmosCustomActivity._isBackKeyOverride) {
            UnityPlayer.UnitySendMessage(_appManagerObjectName, "onBackKeyDown", "BackKeyDown");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {

        // Request code 0 matches the code used by permissionRequest. Other codes skip the Unity
        // callback but are still passed on below.
        if (requestCode == 0) {
            if (0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //権限許可された場合
                UnityPlayer.UnitySendMessage(_appManagerObjectName, "permissionRequestResultsCallBack", "PermissionOK");
            } else {
                // 許可されなかった場合 (an interrupted request names no permission and may be asked again)
                if(permissions.length == 0 || PermissionRationaleCheck(permissions[0])){
                    UnityPlayer.UnitySendMessage(_appManagerObjectName, "permissionRequestResultsCallBack", "PermissionNG");
                }else{
                    UnityPlayer.UnitySendMessage(_appManagerObjectName, "permissionRequestResultsCallBack", "PermissionDead");
                }
            }
        }

        // The result is also passed to the superclass and to the Unity player, so Unity's own
        // permission handling sees it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mUnityPlayer.permissionResponse(this, requestCode, permissions, grantResults);
    }

    public void permissionRequest(String permission){

        // The request is only made when the permission is not already granted, so calling this
        // twice is harmless.
        if(!hasPermission(permission)){

            // 戻り値は使用しない
            boolean permissionCheck = PermissionRationaleCheck(permission);
            String[] permissions = new String[]{permission};
            UnityPlayer.currentActivity.requestPermissions(permissions, 0);
        }

    }

    public boolean hasPermission(String permission) {
        // Checks through the application context of the current Unity activity.
        return (UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean PermissionRationaleCheck(String permission){
        return shouldShowRequestPermissionRationale(permission);
    }

    public void showRationaleDialog(String permission, String title, String message){
        // The "RationaleDialog" tag is what makes the positive button re-issue the permission
        // request.
        flagmentManager = getFragmentManager();
        dialogFragment = new NativeDialogFragment(permission, title, message, "Next", null);
        dialogFragment.show(flagmentManager, "RationaleDialog");
    }

    public void beforeAppFinishDialog(String title, String message, String button, String negative_button){
        flagmentManager = getFragmentManager();
        // The empty permission name is unused here, because the "AppFinishDialog" tag routes the
        // click to Unity instead.
        dialogFragment = new NativeDialogFragment("", title, message, button, negative_button);
        dialogFragment.show(flagmentManager, "AppFinishDialog");
    }

    public void initializeLsRound(String appKey, String appId, String channelId, String userId){
        // Passing this activity as the handler makes the generator call onStartGenerateIdentify
        // and onEndGenerateIdentify below.
        Generator.generate(this, new Encoder(appKey), new Content(appId, channelId, userId), this);
    }

    public void finishApplication(){
        this.finish();
        // finish alone would leave the process alive. Killing it ends the app right away, even
        // though the finish is still in progress.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static class NativeDialogFragment extends DialogFragment {

        private String permissionName;
        private String dialogTitle;
        private String dialogMessage;
        private String dialogButtonName;
        private String dialogNegativeButtonName;

        // The framework recreates a shown dialog with this constructor; onCreateDialog restores the texts.
        public NativeDialogFragment() {}

        NativeDialogFragment(String permissionName, String title, String message, String button1, String button2){
            this.permissionName = permissionName;
            this.dialogTitle = title;
            this.dialogMessage = message;
            this.dialogButtonName = button1;
            this.dialogNegativeButtonName = button2;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The five texts are saved in a fixed order, and onCreateDialog reads them back by
            // index 0 to 4. Both places must change together.
            outState.putStringArray("texts", new String[]{permissionName, dialogTitle, dialogMessage, dialogButtonName, dialogNegativeButtonName});
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] texts = savedInstanceState != null ? savedInstanceState.getStringArray("texts") : null;
            if (texts != null) {
                permissionName = texts[0];
                dialogTitle = texts[1];
                dialogMessage = texts[2];
                dialogButtonName = texts[3];
                dialogNegativeButtonName = texts[4];
            }
            // A recreated dialog is the one on screen now.
            dialogFragment = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(dialogButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CosmosCustomActivity act = (CosmosCustomActivity)getActivity();
                    // The action is chosen by the tag given at show time, not by the stored texts.
                    if("RationaleDialog".equals(dialogFragment.getTag())){
                        act.permissionRequest(permissionName);
                    }else if("AppFinishDialog".equals(dialogFragment.getTag())){
                        UnityPlayer.UnitySendMessage(_appManagerObjectName, "permissionRequestResultsCallBack", "AppFinish");
                    }
                }
            });

            // The negative button is added only for a non-empty label, so the rationale dialog,
            // which passes null, has a single button.
            if (dialogNegativeButtonName != null && dialogNegativeButtonName.length() > 0) {
                builder.setNegativeButton(dialogNegativeButtonName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogFragment.dismiss();
                    }
                });
            }
            return builder.create();
        }
    }

    @Override
    public void onStartGenerateIdentify(Context context) {
        UnityPlayer.UnitySendMessage(_lsRoundManagerObjectName, "onStartGenerateIdentify", "");
    }

    @Override
    public void onEndGenerateIdentify(int statusCode) {
        // The status code becomes the message by default. For example, status 3 sends "3".
        String lsid = Integer.toString(statusCode);
        // 0のときだけ取得したLS IDを通知し、それ以外はステータスコードを通知する
        if (statusCode == 0) {
            // Only on status 0 is the stored second-generation ID sent in place of the code.
            lsid = Reader.getLsIdentifyV2(this).toString();
        }
        String adIdInfo = Reader.getAdIdInfo(this).toString();
        // The ad info message is sent before the end message, so Unity can have it when generation
        // is reported finished.
        UnityPlayer.UnitySendMessage(_lsRoundManagerObjectName, "onGetAdIdInfo", adIdInfo);
        UnityPlayer.UnitySendMessage(_lsRoundManagerObjectName, "onEndGenerateIdentify", lsid);
    }

    public void onBackkey() {
        // do nothing.
    }

}
