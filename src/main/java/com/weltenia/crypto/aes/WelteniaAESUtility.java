/*
 * Converts between text and bytes for use with WelteniaAES: Base64 without line breaks carries
 * ciphertext as a string, and UTF-8 carries the plain text.
 */
package com.weltenia.crypto.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * @FullName : <pre>com.weltenia.crypto.aes.WelteniaAESUtility.java</pre>
 * @Description : Base64 and UTF-8 conversions for WelteniaAES
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaAESUtility {

    public static byte[] decodeToByteByBase64(String text) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encodeToStringByBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeToByteByUTF8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String encodeToStringByUTF8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
