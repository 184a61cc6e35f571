/*
 * Returns Base64 of the UTF-8 bytes without line breaks, so "ab" becomes "YWI=". A null value
 * throws NullPointerException.
 */
package jp.co.obraria.app.android.lib.commons.security.popgate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * POPGateのCodec: converts a decrypted second-generation LS ID into its first-generation form
 * (Base64 of the UTF-8 bytes). Reader calls it by reflection.
 */
public class Codec {

	public static String encode(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
