/*
 * Checks that a token refresh stores the Firebase token encrypted in shared preferences and posts
 * it to the local registration server, which prints each registration it receives. start creates
 * the service the manifest declares for the instance-ID action and begins recording only after all
 * setup, so printed() holds just what each test triggers.
 */
package com.weltenia.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;
import com.weltenia.crypto.aes.WelteniaAES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import server.PushRegistrationServer;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private HttpServer server;
    private WelteniaFirebaseInstanceIdService service;
    private SharedPreferences preferences;

    @Before
    public void start() throws Exception {
        GameStart.launch();
        server = PushRegistrationServer.start(PushRegistrationServer.PORT);
        service = (WelteniaFirebaseInstanceIdService) GameStart.startService("com.google.firebase.INSTANCE_ID_EVENT");
        preferences = service.getSharedPreferences("lib_fcm", 0);
        GameStart.record();
    }

    @After
    public void stop() {
        GameStart.stopRecording();
        server.stop(0);
    }

    @Test
    public void refreshStoresTheTokenEncryptedAndRegistersIt() throws Exception {
        service.onTokenRefresh();
        String stored = preferences.getString("lib_fcm_registration_ID", "");
        // Reverses the storing: Base64 without line wrapping, then decryption with the two strings
        // the test expects the service to use.
        byte[] plain = WelteniaAES.decrypt(Base64.decode(stored, Base64.NO_WRAP),
                "jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l", "Cc@^Y!7x\\MW|xyuC");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new String(plain, StandardCharsets.UTF_8));
        // The form carries the stored Base64 value, not the raw token; the server URL-decodes the
        // body before printing, so the line matches the stored text.
        assertEquals("registration registrationID=" + stored + "&packageName=jp.co.obraria.appli.android.bjo.en"
                + "&willSendNotification=true&allowCustomization=false\n", GameStart.printed());

        // An unchanged token must give the same stored text again.
        service.onTokenRefresh();
        assertEquals(stored, preferences.getString("lib_fcm_registration_ID", ""));

        // After deleteInstanceId the next getToken makes a new random token, so the stored value
        // must change.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        service.onTokenRefresh();
        assertNotEquals(stored, preferences.getString("lib_fcm_registration_ID", ""));
    }

    @Test
    public void refreshWithTheServerDownLogsTheFailure() {
        server.stop(0);
        service.onTokenRefresh();
        assertTrue(preferences.contains("lib_fcm_registration_ID"));
        // Index 1 is the second entry under the tag; the test expects the connection error there,
        // after one earlier entry.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("COM.WELTENIA.FCM").get(1);
        assertEquals(android.util.Log.ERROR, last.type);
        assertTrue(last.msg.startsWith("WelteniaFirebaseInstanceIdService:sendRegistrationToServer: java.net.ConnectException"));
    }
}
