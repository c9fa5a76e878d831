package com.velvomex.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int color_accent = 2131034161;
        public static int color_primary = 2131034162;
        public static int color_primary_dark = 2131034163;
        public static int cyan = 2131034164;
        public static int dark_gray = 2131034165;
        public static int default_btn_color = 2131034166;
        public static int gray = 2131034213;
        public static int green = 2131034214;
        public static int light_gray = 2131034217;
        public static int orange = 2131034846;
        public static int pause_btn_red = 2131034847;
        public static int play_btn_green = 2131034848;
        public static int purple = 2131034857;
        public static int purple_500 = 2131034858;
        public static int red = 2131034859;
        public static int white = 2131034874;
        public static int yellow = 2131034875;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_color_block = 2131165307;
        public static int btn_audio_bg = 2131165308;
        public static int btn_background = 2131165309;
        public static int ic_launcher_background = 2131165333;
        public static int ic_launcher_foreground = 2131165334;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_container = 2131230797;
        public static int audio_button = 2131230811;
        public static int btn1 = 2131230827;
        public static int btn10 = 2131230828;
        public static int btn11 = 2131230829;
        public static int btn12 = 2131230830;
        public static int btn13 = 2131230831;
        public static int btn14 = 2131230832;
        public static int btn15 = 2131230833;
        public static int btn2 = 2131230834;
        public static int btn3 = 2131230835;
        public static int btn4 = 2131230836;
        public static int btn5 = 2131230837;
        public static int btn6 = 2131230838;
        public static int btn7 = 2131230839;
        public static int btn8 = 2131230840;
        public static int btn9 = 2131230841;
        public static int btn_agree = 2131230842;
        public static int btn_back_setting = 2131230843;
        public static int btn_jump = 2131230844;
        public static int btn_play_pause_a = 2131230845;
        public static int btn_play_pause_b = 2131230846;
        public static int btn_refuse = 2131230847;
        public static int btn_setting = 2131230848;
        public static int grid_color = 2131230959;
        public static int grid_screen_bg_color = 2131230960;
        public static int layout_channel_a = 2131230990;
        public static int layout_channel_b = 2131230991;
        public static int root_layout = 2131231387;
        public static int seek_bar_a = 2131231410;
        public static int seek_bar_b = 2131231411;
        public static int seek_fade_in = 2131231412;
        public static int seek_fade_in_a = 2131231413;
        public static int seek_fade_in_b = 2131231414;
        public static int seek_fade_out = 2131231415;
        public static int seek_fade_out_a = 2131231416;
        public static int seek_fade_out_b = 2131231417;
        public static int seek_volume_a = 2131231418;
        public static int seek_volume_b = 2131231419;
        public static int switch_loop = 2131231461;
        public static int switch_loop_a = 2131231462;
        public static int switch_loop_b = 2131231463;
        public static int switch_vibrate = 2131231464;
        public static int tv_audio_name_a = 2131231511;
        public static int tv_audio_name_b = 2131231512;
        public static int tv_content = 2131231513;
        public static int tv_fade_in_a = 2131231514;
        public static int tv_fade_in_b = 2131231515;
        public static int tv_fade_in_value = 2131231516;
        public static int tv_fade_out_a = 2131231517;
        public static int tv_fade_out_b = 2131231518;
        public static int tv_fade_out_value = 2131231519;
        public static int tv_play_time_a = 2131231520;
        public static int tv_play_time_b = 2131231521;
        public static int tv_privacy_link = 2131231522;
        public static int tv_remain_time_a = 2131231523;
        public static int tv_remain_time_b = 2131231524;
        public static int tv_screen_info = 2131231525;
        public static int tv_skip = 2131231526;
        public static int tv_user_link = 2131231527;
        public static int tv_volume_a = 2131231528;
        public static int tv_volume_b = 2131231529;
        public static int view_color_block = 2131231537;
        public static int view_pager = 2131231539;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_privacy = 2131427357;
        public static int activity_setting = 2131427358;
        public static int activity_splash = 2131427359;
        public static int dialog_color_selector = 2131427376;
        public static int dialog_screen_bg_color = 2131427377;
        public static int dialog_setting = 2131427378;
        public static int fragment_screen = 2131427379;
        public static int item_audio_button = 2131427382;
        public static int item_color_block = 2131427383;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int privacy_content = 2131689645;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Velvomex = 2131755097;
        public static int Theme_Velvomex = 2131755563;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {
        }
    }
}
