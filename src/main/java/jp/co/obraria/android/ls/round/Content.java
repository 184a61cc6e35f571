/*
 * Immutable holder of an app ID, a channel ID and a user ID, fixed at construction.
 */
package jp.co.obraria.android.ls.round;

/**
 * LS IDを生成するアプリケーションの情報を保持するValue Object.
 */
public class Content {

	private final String appId;
	private final String channelId;
	private final String userId;

	public Content(String appId, String channelId, String userId) {
		this.appId = appId;
		this.channelId = channelId;
		this.userId = userId;
	}
}
