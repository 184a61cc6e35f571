/*
 * Checks that LocalNotificationManager schedules one AlarmManager alarm per notification ID and
 * that, when an alarm fires, LocalNotificationReceiver posts the notification on the local channel
 * with the texts given. Tests fire alarms through Robolectric's shadow and idle the main looper so
 * the broadcast reaches the receiver before they read NotificationManager. Nothing is recorded
 * here; results are read from the shadows.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private Context context;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        context = GameStart.launch().get();
        alarms = context.getSystemService(AlarmManager.class);
        notifications = context.getSystemService(NotificationManager.class);
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        LocalNotificationManager.NotificationSetting(context, 1, "Stamina", "Your stamina is full", "sub", "info", "ticker", Calendar.MINUTE, 30);
        LocalNotificationManager.NotificationSetting(context, 2, "Stamina", "Half full", "sub", "info", "ticker", Calendar.HOUR, 2);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Calendar.MINUTE with 30 gives now + 30 × 60,000 = now + 1,800,000 ms, and Calendar.HOUR
        // with 2 gives now + 7,200,000 ms; the 5,000 ms delta covers time spent between reading
        // now and scheduling.
        assertEquals(now + 30 * 60_000L, scheduled.get(0).getTriggerAtMs(), 5_000);
        assertEquals(now + 2 * 3_600_000L, scheduled.get(1).getTriggerAtMs(), 5_000);

        // Firing sends the alarm's PendingIntent; idling lets the receiver handle the broadcast.
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationChannel channel = notifications.getNotificationChannel("local");
        // The channel name is fixed, while its description comes from the posted notification's
        // text.
        assertEquals("体力回復", channel.getName());
        assertEquals("Your stamina is full", channel.getDescription());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("local", notification.getChannelId());
        assertEquals("Stamina", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sub", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("info", notification.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals("ticker", notification.tickerText);
        assertEquals(0x7f0600ad, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification must open CosmosCustomActivity.
        assertEquals(CosmosCustomActivity.class.getName(), opens.getComponent().getClassName());
        // Firing one alarm posts exactly one notification; the alarm for ID 2 stays pending.
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void schedulingAnIdAgainShowsTheNewText() {
        LocalNotificationManager.NotificationSetting(context, 1, "Stamina", "Half full", "sub", "info", "ticker", Calendar.MINUTE, 30);
        // Scheduling ID 1 again replaces its alarm, leaving one, and firing it shows the second
        // text.
        LocalNotificationManager.NotificationSetting(context, 1, "Stamina", "Your stamina is full", "sub", "info", "ticker", Calendar.MINUTE, 60);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Your stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelRemovesOnlyItsAlarm() {
        LocalNotificationManager.NotificationSetting(context, 1, "a", "b", "c", "d", "e", Calendar.MINUTE, 30);
        LocalNotificationManager.NotificationSetting(context, 2, "a", "b", "c", "d", "e", Calendar.MINUTE, 60);
        // Cancelling ID 1 leaves only the alarm for ID 2, whose PendingIntent request code is the
        // notification ID.
        LocalNotificationManager.NotificationCancel(context, 1);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2, shadowOf(scheduled.get(0).operation).getRequestCode());
    }

    @Test
    public void broadcastWithoutAnIconPostsNothing() {
        // The intent carries only ID and Text and no icon; the receiver then posts nothing at all.
        context.sendBroadcast(new Intent(context, LocalNotificationReceiver.class).putExtra("ID", 3).putExtra("Text", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
