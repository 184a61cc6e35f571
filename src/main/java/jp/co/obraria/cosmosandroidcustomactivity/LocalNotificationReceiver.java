/*
 * Receives the broadcasts scheduled by LocalNotificationManager and turns each one into a posted
 * notification. Tapping the notification opens CosmosCustomActivity. The texts and the icon come
 * from intent extras. Nothing is posted when no icon ID arrived.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both extras default to 0, so a broadcast without an ID posts under notification ID 0.
        int notificationId = intent.getIntExtra("ID", 0);
        int resId = intent.getIntExtra("Icon", 0);

        final Intent intentUnity = new Intent(context, CosmosCustomActivity.class);
        // The notification ID is used as the request code, so each notification gets its own tap
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intentUnity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An icon ID of 0 means the icon resource was not found, and nothing is shown.
        if (resId != 0) {
            final String NOTIFICATION_CHANNEL_ID = "local";
            final String NOTIFICATION_CHANNEL_NAME_TITLE = "体力回復";
            final String NOTIFICATION_CHANNEL_DESCRIPTION = intent.getStringExtra("Text");

            // The channel is created again on every delivery with the same ID. Re-creating an
            // existing channel updates its name and description, but the user's settings for it
            // stay as they are.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME_TITLE, NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            // ロック画面での通知公開
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // 通知時のバイブレーション設定
            notificationChannel.enableVibration(true);
            // 通知時の通知ライト設定
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            // チャンネルの説明に通知本文を設定
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            // setAutoCancel removes the notification when it is tapped. BigTextStyle lets the full
            // text show when the notification is expanded.
            notificationBuilder.setSmallIcon(resId)
                .setContentTitle(intent.getStringExtra("Title"))
                .setContentText(intent.getStringExtra("Text"))
                .setSubText(intent.getStringExtra("SubText"))
                .setContentInfo(intent.getStringExtra("Info"))
                .setTicker(intent.getStringExtra("Ticker"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("Text")));
            // Notifying with an ID that is already shown replaces that notification, so
            // rescheduling an ID never stacks duplicates.
            final Notification notification = notificationBuilder.build();

            // 通知実行
            notificationManager.notify(notificationId, notification);

        }
    }

}
