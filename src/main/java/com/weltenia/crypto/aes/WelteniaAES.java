/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes
 * of the given strings as key and IV. Both public methods get a freshly built Cipher from cipher,
 * so no cipher state is shared between calls or threads.
 */
package com.weltenia.crypto.aes;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @FullName : <pre>com.weltenia.crypto.aes.WelteniaAES.java</pre>
 * @Description : AES/CBC/PKCS5Padding with the bytes of the given key and IV
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaAES {

    public static byte[] encrypt(byte[] data, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Padding always grows the output to the next whole 16-byte block: 20 bytes of data give
        // 32, and exactly 16 bytes also give 32.
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. A
        // non-ASCII character takes more than one byte, so 16 such characters exceed 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
