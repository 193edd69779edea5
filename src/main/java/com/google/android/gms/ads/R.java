package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772012;
        public static final int adSizes = 2130772013;
        public static final int adUnitId = 2130772014;
        public static final int ambientEnabled = 2130772175;
        public static final int appTheme = 2130772237;
        public static final int buttonSize = 2130772206;
        public static final int buyButtonAppearance = 2130772244;
        public static final int buyButtonHeight = 2130772241;
        public static final int buyButtonText = 2130772243;
        public static final int buyButtonWidth = 2130772242;
        public static final int cameraBearing = 2130772160;
        public static final int cameraTargetLat = 2130772161;
        public static final int cameraTargetLng = 2130772162;
        public static final int cameraTilt = 2130772163;
        public static final int cameraZoom = 2130772164;
        public static final int circleCrop = 2130772158;
        public static final int colorScheme = 2130772207;
        public static final int environment = 2130772238;
        public static final int fragmentMode = 2130772240;
        public static final int fragmentStyle = 2130772239;
        public static final int imageAspectRatio = 2130772157;
        public static final int imageAspectRatioAdjust = 2130772156;
        public static final int liteMode = 2130772165;
        public static final int mapType = 2130772159;
        public static final int maskedWalletDetailsBackground = 2130772247;
        public static final int maskedWalletDetailsButtonBackground = 2130772249;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772248;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772246;
        public static final int maskedWalletDetailsLogoImageType = 2130772251;
        public static final int maskedWalletDetailsLogoTextColor = 2130772250;
        public static final int maskedWalletDetailsTextAppearance = 2130772245;
        public static final int scopeUris = 2130772208;
        public static final int uiCompass = 2130772166;
        public static final int uiMapToolbar = 2130772174;
        public static final int uiRotateGestures = 2130772167;
        public static final int uiScrollGestures = 2130772168;
        public static final int uiTiltGestures = 2130772169;
        public static final int uiZoomControls = 2130772170;
        public static final int uiZoomGestures = 2130772171;
        public static final int useViewLifecycle = 2130772172;
        public static final int windowTransitionStyle = 2130772144;
        public static final int zOrderOnTop = 2130772173;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492930;
        public static final int common_google_signin_btn_text_dark = 2131493042;
        public static final int common_google_signin_btn_text_dark_default = 2131492931;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492932;
        public static final int common_google_signin_btn_text_dark_focused = 2131492933;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492934;
        public static final int common_google_signin_btn_text_light = 2131493043;
        public static final int common_google_signin_btn_text_light_default = 2131492935;
        public static final int common_google_signin_btn_text_light_disabled = 2131492936;
        public static final int common_google_signin_btn_text_light_focused = 2131492937;
        public static final int common_google_signin_btn_text_light_pressed = 2131492938;
        public static final int common_plus_signin_btn_text_dark = 2131493044;
        public static final int common_plus_signin_btn_text_dark_default = 2131492939;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492940;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492941;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492942;
        public static final int common_plus_signin_btn_text_light = 2131493045;
        public static final int common_plus_signin_btn_text_light_default = 2131492943;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492944;
        public static final int common_plus_signin_btn_text_light_focused = 2131492945;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492946;
        public static final int place_autocomplete_prediction_primary_text = 2131492986;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131492987;
        public static final int place_autocomplete_prediction_secondary_text = 2131492988;
        public static final int place_autocomplete_search_hint = 2131492989;
        public static final int place_autocomplete_search_text = 2131492990;
        public static final int place_autocomplete_separator = 2131492991;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131493017;
        public static final int wallet_bright_foreground_holo_dark = 2131493018;
        public static final int wallet_bright_foreground_holo_light = 2131493019;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131493020;
        public static final int wallet_dim_foreground_holo_dark = 2131493021;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131493022;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131493023;
        public static final int wallet_highlighted_text_holo_dark = 2131493024;
        public static final int wallet_highlighted_text_holo_light = 2131493025;
        public static final int wallet_hint_foreground_holo_dark = 2131493026;
        public static final int wallet_hint_foreground_holo_light = 2131493027;
        public static final int wallet_holo_blue_light = 2131493028;
        public static final int wallet_link_text_light = 2131493029;
        public static final int wallet_primary_text_holo_light = 2131493048;
        public static final int wallet_secondary_text_holo_dark = 2131493049;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131230834;
        public static final int place_autocomplete_powered_by_google_height = 2131230835;
        public static final int place_autocomplete_powered_by_google_start = 2131230836;
        public static final int place_autocomplete_prediction_height = 2131230837;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131230838;
        public static final int place_autocomplete_prediction_primary_text = 2131230839;
        public static final int place_autocomplete_prediction_secondary_text = 2131230840;
        public static final int place_autocomplete_progress_horizontal_margin = 2131230841;
        public static final int place_autocomplete_progress_size = 2131230842;
        public static final int place_autocomplete_separator_start = 2131230843;
    }

    public static final class drawable {
        public static final int cast_ic_notification_0 = 2130837663;
        public static final int cast_ic_notification_1 = 2130837664;
        public static final int cast_ic_notification_2 = 2130837665;
        public static final int cast_ic_notification_connecting = 2130837666;
        public static final int cast_ic_notification_on = 2130837667;
        public static final int common_full_open_on_phone = 2130837699;
        public static final int common_google_signin_btn_icon_dark = 2130837700;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837701;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837702;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837703;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837704;
        public static final int common_google_signin_btn_icon_light = 2130837705;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837706;
        public static final int common_google_signin_btn_icon_light_focused = 2130837707;
        public static final int common_google_signin_btn_icon_light_normal = 2130837708;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837709;
        public static final int common_google_signin_btn_text_dark = 2130837710;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837711;
        public static final int common_google_signin_btn_text_dark_focused = 2130837712;
        public static final int common_google_signin_btn_text_dark_normal = 2130837713;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837714;
        public static final int common_google_signin_btn_text_light = 2130837715;
        public static final int common_google_signin_btn_text_light_disabled = 2130837716;
        public static final int common_google_signin_btn_text_light_focused = 2130837717;
        public static final int common_google_signin_btn_text_light_normal = 2130837718;
        public static final int common_google_signin_btn_text_light_pressed = 2130837719;
        public static final int common_ic_googleplayservices = 2130837720;
        public static final int common_plus_signin_btn_icon_dark = 2130837721;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837722;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837723;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837724;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837725;
        public static final int common_plus_signin_btn_icon_light = 2130837726;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837727;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837728;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837729;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837730;
        public static final int common_plus_signin_btn_text_dark = 2130837731;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837732;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837733;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837734;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837735;
        public static final int common_plus_signin_btn_text_light = 2130837736;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837737;
        public static final int common_plus_signin_btn_text_light_focused = 2130837738;
        public static final int common_plus_signin_btn_text_light_normal = 2130837739;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837740;
        public static final int ic_plusone_medium_off_client = 2130837973;
        public static final int ic_plusone_small_off_client = 2130837974;
        public static final int ic_plusone_standard_off_client = 2130837975;
        public static final int ic_plusone_tall_off_client = 2130837976;
        public static final int places_ic_clear = 2130838116;
        public static final int places_ic_search = 2130838117;
        public static final int powered_by_google_dark = 2130838123;
        public static final int powered_by_google_light = 2130838124;
    }

    public static final class id {
        public static final int adjust_height = 2131558449;
        public static final int adjust_width = 2131558450;
        public static final int android_pay = 2131558493;
        public static final int android_pay_dark = 2131558484;
        public static final int android_pay_light = 2131558485;
        public static final int android_pay_light_with_border = 2131558486;
        public static final int auto = 2131558462;
        public static final int book_now = 2131558477;
        public static final int buyButton = 2131558474;
        public static final int buy_now = 2131558478;
        public static final int buy_with = 2131558479;
        public static final int buy_with_google = 2131558480;
        public static final int cast_notification_id = 2131558404;
        public static final int classic = 2131558487;
        public static final int dark = 2131558463;
        public static final int donate_with = 2131558481;
        public static final int donate_with_google = 2131558482;
        public static final int google_wallet_classic = 2131558488;
        public static final int google_wallet_grayscale = 2131558489;
        public static final int google_wallet_monochrome = 2131558490;
        public static final int grayscale = 2131558491;
        public static final int holo_dark = 2131558468;
        public static final int holo_light = 2131558469;
        public static final int hybrid = 2131558451;
        public static final int icon_only = 2131558459;
        public static final int light = 2131558464;
        public static final int logo_only = 2131558483;
        public static final int match_parent = 2131558476;
        public static final int monochrome = 2131558492;
        public static final int none = 2131558434;
        public static final int normal = 2131558430;
        public static final int place_autocomplete_clear_button = 2131558941;
        public static final int place_autocomplete_powered_by_google = 2131558943;
        public static final int place_autocomplete_prediction_primary_text = 2131558945;
        public static final int place_autocomplete_prediction_secondary_text = 2131558946;
        public static final int place_autocomplete_progress = 2131558944;
        public static final int place_autocomplete_search_button = 2131558939;
        public static final int place_autocomplete_search_input = 2131558940;
        public static final int place_autocomplete_separator = 2131558942;
        public static final int production = 2131558470;
        public static final int sandbox = 2131558471;
        public static final int satellite = 2131558452;
        public static final int selectionDetails = 2131558475;
        public static final int slide = 2131558445;
        public static final int standard = 2131558460;
        public static final int strict_sandbox = 2131558472;
        public static final int terrain = 2131558453;
        public static final int test = 2131558473;
        public static final int wide = 2131558461;
        public static final int wrap_content = 2131558439;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361797;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2130903156;
        public static final int place_autocomplete_item_powered_by_google = 2130903157;
        public static final int place_autocomplete_item_prediction = 2130903158;
        public static final int place_autocomplete_progress = 2130903159;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034113;
    }

    public static final class string {
        public static final int accept = 2131099750;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099762;
        public static final int auth_google_play_services_client_google_display_name = 2131099763;
        public static final int cast_notification_connected_message = 2131099779;
        public static final int cast_notification_connecting_message = 2131099780;
        public static final int cast_notification_disconnect = 2131099781;
        public static final int common_google_play_services_api_unavailable_text = 2131099667;
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text_phone = 2131099672;
        public static final int common_google_play_services_install_text_tablet = 2131099673;
        public static final int common_google_play_services_install_title = 2131099674;
        public static final int common_google_play_services_invalid_account_text = 2131099675;
        public static final int common_google_play_services_invalid_account_title = 2131099676;
        public static final int common_google_play_services_network_error_text = 2131099677;
        public static final int common_google_play_services_network_error_title = 2131099678;
        public static final int common_google_play_services_notification_ticker = 2131099679;
        public static final int common_google_play_services_restricted_profile_text = 2131099680;
        public static final int common_google_play_services_restricted_profile_title = 2131099681;
        public static final int common_google_play_services_sign_in_failed_text = 2131099682;
        public static final int common_google_play_services_sign_in_failed_title = 2131099683;
        public static final int common_google_play_services_unknown_issue = 2131099684;
        public static final int common_google_play_services_unsupported_text = 2131099685;
        public static final int common_google_play_services_unsupported_title = 2131099686;
        public static final int common_google_play_services_update_button = 2131099687;
        public static final int common_google_play_services_update_text = 2131099688;
        public static final int common_google_play_services_update_title = 2131099689;
        public static final int common_google_play_services_updating_text = 2131099690;
        public static final int common_google_play_services_updating_title = 2131099691;
        public static final int common_google_play_services_wear_update_text = 2131099692;
        public static final int common_open_on_phone = 2131099693;
        public static final int common_signin_button_text = 2131099694;
        public static final int common_signin_button_text_long = 2131099695;
        public static final int create_calendar_message = 2131099798;
        public static final int create_calendar_title = 2131099799;
        public static final int decline = 2131099801;
        public static final int place_autocomplete_clear_button = 2131099708;
        public static final int place_autocomplete_search_hint = 2131099709;
        public static final int store_picture_message = 2131099907;
        public static final int store_picture_title = 2131099908;
        public static final int wallet_buy_button_place_holder = 2131099711;
    }

    public static final class style {
        public static final int Theme_AppInvite_Preview = 2131296520;
        public static final int Theme_AppInvite_Preview_Base = 2131296284;
        public static final int Theme_IAPTheme = 2131296521;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131296529;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131296530;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131296531;
        public static final int WalletFragmentDefaultStyle = 2131296532;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772012, 2130772013, 2130772014};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] CustomWalletTheme = new int[]{2130772144};
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        public static final int[] LoadingImageView = new int[]{2130772156, 2130772157, 2130772158};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[]{2130772159, 2130772160, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165, 2130772166, 2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174, 2130772175};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = new int[]{2130772206, 2130772207, 2130772208};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] WalletFragmentOptions = new int[]{2130772237, 2130772238, 2130772239, 2130772240};
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int[] WalletFragmentStyle = new int[]{2130772241, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251};
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }
}
