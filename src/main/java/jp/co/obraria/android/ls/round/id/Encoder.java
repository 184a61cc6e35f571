/*
 * Encrypts strings with a fresh random IV each time, and decrypts only text that encrypt produced
 * under the same app key. The AES key is derived again from appKey on every call.
 */
package jp.co.obraria.android.ls.round.id;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ローカルストレージ上のLS IDを暗号化・復号するアルゴリズム.
 * AES/GCM keyed by the SHA-256 of the app key; the text is Base64 of the IV followed by the
 * ciphertext, so a value made under another app key fails to decrypt.
 */
public class Encoder {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * A new 12-byte IV per call keeps two encryptions of the same text different; GCM must never
	 * reuse an IV under one key.
	 */
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final String appKey;

	public Encoder(String appKey) {
		this.appKey = appKey;
	}

	public String encrypt(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
		// The ciphertext carries a 16-byte tag. A 36-character UUID becomes 52 bytes, 64 with the
		// IV, which Base64 writes as 88 characters.
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String encoded) throws Exception {
		byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private SecretKeySpec key() throws Exception {
		// SHA-256 always yields 32 bytes, so an app key of any length gives an AES-256 key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
