/*
 * Handles each incoming FCM message by copying its data payload into a map and a Bundle, logging
 * sender, payload and notification body, and then reading the "lib_fcm_willSendNotification"
 * preference. When that flag is set, a message with a "customDialog" key that arrives while the
 * screen is off starts WelteniaCustomDialogActivity and also publishes the payload through static
 * fields of WelteniaFCMUtilities. Other messages become a notification built from the Bundle. When
 * the flag is cleared, the app unregisters from FCM instead of showing anything.
 */
package com.weltenia.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;

import com.weltenia.commons.log.WelteniaDLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @FullName : <pre>com.weltenia.fcm.WelteniaFirebaseMessagingService.java</pre>
 * @Description : Handles incoming FCM messages
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaFirebaseMessagingService extends FirebaseMessagingService {



    private static final String TAG = WelteniaFirebaseMessagingService.class.getSimpleName();


    /**
     * {@inheritDoc}
     *
     * @see <pre>com.google.firebase.messaging.FirebaseMessagingService#onMessageReceived(com.google.firebase.messaging.RemoteMessage)</pre>
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A HashMap is Serializable, which lets it go into the intent as an extra and be held in
        // the static NOTIFICATION_PARAM field.
        HashMap<String, String> data = new HashMap<>();
        data.putAll(remoteMessage.getData());

        Bundle extras = new Bundle();
        // Only data entries are copied, so a message that carries just a notification part yields
        // an empty Bundle.
        for (Map.Entry<String, String> entry : data.entrySet()) {

            extras.putString(entry.getKey(), entry.getValue());
        }

        WelteniaDLog.d("COM.WELTENIA.FCM", TAG + ": From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            WelteniaDLog.d("COM.WELTENIA.FCM", TAG + ": Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            WelteniaDLog.d("COM.WELTENIA.FCM", TAG + ": Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        // A missing key reads as true, so messages are shown until the preference is explicitly
        // stored as false.
        boolean willSendNotification = sharedPreferences.getBoolean("lib_fcm_willSendNotification", true);

        if (willSendNotification) {

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Both conditions are required: with the screen on, even a customDialog message takes
            // the ordinary notification path.
            if (data.containsKey("customDialog") && !pm.isScreenOn()) {

                // These static fields are shared process-wide and are set before the activity
                // starts, so a later custom message overwrites them.
                WelteniaFCMUtilities.IS_CUSTOM_PUSH = true;
                WelteniaFCMUtilities.NOTIFICATION_PARAM = data;
                Intent intent = new Intent(getApplicationContext(), WelteniaCustomDialogActivity.class);
                // NEW_TASK is required when starting an activity from a Service context rather
                // than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", getApplicationContext().getPackageName());
                intent.putExtra("dialogUrl", data.get("dialogUrl"));
                intent.putExtra("notificationParam", data);
                safedk_WelteniaFirebaseMessagingService_startActivity(this, intent);

            }
            else {
                WelteniaFCMUtilities.addNotification(getApplicationContext(), extras);
            }
        }
        else {
            try {
                // An IOException from unregistering is only printed, and the message is dropped
                // either way.
                WelteniaFCMUtilities.unregisterFCM(getApplicationContext());
            }
            catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the call, does nothing for a null intent, and passes the intent to
     * BrandSafetyUtils.detectAdClick before starting the activity from the given service.
     */
    public static void safedk_WelteniaFirebaseMessagingService_startActivity(WelteniaFirebaseMessagingService welteniaFirebaseMessagingService, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weltenia/fcm/WelteniaFirebaseMessagingService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.google.firebase.messaging");
        welteniaFirebaseMessagingService.startActivity(intent);
    }
}
