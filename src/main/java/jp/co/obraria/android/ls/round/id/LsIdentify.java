/*
 * Wraps one ID string, fixed at construction, that toString returns unchanged.
 */
package jp.co.obraria.android.ls.round.id;

/**
 * LS IDをデータ型として保持するValue Object.
 */
public class LsIdentify {

	/** The default that Reader passes to SharedPreferences and compares by reference. */
	public static final String NOT_FOUND = "";

	private final String id;

	public LsIdentify(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
