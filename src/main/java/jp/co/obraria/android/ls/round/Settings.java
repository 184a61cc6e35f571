package jp.co.obraria.android.ls.round;

/**
 * LS IDライブラリの設定.
 */
public class Settings {

	/** A release build: errors are not raised. */
	public static final boolean DEBUG = false;
}
