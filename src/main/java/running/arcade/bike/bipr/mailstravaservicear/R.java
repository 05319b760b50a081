package running.arcade.bike.bipr.mailstravaservicear;

public final class R {

	public static final class array {
		public static final int device_types = 0x7f0c0000;
	}

	public static final class attr {
		/** <code>com.google.android.gms.common.internal.LoadingImageView:circleCrop</code>
			<p>
			@attr description
		
If true, images will be circle-cropped.

		*/
		public static final int circleCrop = 0x7f010002;
		/** Specifies the size of the button. The available sizes are
		 *          
		<ul>
		<li>{@code iconOnly}</li>
		<li>{@code standard}</li>
		<li>{@code wide}</li>
		</ul>
<p>
The actual dimensions corresponding to these sizes vary depending on
		the screen density. 
		<p>
This corresponds to the attribute constants in {@link com.google.android.gms.common.SignInButton SignInButton}:
		<ul>
		<li>{@code #SIZE_ICON_ONLY}</li>
		<li>{@code #SIZE_STANDARD}</li>
		<li>{@code #SIZE_WIDE}</li>
		</ul>
<p>
@attr ref com.google.android.gms.R.styleable#SignInButton_buttonSize
		*/
		public static final int buttonSize = 0x7f010003;
		/** If true, image will be considered to have an aspect ratio identical to
		          the ratio of the specified drawable. If false (the default), image will
		          be resized to the size specified in the layout.

		*/
		public static final int imageAspectRatio = 0x7f010001;
		/** Specifies color scheme for the button. The available color schemes are
		 *          
		<ul>
		<li>{@code light}</li>
		<li>{@code dark}</li>
		</ul>
<p>
This corresponds to the attribute constants in {@link com.google.android.gms.common.SignInButton SignInButton}:
		<ul>
		<li>{@code #COLOR_LIGHT}</li>
		<li>{@code #COLOR_DARK}</li>
		</ul>
<p>
@attr ref com.google.android.gms.R.styleable#SignInButton_colorScheme
		*/
		public static final int colorScheme = 0x7f010004;
		/** {@code <code>com.google.android.gms.common.SignInButton:scopeUris</code>}
			<p>
			@attr description
		 The list of scopes to request when signing in. 
		*/
		public static final int scopeUris = 0x7f010005;
		/** <code>com.google.android.gms.common.internal.LoadingImageView:imageAspectRatioAdjust</code>
			<p>
			@attr description
		
Sets the constraint to adjust for the specified image aspect ratio.
		          Use with {@code imageAspectRatio}. WIDTH (the default) means the ImageView's width will
		          be fixed and the height will be adjusted to match the image. HEIGHT means the ImageView's
		          height will be fixed and the width will be adjusted to match the image.

		*/
		public static final int imageAspectRatioAdjust = 0x7f010000;
	}

	public static final class string {
		public static final int achievement_first_play_service_auth = 0x7f070028;
		public static final int achievement_hidden_achievement_example = 0x7f070026;
		public static final int achievement_incremental_achievement_example = 0x7f070027;
		public static final int achievement_score_submit = 0x7f070029;
		public static final int achievement_simple_achievement_example = 0x7f070025;
		public static final int action_settings = 0x7f070032;
		public static final int app_id = 0x7f070024;
		public static final int app_name = 0x7f070000;
		public static final int ble_not_supported = 0x7f070001;
		public static final int com_crashlytics_android_build_id = 0x7f070011;
		public static final int common_google_play_services_enable_button = 0x7f070013;
		public static final int common_google_play_services_enable_text = 0x7f070014;
		public static final int common_google_play_services_enable_title = 0x7f070015;
		public static final int common_google_play_services_install_button = 0x7f070016;
		public static final int common_google_play_services_install_text = 0x7f070017;
		public static final int common_google_play_services_install_title = 0x7f070018;
		public static final int common_google_play_services_notification_ticker = 0x7f070019;
		public static final int common_google_play_services_unknown_issue = 0x7f070012;
		public static final int common_google_play_services_unsupported_text = 0x7f07001a;
		public static final int common_google_play_services_update_button = 0x7f07001b;
		public static final int common_google_play_services_update_text = 0x7f07001c;
		public static final int common_google_play_services_update_title = 0x7f07001d;
		public static final int common_google_play_services_updating_text = 0x7f07001e;
		public static final int common_google_play_services_wear_update_text = 0x7f07001f;
		public static final int common_open_on_phone = 0x7f070020;
		public static final int common_signin_button_text = 0x7f070021;
		public static final int common_signin_button_text_long = 0x7f070022;
		public static final int connected = 0x7f070002;
		public static final int disconnected = 0x7f070003;
		public static final int error_bluetooth_not_supported = 0x7f070004;
		public static final int event_open_play_service_tab = 0x7f07002b;
		public static final int ga_trackingId = 0x7f070023;
		public static final int hello_world = 0x7f070033;
		public static final int label_data = 0x7f070005;
		public static final int label_device_address = 0x7f070006;
		public static final int label_state = 0x7f070007;
		public static final int leaderboard_best_scores = 0x7f07002a;
		public static final int menu_connect = 0x7f070008;
		public static final int menu_disconnect = 0x7f070009;
		public static final int menu_scan = 0x7f07000a;
		public static final int menu_stop = 0x7f07000b;
		public static final int no_data = 0x7f07000c;
		public static final int quest_play_service_intro = 0x7f07002c;
		public static final int quest_rt = 0x7f07002f;
		public static final int quest_rt2 = 0x7f070030;
		public static final int quest_rt3 = 0x7f070031;
		public static final int quest_t3 = 0x7f07002e;
		public static final int quest_test3 = 0x7f07002d;
		public static final int title_devices = 0x7f07000d;
		public static final int unknown_characteristic = 0x7f07000e;
		public static final int unknown_device = 0x7f07000f;
		public static final int unknown_service = 0x7f070010;
	}

	public static final class xml {
		public static final int file_paths = 0x7f050000;
	}

	public static final class layout {
		public static final int actionbar_indeterminate_progress = 0x7f040000;
		public static final int activity_button_manager = 0x7f040001;
		public static final int activity_device_scan = 0x7f040002;
		public static final int activity_main = 0x7f040003;
		public static final int activity_main_garmin = 0x7f040004;
		public static final int activity_multidevice_scan = 0x7f040005;
		public static final int activity_vpfullscreen = 0x7f040006;
		public static final int layout_multidevice_searchresult = 0x7f040007;
		public static final int listitem_device = 0x7f040008;
		public static final int strava1 = 0x7f040009;
	}

	public static final class menu {
		public static final int gatt_services = 0x7f0d0000;
		public static final int main = 0x7f0d0001;
		public static final int main_garmin = 0x7f0d0002;
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f0b0000;
		public static final int ga_reportUncaughtExceptions = 0x7f0b0001;
	}

	public static final class color {
		public static final int colorAccent = 0x7f060000;
		public static final int colorPrimary = 0x7f060001;
		public static final int colorPrimaryDark = 0x7f060002;
		public static final int common_google_signin_btn_text_dark = 0x7f06000b;
		public static final int common_google_signin_btn_text_dark_default = 0x7f060003;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f060004;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f060005;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f060006;
		public static final int common_google_signin_btn_text_light = 0x7f06000c;
		public static final int common_google_signin_btn_text_light_default = 0x7f060007;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f060008;
		public static final int common_google_signin_btn_text_light_focused = 0x7f060009;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f06000a;
		public static final int common_google_signin_btn_tint = 0x7f06000d;
	}

	public static final class drawable {
		public static final int app_banner = 0x7f020000;
		public static final int common_full_open_on_phone = 0x7f020001;
		public static final int common_google_signin_btn_icon_dark = 0x7f020002;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020003;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020004;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020005;
		public static final int common_google_signin_btn_icon_disabled = 0x7f020006;
		public static final int common_google_signin_btn_icon_light = 0x7f020007;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020008;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020009;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000a;
		public static final int common_google_signin_btn_text_dark = 0x7f02000b;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02000c;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02000d;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02000e;
		public static final int common_google_signin_btn_text_disabled = 0x7f02000f;
		public static final int common_google_signin_btn_text_light = 0x7f020010;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020011;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020012;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f020013;
		public static final int googleg_disabled_color_18 = 0x7f020014;
		public static final int googleg_standard_color_18 = 0x7f020015;
		public static final int ic_launcher = 0x7f020016;
		public static final int ic_launcher_background = 0x7f020017;
		public static final int logo_arcade_running_md = 0x7f020018;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080001;
		public static final int AppTheme = 0x7f080000;
		public static final int BaseUnityTheme = 0x7f080003;
		public static final int UnityThemeSelector = 0x7f080002;
		public static final int UnityThemeSelector_Translucent = 0x7f080004;
	}

	public static final class id {
		public static final int action_settings = 0x7f0e001d;
		public static final int adjust_height = 0x7f0e0000;
		public static final int adjust_width = 0x7f0e0001;
		public static final int auto = 0x7f0e0006;
		public static final int commentaire = 0x7f0e0009;
		public static final int dark = 0x7f0e0007;
		public static final int device_address = 0x7f0e0016;
		public static final int device_name = 0x7f0e0015;
		public static final int emptyGarmin = 0x7f0e000b;
		public static final int icon_only = 0x7f0e0003;
		public static final int label_RSSI = 0x7f0e0013;
		public static final int light = 0x7f0e0008;
		public static final int listGarmin = 0x7f0e000a;
		public static final int listView_AlreadyConnectedDevices = 0x7f0e000d;
		public static final int listView_FoundDevices = 0x7f0e000f;
		public static final int load_devices = 0x7f0e001e;
		public static final int menu_connect = 0x7f0e0019;
		public static final int menu_disconnect = 0x7f0e001a;
		public static final int menu_refresh = 0x7f0e0018;
		public static final int menu_scan = 0x7f0e001b;
		public static final int menu_stop = 0x7f0e001c;
		public static final int none = 0x7f0e0002;
		public static final int progressBar_multiDeviceRSSI = 0x7f0e0014;
		public static final int standard = 0x7f0e0004;
		public static final int textView = 0x7f0e0017;
		public static final int textView_AlreadyConnectedTitle = 0x7f0e000c;
		public static final int textView_FoundDeviceTitle = 0x7f0e000e;
		public static final int textView_multiDeviceName = 0x7f0e0012;
		public static final int textView_multiDeviceType = 0x7f0e0011;
		public static final int videoView = 0x7f0e0010;
		public static final int wide = 0x7f0e0005;
	}

	public static final class mipmap {
		public static final int app_icon = 0x7f030000;
		public static final int app_icon_round = 0x7f030001;
		public static final int ic_launcher = 0x7f030002;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0a0000;
	}

	public static final class styleable {
		public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = { 0x7f010003, 0x7f010004, 0x7f010005 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
}
