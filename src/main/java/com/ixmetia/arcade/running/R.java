package com.ixmetia.arcade.running;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131427328;
        public static final int ga_reportUncaughtExceptions = 2131427329;
    }

    public static final class color {
        public static final int colorAccent = 2131099648;
        public static final int colorPrimary = 2131099649;
        public static final int colorPrimaryDark = 2131099650;
        public static final int common_google_signin_btn_text_dark = 2131099659;
        public static final int common_google_signin_btn_text_dark_default = 2131099651;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099652;
        public static final int common_google_signin_btn_text_dark_focused = 2131099653;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099654;
        public static final int common_google_signin_btn_text_light = 2131099660;
        public static final int common_google_signin_btn_text_light_default = 2131099655;
        public static final int common_google_signin_btn_text_light_disabled = 2131099656;
        public static final int common_google_signin_btn_text_light_focused = 2131099657;
        public static final int common_google_signin_btn_text_light_pressed = 2131099658;
        public static final int common_google_signin_btn_tint = 2131099661;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int common_full_open_on_phone = 2130837505;
        public static final int common_google_signin_btn_icon_dark = 2130837506;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837507;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837508;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837509;
        public static final int common_google_signin_btn_icon_disabled = 2130837510;
        public static final int common_google_signin_btn_icon_light = 2130837511;
        public static final int common_google_signin_btn_icon_light_focused = 2130837512;
        public static final int common_google_signin_btn_icon_light_normal = 2130837513;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837514;
        public static final int common_google_signin_btn_text_dark = 2130837515;
        public static final int common_google_signin_btn_text_dark_focused = 2130837516;
        public static final int common_google_signin_btn_text_dark_normal = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837518;
        public static final int common_google_signin_btn_text_disabled = 2130837519;
        public static final int common_google_signin_btn_text_light = 2130837520;
        public static final int common_google_signin_btn_text_light_focused = 2130837521;
        public static final int common_google_signin_btn_text_light_normal = 2130837522;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837523;
        public static final int googleg_disabled_color_18 = 2130837524;
        public static final int googleg_standard_color_18 = 2130837525;
        public static final int ic_launcher = 2130837526;
        public static final int ic_launcher_background = 2130837527;
        public static final int logo_arcade_running_md = 2130837528;
    }

    public static final class id {
        public static final int action_settings = 2131623965;
        public static final int adjust_height = 2131623936;
        public static final int adjust_width = 2131623937;
        public static final int auto = 2131623942;
        public static final int commentaire = 2131623945;
        public static final int dark = 2131623943;
        public static final int device_address = 2131623958;
        public static final int device_name = 2131623957;
        public static final int emptyGarmin = 2131623947;
        public static final int icon_only = 2131623939;
        public static final int label_RSSI = 2131623955;
        public static final int light = 2131623944;
        public static final int listGarmin = 2131623946;
        public static final int listView_AlreadyConnectedDevices = 2131623949;
        public static final int listView_FoundDevices = 2131623951;
        public static final int load_devices = 2131623966;
        public static final int menu_connect = 2131623961;
        public static final int menu_disconnect = 2131623962;
        public static final int menu_refresh = 2131623960;
        public static final int menu_scan = 2131623963;
        public static final int menu_stop = 2131623964;
        public static final int none = 2131623938;
        public static final int progressBar_multiDeviceRSSI = 2131623956;
        public static final int standard = 2131623940;
        public static final int textView = 2131623959;
        public static final int textView_AlreadyConnectedTitle = 2131623948;
        public static final int textView_FoundDeviceTitle = 2131623950;
        public static final int textView_multiDeviceName = 2131623954;
        public static final int textView_multiDeviceType = 2131623953;
        public static final int videoView = 2131623952;
        public static final int wide = 2131623941;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class layout {
        public static final int actionbar_indeterminate_progress = 2130968576;
        public static final int activity_button_manager = 2130968577;
        public static final int activity_device_scan = 2130968578;
        public static final int activity_main = 2130968579;
        public static final int activity_main_garmin = 2130968580;
        public static final int activity_multidevice_scan = 2130968581;
        public static final int activity_vpfullscreen = 2130968582;
        public static final int layout_multidevice_searchresult = 2130968583;
        public static final int listitem_device = 2130968584;
        public static final int strava1 = 2130968585;
    }

    public static final class menu {
        public static final int gatt_services = 2131558400;
        public static final int main = 2131558401;
        public static final int main_garmin = 2131558402;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int app_icon_round = 2130903041;
        public static final int ic_launcher = 2130903042;
    }

    public static final class string {
        public static final int achievement_first_play_service_auth = 2131165224;
        public static final int achievement_hidden_achievement_example = 2131165222;
        public static final int achievement_incremental_achievement_example = 2131165223;
        public static final int achievement_score_submit = 2131165225;
        public static final int achievement_simple_achievement_example = 2131165221;
        public static final int action_settings = 2131165234;
        public static final int app_id = 2131165220;
        public static final int app_name = 2131165184;
        public static final int ble_not_supported = 2131165185;
        public static final int com_crashlytics_android_build_id = 2131165201;
        public static final int common_google_play_services_enable_button = 2131165203;
        public static final int common_google_play_services_enable_text = 2131165204;
        public static final int common_google_play_services_enable_title = 2131165205;
        public static final int common_google_play_services_install_button = 2131165206;
        public static final int common_google_play_services_install_text = 2131165207;
        public static final int common_google_play_services_install_title = 2131165208;
        public static final int common_google_play_services_notification_ticker = 2131165209;
        public static final int common_google_play_services_unknown_issue = 2131165202;
        public static final int common_google_play_services_unsupported_text = 2131165210;
        public static final int common_google_play_services_update_button = 2131165211;
        public static final int common_google_play_services_update_text = 2131165212;
        public static final int common_google_play_services_update_title = 2131165213;
        public static final int common_google_play_services_updating_text = 2131165214;
        public static final int common_google_play_services_wear_update_text = 2131165215;
        public static final int common_open_on_phone = 2131165216;
        public static final int common_signin_button_text = 2131165217;
        public static final int common_signin_button_text_long = 2131165218;
        public static final int connected = 2131165186;
        public static final int disconnected = 2131165187;
        public static final int error_bluetooth_not_supported = 2131165188;
        public static final int event_open_play_service_tab = 2131165227;
        public static final int ga_trackingId = 2131165219;
        public static final int hello_world = 2131165235;
        public static final int label_data = 2131165189;
        public static final int label_device_address = 2131165190;
        public static final int label_state = 2131165191;
        public static final int leaderboard_best_scores = 2131165226;
        public static final int menu_connect = 2131165192;
        public static final int menu_disconnect = 2131165193;
        public static final int menu_scan = 2131165194;
        public static final int menu_stop = 2131165195;
        public static final int no_data = 2131165196;
        public static final int quest_play_service_intro = 2131165228;
        public static final int quest_rt = 2131165231;
        public static final int quest_rt2 = 2131165232;
        public static final int quest_rt3 = 2131165233;
        public static final int quest_t3 = 2131165230;
        public static final int quest_test3 = 2131165229;
        public static final int title_devices = 2131165197;
        public static final int unknown_characteristic = 2131165198;
        public static final int unknown_device = 2131165199;
        public static final int unknown_service = 2131165200;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230721;
        public static final int AppTheme = 2131230720;
        public static final int BaseUnityTheme = 2131230723;
        public static final int UnityThemeSelector = 2131230722;
        public static final int UnityThemeSelector_Translucent = 2131230724;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        public static final int file_paths = 2131034112;
    }
}
