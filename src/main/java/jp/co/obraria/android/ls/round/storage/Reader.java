/*
 * Reads identifiers and ad settings that other code has stored in the private SharedPreferences
 * file "lsid_store_20160907_firstcommit", and wraps them as LsIdentify objects, plain strings or a
 * JSONObject. getLsIdentify prefers the first-generation ID. When that ID is absent, it derives
 * one from the second-generation entry: the entry is decrypted with the given Encoder, then the
 * result is passed to a Codec class that is loaded by name through reflection. Every accessor
 * falls back to a default when its key is missing, so callers get NOT_FOUND, an empty string or
 * true instead of an exception.
 */
package jp.co.obraria.android.ls.round.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.lang.reflect.Method;

import jp.co.obraria.android.ls.round.Settings;
import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.LsIdentify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LS IDの読み出しを行う.
 *
 */
public class Reader {

	public static final boolean BOOLEAN_TRUE = true;
	public static final String STRING_EMPTY = "";

	/**
	 * LS IDを取得する.
	 *
	 * @param context アプリケーションコンテキスト
	 * @param encoder ローカルストレージ上のデータを復号するためのアルゴリズムを保持しているValue Object
	 *
	 * @return 読み出した値をデータ型として保持しているValue Object
	 */
	public static LsIdentify getLsIdentify(Context context, Encoder encoder) {
		// NOT_FOUND is returned when no first-generation ID has been stored.
		String id = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE)
				.getString("lsid_key_20160907_firstcommit", LsIdentify.NOT_FOUND);

		// The comparison is by reference against the NOT_FOUND default passed to getString just
		// above.
		if (id == LsIdentify.NOT_FOUND) {
			try {
				// 第二世代のIDを復号し、POPGateのCodecをリフレクションで呼び出して変換する。
				Object result = invokeStaticMethod(
						"jp.co.obraria.app.android.lib.commons.security.popgate.Codec",
						"encode",
						new Class<?>[]{ String.class },
						encoder.decrypt(getLsIdentifyV2(context).toString()));
				id = (String) result;
			} catch (Exception e) {
				// In debug builds the failure surfaces as a NotFoundException. Otherwise the ID
				// becomes null and is still wrapped in an LsIdentify.
				if (Settings.DEBUG) {
					e.printStackTrace();
					throw new Resources.NotFoundException("POPGate is not found.");
				}
				id = null;
			}
		}
		return new LsIdentify(id);
	}

	/**
	 * LS IDを取得する(第二世代).
	 *
	 * @param context アプリケーションコンテキスト
	 *
	 * @return 読み出した値をデータ型として保持しているValue Object
	 */
	public static LsIdentify getLsIdentifyV2(Context context) {
		// Uses the same preference file as the first-generation ID but a separate key, so both
		// generations can be stored side by side. A missing key yields an LsIdentify holding
		// NOT_FOUND.
		String id = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE)
				.getString("lsid_key_v2_20170321_firstcommit", LsIdentify.NOT_FOUND);
		return new LsIdentify(id);
	}

	/**
	 * ADID（Google Advertising Identifier）を取得する.
	 *
	 * @param context アプリケーションコンテキスト
	 *
	 * @return ADID
	 */
	public static String getAdvertisingIdentify(Context context) {
		// Returns an empty string when no advertising ID has been stored.
		String id = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE)
				.getString("advertisingid_key_20170411_firstcommit", STRING_EMPTY);
		return id;
	}

	/**
	 * Limit Ad Tracking設定情報を取得する.
	 *
	 * @param context アプリケーションコンテキスト
	 *
	 * @return Limit Ad Tracking設定
	 */
	public static boolean getLimitAdTracking(Context context) {
		// With nothing stored, the default of true means ad tracking is treated as limited.
		boolean isLimitAdTracking = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE)
				.getBoolean("advertisingid_flag_key_20170411_firstcommit", BOOLEAN_TRUE);
		return isLimitAdTracking;
	}

	/**
	 * ADID（Google Advertising Identifier）とLimitAdTracking設定を取得する.<br>
	 * Key =
	 * <ul>
	 * <li>advertisingIdentify : ADID
	 * <li>isLimitAdTracking : Limit Ad Tracking設定
	 * </ul>
	 *
	 * @param context アプリケーションコンテキスト
	 *
	 * @return ADIDとLimitAdTracking設定をまとめたJSONObject
	 */
	public static JSONObject getAdIdInfo(Context context) {
		// Reads the same two keys as getAdvertisingIdentify and getLimitAdTracking, with the same
		// defaults, from one preferences instance.
		SharedPreferences sharedPreferences = context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE);
		String id = sharedPreferences.getString("advertisingid_key_20170411_firstcommit", STRING_EMPTY);
		boolean isLimitAdTracking = sharedPreferences.getBoolean("advertisingid_flag_key_20170411_firstcommit",
				BOOLEAN_TRUE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("advertisingIdentify", id);
			// The flag is stored as the string "true" or "false", not as a JSON boolean. With
			// nothing stored the result is {"advertisingIdentify":"","isLimitAdTracking":"true"}.
			jsonObject.put("isLimitAdTracking", String.valueOf(isLimitAdTracking));
		} catch (JSONException e) {
			if (Settings.DEBUG) {
				e.printStackTrace();
				// Outside debug builds a JSON error is swallowed, and the object is returned with
				// whatever keys were already put.
				throw new Resources.NotFoundException("Advertising identify is not found.");
			}
		}
		return jsonObject;
	}

	public static String getAndroidid(Context context) {
		// Returns LsIdentify.NOT_FOUND as a raw string when the key is missing.
		return context.getSharedPreferences("lsid_store_20160907_firstcommit", Context.MODE_PRIVATE)
				.getString("androidid_ket_20170321_firstcommit", LsIdentify.NOT_FOUND);
	}

    private static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args)
            throws Exception {
        // A null instance tells Method.invoke that the target is static. Class.forName throws
        // ClassNotFoundException when the class is not on the classpath.
        return invokeMethod(Class.forName(className), methodName, null, parameterTypes, args);
    }

    @SuppressWarnings("rawtypes")
    private static Object invokeMethod(Class clazz, String methodName, Object instance, Class<?>[] parameterTypes, Object... args)
            throws Exception {
        Object returnObject = null;
        // getMethod finds only public methods, including inherited ones. It throws
        // NoSuchMethodException when no method has that name and parameter list, and the exception
        // reaches the caller.
        Method method = clazz.getMethod(methodName, parameterTypes);
        if (method != null) {
            returnObject = method.invoke(instance, args);
        }
        return returnObject;
    }

}
