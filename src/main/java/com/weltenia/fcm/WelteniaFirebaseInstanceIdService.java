/*
 * Handles a Firebase instance-ID token refresh by fetching the current token, storing it
 * AES-encrypted and Base64-encoded in the "lib_fcm" shared preferences, and then asking
 * WelteniaFCMUtilities to send registration info. onTokenRefresh runs the save step before the
 * send step. The save step logs only the checked crypto exceptions it catches, while the send step
 * logs any exception, so neither logged failure stops the refresh handler.
 */
package com.weltenia.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;
import com.weltenia.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @FullName : <pre>com.weltenia.fcm.WelteniaFirebaseInstanceIdService.java</pre>
 * @Description : Refreshes the FCM token and stores it
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaFirebaseInstanceIdService extends FirebaseInstanceIdService {



    private static final String TAG = WelteniaFirebaseInstanceIdService.class.getSimpleName();


    /**
     * {@inheritDoc}
     *
     * @see <pre>com.google.firebase.iid.FirebaseInstanceIdService#onTokenRefresh()</pre>
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null while no token exists yet, and that null is logged as is.
        WelteniaDLog.d("COM.WELTENIA.FCM", TAG + ":onTokenRefresh: Refreshed token: " + refreshedToken);

        saveRegistrationID(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }


    /**
     * <pre>Send the registration info to the server; errors are logged.</pre>
     *
     * @param                            refreshedToken
     *            The token refreshed.
     */
    private void sendRegistrationToServer(String refreshedToken) {

        try {
            // The refreshedToken parameter is not used here; the utility receives only the service
            // as context and the every-launch customization flag, so anything it sends is obtained
            // inside that utility.
            WelteniaFCMUtilities.sendRegistrationInfo(this, WelteniaFCMUtilities.getAllowCustomizationEveryLaunch());
        }
        catch (Exception e) {
            // Any exception, runtime ones included, is logged and swallowed so the refresh
            // callback returns normally.
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":sendRegistrationToServer: " + e.toString());
        }
    }


    /**
     * <pre>Store the regId in the SharedPreferences, encrypted version.</pre>
     *
     * @param                            refreshedToken
     *            The token refreshed.
     */
    private void saveRegistrationID(final String refreshedToken) {

        try {
            // The stored value is Base64 text of AES ciphertext, and an empty string means no
            // token was stored earlier.
            String sharedPreferencesToken = WelteniaFCMUtilities.getLocalRegistrationID(getApplicationContext());

            // With nothing stored, decryption is skipped, so the comparison below runs against ""
            // and any non-null refreshed token gets written.
            if (!"".equals(sharedPreferencesToken)) {

                // Uses the same two Utils.c arguments as the encryption below; if either changes,
                // existing stored values fail to decrypt, the failure is caught and logged, and
                // nothing new is saved.
                byte[] decryptId = WelteniaAES.decrypt(WelteniaAESUtility.decodeToByteByBase64(sharedPreferencesToken),
                        Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC"));
                // Turns the decrypted bytes back into the plain token string so it can be compared
                // with the refreshed one.
                sharedPreferencesToken = WelteniaAESUtility.encodeToStringByUTF8(decryptId);
            }

            // A write happens only for a changed, non-null token: stored "abc" and refreshed "abc"
            // skip the write, refreshed "abd" overwrites it, and a null refresh keeps the old
            // value.
            if (refreshedToken != null && !sharedPreferencesToken.equals(refreshedToken)) {

                // UTF-8 bytes, then encryption, then Base64 reverses the decode path above and
                // gives a string that can go into preferences.
                byte[] originalByteArray = WelteniaAESUtility.decodeToByteByUTF8(refreshedToken);
                byte[] encryptArray = WelteniaAES.encrypt(originalByteArray,
                        Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC"));
                String encodingToString = WelteniaAESUtility.encodeToStringByBase64(encryptArray);

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("lib_fcm_registration_ID", encodingToString);
                // commit writes synchronously and returns a success flag, which is ignored here.
                editor.commit();
            }
        }
        catch (InvalidKeyException e) {
            // Each catch only logs and ends the method, so on a crypto failure the previously
            // stored value stays unchanged.
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
        catch (NoSuchAlgorithmException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
        catch (NoSuchPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
        catch (InvalidAlgorithmParameterException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
        catch (IllegalBlockSizeException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
        catch (BadPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", TAG + ":saveRegistrationID: " + e.toString());
        }
    }

}
