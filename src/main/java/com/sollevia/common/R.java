package com.sollevia.common;

public final class R {
    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = {2130772005, 2130772006};
        public static final int AspectRatioFrameLayout_height_ratio = 1;
        public static final int AspectRatioFrameLayout_width_ratio = 0;
        public static final int[] FlowLayout = {2130772054, 2130772055};
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int[] FontTextView = {2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
                2130772061, 2130772062};
        public static final int FontTextView_capitalize = 2;
        public static final int FontTextView_customEllipsize = 3;
        public static final int FontTextView_customEllipsizeLink = 5;
        public static final int FontTextView_customEllipsizeText = 4;
        public static final int FontTextView_defaultDimensionUnit = 6;
        public static final int FontTextView_font = 0;
        public static final int FontTextView_uppercase = 1;

        public styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492906;
        public static final int connectivity_cancel_button = 2131492970;
        public static final int connectivity_message_dialog = 2131492971;
        public static final int connectivity_message_dialog_no_retry = 2131492972;
        public static final int connectivity_no_retry_ok_button = 2131492973;
        public static final int connectivity_ok_button = 2131492974;
        public static final int connectivity_title_dialog = 2131492975;

        public string() {
        }
    }

    public static final class id {
        public static final int unit_dp = 2131361820;
        public static final int unit_px = 2131361821;
        public static final int unit_sp = 2131361822;

        public id() {
        }
    }

    public static final class attr {
        public static final int capitalize = 2130772058;
        public static final int customEllipsize = 2130772059;
        public static final int customEllipsizeLink = 2130772061;
        public static final int customEllipsizeText = 2130772060;
        public static final int defaultDimensionUnit = 2130772062;
        public static final int font = 2130772056;
        public static final int height_ratio = 2130772006;
        public static final int horizontalSpacing = 2130772054;
        public static final int uppercase = 2130772057;
        public static final int verticalSpacing = 2130772055;
        public static final int width_ratio = 2130772005;

        public attr() {
        }
    }

}
