/*
 * Holds the FCM library's shared state: the registration ID and the notification switch live in
 * the "lib_fcm" preferences, and the icons and dialog data live in static fields. setSmallIcon,
 * setLargeIcon and setDefaultChannel must run before addNotification, which posts on the default
 * channel and reads the icons. On Android 8 and later, a notification on a channel that was never
 * created is not shown. sendRegistrationInfo and unregisterFCM both rely on the stored
 * registration ID, so after unregistering nothing is sent.
 */
package com.weltenia.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @FullName : <pre>com.weltenia.fcm.WelteniaFCMUtilities.java</pre>
 * @Description : Registration, icons, channel and notifications of the FCM library
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaFCMUtilities {

    private static final String PREFERENCES = "lib_fcm";
    private static final String DEFAULT_CHANNEL_ID = "lib_fcm_default";

    /** Set when a customDialog message opened WelteniaCustomDialogActivity. */
    public static boolean IS_CUSTOM_PUSH = false;
    /** The data of the message that opened WelteniaCustomDialogActivity. */
    public static HashMap<String, String> NOTIFICATION_PARAM;

    private static boolean allowCustomizationEveryLaunch = false;
    /**
     * 0 means unset: addNotification then falls back to the app icon and posts no large icon.
     */
    private static int smallIcon;
    private static int largeIcon;
    /** Each message gets its own notification id. */
    private static final AtomicInteger nextNotificationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static String getLocalRegistrationID(Context context) {
        // Returns an empty string when no ID is stored, which sendRegistrationInfo treats as
        // unregistered.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("lib_fcm_registration_ID", "");
    }

    public static boolean getAllowCustomizationEveryLaunch() {
        return allowCustomizationEveryLaunch;
    }

    /**
     * Posts the stored registration to the push server named by the meta-data
     * {@code <package>.push_server_url}; nothing is sent when no registration ID is stored.
     */
    public static void sendRegistrationInfo(Context context, boolean allowCustomization)
            throws IOException, PackageManager.NameNotFoundException {
        String registrationID = getLocalRegistrationID(context);
        if ("".equals(registrationID)) {
            return;
        }
        String pkg = context.getPackageName();
        // The meta-data key is built from the package name: for package a.b it reads
        // a.b.push_server_url.
        String serverUrl = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA)
                .metaData.getString(pkg + ".push_server_url");
        // Defaults to true, so notifications count as on until the flag is stored as false.
        boolean willSendNotification = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("lib_fcm_willSendNotification", true);
        // Each value is URL-encoded so that an & or = inside it cannot split a field. The booleans
        // are sent as true or false.
        String form = "registrationID=" + URLEncoder.encode(registrationID, "UTF-8")
                + "&packageName=" + URLEncoder.encode(pkg, "UTF-8")
                + "&willSendNotification=" + willSendNotification
                + "&allowCustomization=" + allowCustomization;

        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 2xx passes: 204 / 100 gives 2, while 302 gives 3 and throws. A -1 status for a
            // malformed answer gives 0 and also throws.
            if (status / 100 != 2) {
                throw new IOException("Push server answered " + status);
            }
        }
        finally {
            // disconnect runs on every path, whether or not an exception was thrown.
            connection.disconnect();
        }
    }

    public static void setSmallIcon(Context context, int icon) {
        smallIcon = icon;
    }

    public static void setLargeIcon(Context context, int icon) {
        largeIcon = icon;
    }

    /**
     * Calling this again with the same id only renames the existing channel.
     */
    public static void setDefaultChannel(Context context, String name) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Posts a message as a notification that opens the app when tapped.
     */
    public static void addNotification(Context context, Bundle extras) {
        int notificationId = nextNotificationId.incrementAndGet();
        String title = extras.getString("title");
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The notification id doubles as the request code, so every notification keeps its own
        // PendingIntent instead of FLAG_UPDATE_CURRENT rewriting one shared entry.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(extras.getString("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh id each time means a new message adds a notification instead of replacing the
        // last one.
        manager.notify(notificationId, notification);
    }

    /**
     * Deletes the instance ID and the stored registration ID.
     */
    public static void unregisterFCM(Context context) throws IOException {
        // This is a blocking network call, so the method must not run on the main thread. An
        // IOException here leaves the stored ID untouched, because removal only comes after it.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // commit writes synchronously, so the ID is gone by the time this returns.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("lib_fcm_registration_ID").commit();
    }
}
