package com.elvodex.livewallpaper.lightningstorm.lite;

public final class R {
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int service_name=0x7f060001;
        public static final int service_description=0x7f060002;
        public static final int settings_title=0x7f060003;
        public static final int get_more_live_wallpapers_string=0x7f060004;
        public static final int sku_name=0x7f060005;
        public static final int sku_market_prefix=0x7f060006;
        public static final int get_more_live_wallpapers_url=0x7f060007;
        public static final int upsell_message=0x7f060008;
    }
    public static final class layout {
        public static final int nook_main=0x7f030000;
        public static final int settings_activity_layout=0x7f030001;
    }
    public static final class id {
        public static final int nook_main_panel=0x7f070000;
        public static final int text_holder=0x7f070001;
        public static final int nook_main_description_title=0x7f070002;
        public static final int nook_main_description_text=0x7f070003;
        public static final int nook_main_instructions_title=0x7f070004;
        public static final int nook_main_instructions_text=0x7f070005;
        public static final int buttons_holder=0x7f070006;
        public static final int nook_main_open_wallpaper_menu_button=0x7f070007;
        public static final int nook_main_open_this_lw_settings_button=0x7f070008;
        public static final int nook_main_close_button=0x7f070009;
        public static final int button_full_version=0x7f07000a;
        public static final int button_more_wallpapers=0x7f07000b;
        public static final int button_close=0x7f07000c;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bn_btn=0x7f020001;
        public static final int bn_btn_normal=0x7f020002;
        public static final int bn_btn_pressed=0x7f020003;
        public static final int bn_main_bg=0x7f020004;
        public static final int bn_text_panel_bg=0x7f020005;
        public static final int cloud_big_fuzzy_1=0x7f020006;
        public static final int cloud_big_fuzzy_2=0x7f020007;
        public static final int cloud_big_fuzzy_3=0x7f020008;
        public static final int cloud_big_fuzzy_4=0x7f020009;
        public static final int cloud_small_fuzzy_1=0x7f02000a;
        public static final int cloud_small_fuzzy_2=0x7f02000b;
        public static final int cloud_small_fuzzy_3=0x7f02000c;
        public static final int cloud_small_fuzzy_4=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int icon_lw_picker=0x7f02000f;
        public static final int lightning_1g=0x7f020010;
        public static final int lightning_2g=0x7f020011;
        public static final int rain_1=0x7f020012;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int background_speed_names=0x7f050000;
        public static final int background_speed_values=0x7f050001;
        public static final int cloud_speed_names=0x7f050002;
        public static final int cloud_speed_values=0x7f050003;
        public static final int rain_speed_names=0x7f050004;
        public static final int rain_speed_values=0x7f050005;
        public static final int strike_frequency_names=0x7f050006;
        public static final int strike_frequency_values=0x7f050007;
        public static final int rain_amount_names=0x7f050008;
        public static final int rain_amount_values_v2=0x7f050009;
        public static final int rain_style_names=0x7f05000a;
        public static final int rain_style_values=0x7f05000b;
        public static final int count_names=0x7f05000c;
        public static final int count_values=0x7f05000d;
        public static final int color_entries=0x7f05000e;
        public static final int color_values=0x7f05000f;
        public static final int texture_atlas=0x7f050010;
    }
}
