/*
 * Feeds data messages to the app's Firebase messaging service and checks the notifications, the
 * lock-screen dialog and the unregistering they cause. Each test launches the game first, then
 * starts the service that handles the MESSAGING_EVENT action.
 */
package com.weltenia.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.co.obraria.cosmosfcmextension.CosmosFirebaseMessagingService;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String PKG = "jp.co.obraria.appli.android.bjo.en";
    private CosmosFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        GameStart.launch();
        service = (CosmosFirebaseMessagingService) GameStart.startService("com.google.firebase.MESSAGING_EVENT");
        notifications = service.getSystemService(NotificationManager.class);
    }

    /**
     * Takes keys and values in alternating order; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        return builder.build();
    }

    @Test
    public void messagesBecomeNotificationsWithTheManifestIcon() {
        service.onMessageReceived(message("message", "A gift arrived", "title", "Gift"));
        Notification first = shadowOf(notifications).getAllNotifications().get(0);
        // The notification lands on a channel that already exists with the expected name. Its
        // small icon is the id given in the manifest meta-data.
        assertEquals("お知らせ", notifications.getNotificationChannel(first.getChannelId()).getName());
        assertEquals(0x7f0600bc, first.getSmallIcon().getResId());
        assertEquals("Gift", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift arrived", first.extras.getString(Notification.EXTRA_TEXT));

        // Without a title the app label is used, and two active notifications show that the second
        // did not replace the first.
        service.onMessageReceived(message("message", "Stamina is full"));
        assertEquals(2, notifications.getActiveNotifications().length);
        // The second notification is found by identity, not by list position.
        Notification second = shadowOf(notifications).getAllNotifications().stream()
                .filter(notification -> notification != first).findFirst().get();
        assertEquals("BJO", second.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens an activity of the app's own package.
        assertEquals(PKG, shadowOf(second.contentIntent).getSavedIntent().getComponent().getPackageName());
    }

    @Test
    public void withoutTheMetaDataTheAppIconIsUsed() throws Exception {
        // Clearing the meta-data removes the configured icon, so the app icon's id is expected
        // instead.
        shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.clear();
        service.onMessageReceived(message("message", "hello"));
        assertEquals(0x7f0b0000, shadowOf(notifications).getAllNotifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void customDialogOpensOnlyWhileTheScreenIsOff() {
        RemoteMessage dialog = message("customDialog", "1", "dialogUrl", "https://example.com/news", "message", "News");
        // With the screen on, a customDialog message becomes an ordinary notification and no
        // activity starts.
        service.onMessageReceived(dialog);
        assertEquals(1, notifications.getActiveNotifications().length);
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());

        // Switching the screen off makes the same message open WelteniaCustomDialogActivity.
        shadowOf(service.getSystemService(PowerManager.class)).turnScreenOn(false);
        service.onMessageReceived(dialog);
        Intent started = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(WelteniaCustomDialogActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries the package, the page URL and the full message data as a serializable
        // map. The same data is kept in the statics of WelteniaFCMUtilities.
        assertEquals(PKG, started.getStringExtra("packageName"));
        assertEquals("https://example.com/news", started.getStringExtra("dialogUrl"));
        assertEquals("News", ((Map<?, ?>) started.getSerializableExtra("notificationParam")).get("message"));
        assertTrue(WelteniaFCMUtilities.IS_CUSTOM_PUSH);
        assertEquals("https://example.com/news", WelteniaFCMUtilities.NOTIFICATION_PARAM.get("dialogUrl"));
        // There is still one active notification: the screen-off message posts none of its own.
        assertEquals(1, notifications.getActiveNotifications().length);

        // Builds the started activity to check that it shows over the lock screen and loads the
        // URL it was given.
        WelteniaCustomDialogActivity shown = Robolectric.buildActivity(WelteniaCustomDialogActivity.class, started).setup().get();
        assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        WebView page = shown.findViewById(custom.android.res.R.id.webView1);
        assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withNotificationsOffAMessageUnregisters() {
        SharedPreferences preferences = service.getSharedPreferences("lib_fcm", Service.MODE_PRIVATE);
        // With notifications turned off and an ID stored, the next message posts nothing, removes
        // the stored ID and deletes the instance ID, so a fresh token differs.
        preferences.edit().putBoolean("lib_fcm_willSendNotification", false).putString("lib_fcm_registration_ID", "stored").commit();
        // The token is read before the message so that the change can be compared afterwards.
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onMessageReceived(message("message", "hello"));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(!preferences.contains("lib_fcm_registration_ID"));
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
