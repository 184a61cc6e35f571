package custom.android.res;

public final class R {

	private R() {
		super();
	}


	public static final class id {
		private id() {
			super();
		}


		public static int lib_gcm_agreement_agree_button = 2131165331;
		public static int lib_gcm_agreement_decline_button = 2131165332;
		public static int lib_gcm_agreement_progress = 2131165333;
		public static int lib_gcm_agreement_webview_agreement = 2131165334;
		public static int lib_gcm_agreement_webview_frame = 2131165335;
		public static int webView1 = 2131165438;
	}


	public static final class drawable {
		private drawable() {
			super();
		}


		public static int bg_color = 2131099796;
		public static int large_icon = 2131099820;
		public static int local_notification_icon = 2131099821;
		public static int small_icon = 2131099836;
	}


	public static final class string {
		private string() {
			super();
		}


		public static int LIB_FCM_DIALOG_AGREE = 2131558406;
		public static int LIB_FCM_DIALOG_DECLINE = 2131558407;
		public static int LIB_FCM_DIALOG_TITLE = 2131558408;
		public static int LIB_FCM_DIALOG_WARNING_BODY = 2131558409;
		public static int LIB_FCM_DIALOG_WARNING_INSTALL = 2131558410;
		public static int LIB_FCM_DIALOG_WARNING_PENDING = 2131558411;
		public static int LIB_FCM_DIALOG_WARNING_REJECT = 2131558412;
		public static int LIB_FCM_DIALOG_WARNING_TITLE = 2131558413;
		public static int LIB_FCM_GOOGLE_ACCOUNT_MISSING_INFO = 2131558414;
		public static int LIB_FCM_PREF_CATEGORY1_TITLE = 2131558415;
		public static int LIB_FCM_PREF_CATEGORY2_TITLE = 2131558416;
		public static int LIB_FCM_PREF_CATEGORY3_TITLE = 2131558417;
		public static int LIB_FCM_PREF_KEY_CUSTOMIZEd = 2131558418;
		public static int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX = 2131558419;
		public static int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_SUMMARY_FALSE = 2131558420;
		public static int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_SUMMARY_TURE = 2131558421;
		public static int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_TITLE = 2131558422;
		public static int LIB_FCM_PREF_KEY_IS_NORMAL = 2131558423;
		public static int LIB_FCM_PREF_KEY_IS_NORMAL_SUMMARY_FALSE = 2131558424;
		public static int LIB_FCM_PREF_KEY_IS_NORMAL_SUMMARY_TURE = 2131558425;
		public static int LIB_FCM_PREF_KEY_IS_NORMAL_TITLE = 2131558426;
		public static int LIB_FCM_PREF_KEY_IS_TESTING = 2131558427;
		public static int LIB_FCM_PREF_KEY_IS_TESTING_SUMMARY_FALSE = 2131558428;
		public static int LIB_FCM_PREF_KEY_IS_TESTING_SUMMARY_TURE = 2131558429;
		public static int LIB_FCM_PREF_KEY_IS_TESTING_TITLE = 2131558430;
		public static int LIB_FCM_PREF_KEY_WILLPLAYSOUND = 2131558431;
		public static int LIB_FCM_PREF_KEY_WILLPLAYSOUND_SUMMARY = 2131558432;
		public static int LIB_FCM_PREF_KEY_WILLPLAYSOUND_TITLE = 2131558433;
		public static int LIB_FCM_PREF_KEY_WILLSENDNOTIFICATION = 2131558434;
		public static int LIB_FCM_PREF_KEY_WILLSENDNOTIFICATION_TITLE = 2131558435;
		public static int LIB_FCM_PREF_KEY_WILLVIBRATE = 2131558436;
		public static int LIB_FCM_PREF_KEY_WILLVIBRATE_SUMMARY = 2131558437;
		public static int LIB_FCM_PREF_KEY_WILLVIBRATE_TITLE = 2131558438;
		public static int LIB_GCM_SENDERID = 2131558439;
	}


	public static final class style {
		private style() {
			super();
		}


		public static int CyUnityThemeSelector = 2131624099;
		public static int fcm_AppBaseTheme = 2131624320;
		public static int fcm_AppTheme = 2131624321;
		public static int gcm_Translucent = 2131624322;
		public static int weltenia_AppTheme = 2131624323;
		public static int weltenia_Translucent = 2131624324;
	}


	public static final class xml {
		private xml() {
			super();
		}


		public static int lib_fcm_prefs = 2131755011;
		public static int network_security_config = 2131755012;
	}


	public static final class layout {
		private layout() {
			super();
		}


		public static int lib_fcm_agreement_dialog = 2131296291;
		public static int lib_fcm_custom_push_dialog = 2131296292;
	}


	public static final class bool {
		private bool() {
			super();
		}


		public static int LIB_FCM_IS_UNITY = 2130903040;
	}
}
