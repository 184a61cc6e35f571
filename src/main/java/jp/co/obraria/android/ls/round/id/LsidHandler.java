/*
 * Generator.generate calls onStartGenerateIdentify before any work and onEndGenerateIdentify once
 * after it, both on the calling thread.
 */
package jp.co.obraria.android.ls.round.id;

import android.content.Context;

/**
 * LS IDの生成の開始と終了を受け取る.
 */
public interface LsidHandler {

	void onStartGenerateIdentify(Context context);

	/**
	 * @param statusCode 0 when the ID was made and stored, else one of the Generator's failure codes
	 */
	void onEndGenerateIdentify(int statusCode);
}
