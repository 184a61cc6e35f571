/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm fires a broadcast to
 * LocalNotificationReceiver that carries the notification texts and an icon resource ID as extras.
 * The notification ID serves as the PendingIntent request code, so scheduling and cancelling with
 * the same ID address the same pending broadcast.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationManager {

    /**
     * These name a drawable resource looked up at runtime. When it is absent, the icon ID is 0 and
     * the receiver posts nothing.
     */
    private static final String RESOURCE_ICON_DIRECTORY = "drawable";
    private static final String RESOURCE_ICON_FILE_NAME = "local_notification_icon";

    // 現在時刻のcalendarTypeのフィールドにcalendarNumを加えた時刻に通知を予約する
    public static void NotificationSetting(Context context, int notificationId, String title, String text, String subText, String info, String ticker, int calendarType, int calendarNum) {

        int resId = context.getResources().getIdentifier(RESOURCE_ICON_FILE_NAME, RESOURCE_ICON_DIRECTORY, context.getPackageName());

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("ID", notificationId);
        intent.putExtra("Icon", resId);
        // String.valueOf turns a null argument into the text "null" rather than leaving the extra
        // null.
        intent.putExtra("Title", String.valueOf(title));
        intent.putExtra("Text", String.valueOf(text));
        intent.putExtra("SubText", String.valueOf(subText));
        intent.putExtra("Info", String.valueOf(info));
        intent.putExtra("Ticker", String.valueOf(ticker));
        // The notification ID is the request code, because intents differing only in extras match
        // the same PendingIntent; FLAG_UPDATE_CURRENT gives a rescheduled ID its new texts.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // calendarType is a Calendar field constant. For example, Calendar.MINUTE with 30
        // schedules the alarm half an hour from now, and a negative calendarNum gives a past time.
        calendar.add(calendarType, calendarNum);
        // RTC_WAKEUP wakes the device at that wall-clock time. Because set is not an exact alarm,
        // the system may deliver the broadcast later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        Log.d("debug", "LocalNotificationManager # NotificationSetting() : " + notificationId + ", " + calendarType + ", " + calendarNum + ", " + text);
    }

    public static void NotificationCancel(Context context, int notificationId) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // Extras are not part of PendingIntent matching, so the same component and request code
        // find the one created by NotificationSetting.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too drops it from the system as well as removing the alarm.
        pendingIntent.cancel();

        Log.d("debug", "LocalNotificationManager # NotificationCancel() : " + notificationId);
    }

}
