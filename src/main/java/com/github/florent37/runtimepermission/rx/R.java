package com.github.florent37.runtimepermission.rx;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 0x7f04010b;
        public static final int fontProviderAuthority = 0x7f04010d;
        public static final int fontProviderCerts = 0x7f04010e;
        public static final int fontProviderFetchStrategy = 0x7f04010f;
        public static final int fontProviderFetchTimeout = 0x7f040110;
        public static final int fontProviderPackage = 0x7f040111;
        public static final int fontProviderQuery = 0x7f040112;
        public static final int fontStyle = 0x7f040113;
        public static final int fontWeight = 0x7f040115;
        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600be;
        public static final int notification_icon_bg_color = 0x7f0600bf;
        public static final int ripple_material_light = 0x7f0600cd;
        public static final int secondary_text_default_material_light = 0x7f0600d1;
        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070051;
        public static final int compat_button_inset_vertical_material = 0x7f070052;
        public static final int compat_button_padding_horizontal_material = 0x7f070053;
        public static final int compat_button_padding_vertical_material = 0x7f070054;
        public static final int compat_control_corner_material = 0x7f070055;
        public static final int notification_action_icon_size = 0x7f070104;
        public static final int notification_action_text_size = 0x7f070105;
        public static final int notification_big_circle_margin = 0x7f070106;
        public static final int notification_content_margin_start = 0x7f070107;
        public static final int notification_large_icon_height = 0x7f070108;
        public static final int notification_large_icon_width = 0x7f070109;
        public static final int notification_main_column_padding_top = 0x7f07010a;
        public static final int notification_media_narrow_margin = 0x7f07010b;
        public static final int notification_right_icon_size = 0x7f07010c;
        public static final int notification_right_side_padding_top = 0x7f07010d;
        public static final int notification_small_icon_background_padding = 0x7f07010e;
        public static final int notification_small_icon_size_as_large = 0x7f07010f;
        public static final int notification_subtext_size = 0x7f070110;
        public static final int notification_top_pad = 0x7f070111;
        public static final int notification_top_pad_large_text = 0x7f070112;
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f080141;
        public static final int notification_bg = 0x7f080142;
        public static final int notification_bg_low = 0x7f080143;
        public static final int notification_bg_low_normal = 0x7f080144;
        public static final int notification_bg_low_pressed = 0x7f080145;
        public static final int notification_bg_normal = 0x7f080146;
        public static final int notification_bg_normal_pressed = 0x7f080147;
        public static final int notification_icon_background = 0x7f080148;
        public static final int notification_template_icon_bg = 0x7f080149;
        public static final int notification_template_icon_low_bg = 0x7f08014a;
        public static final int notification_tile_bg = 0x7f08014b;
        public static final int notify_panel_notification_icon_bg = 0x7f08014c;
        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f090032;
        public static final int action_divider = 0x7f090034;
        public static final int action_image = 0x7f090035;
        public static final int action_text = 0x7f09003b;
        public static final int actions = 0x7f09003c;
        public static final int async = 0x7f090046;
        public static final int blocking = 0x7f090053;
        public static final int chronometer = 0x7f09007b;
        public static final int forever = 0x7f0900fc;
        public static final int icon = 0x7f09010e;
        public static final int icon_group = 0x7f09010f;
        public static final int info = 0x7f090115;
        public static final int italic = 0x7f090117;
        public static final int line1 = 0x7f090191;
        public static final int line3 = 0x7f090192;
        public static final int normal = 0x7f0901d2;
        public static final int notification_background = 0x7f0901d4;
        public static final int notification_main_column = 0x7f0901d5;
        public static final int notification_main_column_container = 0x7f0901d6;
        public static final int right_icon = 0x7f0901fd;
        public static final int right_side = 0x7f0901fe;
        public static final int tag_transition_group = 0x7f090269;
        public static final int text = 0x7f090270;
        public static final int text2 = 0x7f090271;
        public static final int time = 0x7f090280;
        public static final int title = 0x7f090282;
        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a0018;
        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c00a4;
        public static final int notification_action_tombstone = 0x7f0c00a5;
        public static final int notification_template_custom_big = 0x7f0c00ac;
        public static final int notification_template_icon_group = 0x7f0c00ad;
        public static final int notification_template_part_chronometer = 0x7f0c00b1;
        public static final int notification_template_part_time = 0x7f0c00b2;
        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0f01e6;
        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f100122;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100123;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100125;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100128;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f10012a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1001d5;
        public static final int Widget_Compat_NotificationActionText = 0x7f1001d6;
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = { R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, 0x7f040114, R.attr.fontWeight, 0x7f0402af };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        private styleable() {
        }
    }
}
