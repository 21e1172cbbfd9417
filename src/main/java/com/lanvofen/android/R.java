package com.lanvofen.android;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 0x7f03008e;

        public static final int fontProviderAuthority = 0x7f030090;

        public static final int fontProviderCerts = 0x7f030091;

        public static final int fontProviderFetchStrategy = 0x7f030092;

        public static final int fontProviderFetchTimeout = 0x7f030093;

        public static final int fontProviderPackage = 0x7f030094;

        public static final int fontProviderQuery = 0x7f030095;

        public static final int fontStyle = 0x7f030096;

        public static final int fontWeight = 0x7f030097;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f050069;

        public static final int notification_icon_bg_color = 0x7f05006a;

        public static final int notification_material_background_media_default_color = 0x7f05006b;

        public static final int primary_text_default_material_dark = 0x7f050070;

        public static final int ripple_material_light = 0x7f050075;

        public static final int secondary_text_default_material_dark = 0x7f050076;

        public static final int secondary_text_default_material_light = 0x7f050077;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f06004b;

        public static final int compat_button_inset_vertical_material = 0x7f06004c;

        public static final int compat_button_padding_horizontal_material = 0x7f06004d;

        public static final int compat_button_padding_vertical_material = 0x7f06004e;

        public static final int compat_control_corner_material = 0x7f06004f;

        public static final int notification_action_icon_size = 0x7f060065;

        public static final int notification_action_text_size = 0x7f060066;

        public static final int notification_big_circle_margin = 0x7f060067;

        public static final int notification_content_margin_start = 0x7f060068;

        public static final int notification_large_icon_height = 0x7f060069;

        public static final int notification_large_icon_width = 0x7f06006a;

        public static final int notification_main_column_padding_top = 0x7f06006b;

        public static final int notification_media_narrow_margin = 0x7f06006c;

        public static final int notification_right_icon_size = 0x7f06006d;

        public static final int notification_right_side_padding_top = 0x7f06006e;

        public static final int notification_small_icon_background_padding = 0x7f06006f;

        public static final int notification_small_icon_size_as_large = 0x7f060070;

        public static final int notification_subtext_size = 0x7f060071;

        public static final int notification_top_pad = 0x7f060072;

        public static final int notification_top_pad_large_text = 0x7f060073;
    }

    public static final class drawable {
        private drawable() {}

        public static final int icon = 0x7f07008c;

        public static final int notification_action_background = 0x7f070090;

        public static final int notification_bg = 0x7f070091;

        public static final int notification_bg_low = 0x7f070092;

        public static final int notification_bg_low_normal = 0x7f070093;

        public static final int notification_bg_low_pressed = 0x7f070094;

        public static final int notification_bg_normal = 0x7f070095;

        public static final int notification_bg_normal_pressed = 0x7f070096;

        public static final int notification_icon_background = 0x7f070097;

        public static final int notification_template_icon_bg = 0x7f070098;

        public static final int notification_template_icon_low_bg = 0x7f070099;

        public static final int notification_tile_bg = 0x7f07009a;

        public static final int notify_panel_notification_icon_bg = 0x7f07009b;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 0x7f08000c;

        public static final int action_container = 0x7f080014;

        public static final int action_divider = 0x7f080016;

        public static final int action_image = 0x7f080017;

        public static final int action_text = 0x7f08001d;

        public static final int actions = 0x7f08001e;

        public static final int async = 0x7f080029;

        public static final int blocking = 0x7f080043;

        public static final int cancel_action = 0x7f08005a;

        public static final int chronometer = 0x7f080066;

        public static final int end_padder = 0x7f0800b1;

        public static final int forever = 0x7f0800ce;

        public static final int icon = 0x7f0800ef;

        public static final int icon_group = 0x7f0800f0;

        public static final int info = 0x7f0800f9;

        public static final int italic = 0x7f0800fc;

        public static final int line1 = 0x7f08011d;

        public static final int line3 = 0x7f08011e;

        public static final int media_actions = 0x7f080140;

        public static final int normal = 0x7f08015a;

        public static final int notification_background = 0x7f08015c;

        public static final int notification_main_column = 0x7f08015d;

        public static final int notification_main_column_container = 0x7f08015e;

        public static final int right_icon = 0x7f08018c;

        public static final int right_side = 0x7f08018e;

        public static final int status_bar_latest_event_content = 0x7f0801e7;

        public static final int text = 0x7f080208;

        public static final int text2 = 0x7f080209;

        public static final int time = 0x7f08020e;

        public static final int title = 0x7f080216;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f090002;

        public static final int status_bar_notification_info_maxnum = 0x7f09000b;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0a007c;

        public static final int notification_action_tombstone = 0x7f0a007d;

        public static final int notification_media_action = 0x7f0a007e;

        public static final int notification_media_cancel_action = 0x7f0a007f;

        public static final int notification_template_big_media = 0x7f0a0080;

        public static final int notification_template_big_media_custom = 0x7f0a0081;

        public static final int notification_template_big_media_narrow = 0x7f0a0082;

        public static final int notification_template_big_media_narrow_custom = 0x7f0a0083;

        public static final int notification_template_custom_big = 0x7f0a0084;

        public static final int notification_template_icon_group = 0x7f0a0085;

        public static final int notification_template_lines_media = 0x7f0a0086;

        public static final int notification_template_media = 0x7f0a0087;

        public static final int notification_template_media_custom = 0x7f0a0088;

        public static final int notification_template_part_chronometer = 0x7f0a0089;

        public static final int notification_template_part_time = 0x7f0a008a;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 0x7f0d01a6;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f0e0103;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0104;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e0105;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0106;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0107;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0108;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0109;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e010a;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e010b;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e010c;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0174;

        public static final int Widget_Compat_NotificationActionText = 0x7f0e0175;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {
        0x7f030090, 0x7f030091, 0x7f030092, 0x7f030093, 0x7f030094, 0x7f030095
        };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
        0x7f03008e, 0x7f030096, 0x7f030097
        };

        public static final int FontFamilyFont_font = 0;

        public static final int FontFamilyFont_fontStyle = 1;

        public static final int FontFamilyFont_fontWeight = 2;
    }
}
