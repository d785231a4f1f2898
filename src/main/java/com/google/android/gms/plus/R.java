package com.google.android.gms.plus;

public final class R {
    public static final class styleable {
        public static final int[] LoadingImageView = {2130772074, 2130772075, 2130772076};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082,
                2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090,
                2130772091, 2130772092};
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

        public styleable() {
        }
    }

    public static final class style {

        public style() {
        }
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131492942;
        public static final int common_android_wear_update_text = 2131492943;
        public static final int common_android_wear_update_title = 2131492944;
        public static final int common_google_play_services_enable_button = 2131492945;
        public static final int common_google_play_services_enable_text = 2131492946;
        public static final int common_google_play_services_enable_title = 2131492947;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131492948;
        public static final int common_google_play_services_install_button = 2131492949;
        public static final int common_google_play_services_install_text_phone = 2131492950;
        public static final int common_google_play_services_install_text_tablet = 2131492951;
        public static final int common_google_play_services_install_title = 2131492952;
        public static final int common_google_play_services_invalid_account_text = 2131492953;
        public static final int common_google_play_services_invalid_account_title = 2131492954;
        public static final int common_google_play_services_needs_enabling_title = 2131492955;
        public static final int common_google_play_services_network_error_text = 2131492956;
        public static final int common_google_play_services_network_error_title = 2131492957;
        public static final int common_google_play_services_notification_needs_installation_title = 2131492958;
        public static final int common_google_play_services_notification_needs_update_title = 2131492959;
        public static final int common_google_play_services_notification_ticker = 2131492960;
        public static final int common_google_play_services_unknown_issue = 2131492961;
        public static final int common_google_play_services_unsupported_text = 2131492962;
        public static final int common_google_play_services_unsupported_title = 2131492963;
        public static final int common_google_play_services_update_button = 2131492964;
        public static final int common_google_play_services_update_text = 2131492965;
        public static final int common_google_play_services_update_title = 2131492966;
        public static final int common_open_on_phone = 2131492967;
        public static final int common_signin_button_text = 2131492968;
        public static final int common_signin_button_text_long = 2131492969;

        public string() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034113;

        public raw() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427334;

        public integer() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131361828;
        public static final int adjust_width = 2131361829;
        public static final int hybrid = 2131361830;
        public static final int none = 2131361808;
        public static final int normal = 2131361804;
        public static final int satellite = 2131361831;
        public static final int terrain = 2131361832;
        public static final int wrap_content = 2131361838;

        public id() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837611;
        public static final int common_ic_googleplayservices = 2130837612;
        public static final int common_signin_btn_icon_dark = 2130837613;
        public static final int common_signin_btn_icon_disabled_dark = 2130837614;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837615;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837616;
        public static final int common_signin_btn_icon_disabled_light = 2130837617;
        public static final int common_signin_btn_icon_focus_dark = 2130837618;
        public static final int common_signin_btn_icon_focus_light = 2130837619;
        public static final int common_signin_btn_icon_light = 2130837620;
        public static final int common_signin_btn_icon_normal_dark = 2130837621;
        public static final int common_signin_btn_icon_normal_light = 2130837622;
        public static final int common_signin_btn_icon_pressed_dark = 2130837623;
        public static final int common_signin_btn_icon_pressed_light = 2130837624;
        public static final int common_signin_btn_text_dark = 2130837625;
        public static final int common_signin_btn_text_disabled_dark = 2130837626;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837627;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837628;
        public static final int common_signin_btn_text_disabled_light = 2130837629;
        public static final int common_signin_btn_text_focus_dark = 2130837630;
        public static final int common_signin_btn_text_focus_light = 2130837631;
        public static final int common_signin_btn_text_light = 2130837632;
        public static final int common_signin_btn_text_normal_dark = 2130837633;
        public static final int common_signin_btn_text_normal_light = 2130837634;
        public static final int common_signin_btn_text_pressed_dark = 2130837635;
        public static final int common_signin_btn_text_pressed_light = 2130837636;
        public static final int ic_plusone_medium_off_client = 2130837674;
        public static final int ic_plusone_small_off_client = 2130837675;
        public static final int ic_plusone_standard_off_client = 2130837676;
        public static final int ic_plusone_tall_off_client = 2130837677;
        public static final int powered_by_google_dark = 2130837807;
        public static final int powered_by_google_light = 2130837808;

        public drawable() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230761;
        public static final int common_signin_btn_dark_text_default = 2131230762;
        public static final int common_signin_btn_dark_text_disabled = 2131230763;
        public static final int common_signin_btn_dark_text_focused = 2131230764;
        public static final int common_signin_btn_dark_text_pressed = 2131230765;
        public static final int common_signin_btn_default_background = 2131230766;
        public static final int common_signin_btn_light_text_default = 2131230767;
        public static final int common_signin_btn_light_text_disabled = 2131230768;
        public static final int common_signin_btn_light_text_focused = 2131230769;
        public static final int common_signin_btn_light_text_pressed = 2131230770;
        public static final int common_signin_btn_text_dark = 2131230857;
        public static final int common_signin_btn_text_light = 2131230858;

        public color() {
        }
    }

    public static final class attr {
        public static final int cameraBearing = 2130772078;
        public static final int cameraTargetLat = 2130772079;
        public static final int cameraTargetLng = 2130772080;
        public static final int cameraTilt = 2130772081;
        public static final int cameraZoom = 2130772082;
        public static final int circleCrop = 2130772076;
        public static final int imageAspectRatio = 2130772075;
        public static final int imageAspectRatioAdjust = 2130772074;
        public static final int liteMode = 2130772083;
        public static final int mapType = 2130772077;
        public static final int uiCompass = 2130772084;
        public static final int uiMapToolbar = 2130772092;
        public static final int uiRotateGestures = 2130772085;
        public static final int uiScrollGestures = 2130772086;
        public static final int uiTiltGestures = 2130772087;
        public static final int uiZoomControls = 2130772088;
        public static final int uiZoomGestures = 2130772089;
        public static final int useViewLifecycle = 2130772090;
        public static final int zOrderOnTop = 2130772091;

        public attr() {
        }
    }

}
