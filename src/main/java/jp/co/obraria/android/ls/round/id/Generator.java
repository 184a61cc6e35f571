/*
 * Runs the handler's start callback, then stages the LS ID, Android ID and advertising ID in one
 * SharedPreferences editor and commits once. It always ends with the handler's end callback, which
 * carries the status.
 */
package jp.co.obraria.android.ls.round.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import jp.co.obraria.android.ls.round.Content;

/**
 * LS IDを生成し、ローカルストレージに保存する.
 */
public class Generator {

	public static final int STATUS_SUCCESS = 0;
	/** The ID or the advertising ID could not be made. */
	public static final int STATUS_GENERATE_FAILED = 1;
	/** The values could not be written to local storage. */
	public static final int STATUS_STORE_FAILED = 2;

	/**
	 * Keeps the second-generation ID (made once), the Android ID and the advertising ID in the
	 * store that Reader reads, and tells the handler when it starts and ends.
	 */
	public static void generate(Context context, Encoder encoder, Content content, LsidHandler handler) {
		handler.onStartGenerateIdentify(context);
		SharedPreferences preferences = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int statusCode = STATUS_SUCCESS;
		// All writes wait in the editor, so any exception before commit leaves the store as it
		// was, including a newly made ID.
		try {
			if (!preferences.contains("lsid_key_v2_20170321_firstcommit")) {
				// The UUID is stored only in encrypted form, so reading it back needs an Encoder
				// with the same app key.
				editor.putString("lsid_key_v2_20170321_firstcommit", encoder.encrypt(UUID.randomUUID().toString()));
			}
			editor.putString("androidid_ket_20170321_firstcommit",
					Secure.getString(context.getContentResolver(), Secure.ANDROID_ID));
			// This call blocks and throws on the main thread, which would end as
			// STATUS_GENERATE_FAILED, so generate has to be called from a worker thread.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			editor.putString("advertisingid_key_20170411_firstcommit", info.getId());
			editor.putBoolean("advertisingid_flag_key_20170411_firstcommit", info.isLimitAdTrackingEnabled());
			if (!editor.commit()) {
				statusCode = STATUS_STORE_FAILED;
			}
		} catch (Exception e) {
			statusCode = STATUS_GENERATE_FAILED;
		}
		handler.onEndGenerateIdentify(statusCode);
	}
}
