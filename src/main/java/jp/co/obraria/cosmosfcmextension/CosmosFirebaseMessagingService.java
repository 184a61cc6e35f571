/*
 * Prepares notification settings on each incoming push message, then hands the message to the
 * parent service. Icon resource IDs come from the app's own manifest meta-data, keyed by package
 * name, and a default channel is set before delegating.
 */
package jp.co.obraria.cosmosfcmextension;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.weltenia.fcm.WelteniaFCMUtilities;
import com.weltenia.fcm.WelteniaFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CosmosFirebaseMessagingService extends WelteniaFirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Context context = getApplicationContext();

    String pkg = context.getPackageName();
    try {
      ApplicationInfo app = context.getPackageManager().getApplicationInfo(
          pkg, PackageManager.GET_META_DATA);

      // Bundle.getInt returns 0 when the key is absent.
      int smallIcon = app.metaData.getInt(pkg + ".notification_icon_small");
      WelteniaFCMUtilities.setSmallIcon(context, smallIcon);

      int largeIcon = app.metaData.getInt(pkg + ".notification_icon_large");
      WelteniaFCMUtilities.setLargeIcon(context, largeIcon);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    WelteniaFCMUtilities.setDefaultChannel(this, "お知らせ");
    // Runs last, after the icons and channel are set.
    super.onMessageReceived(message);
  }

}
