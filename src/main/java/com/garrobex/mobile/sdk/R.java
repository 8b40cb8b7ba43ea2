package com.garrobex.mobile.sdk;

public final class R {
    public static final class attr {
        public static final int accentColor = 2130968576;
        public static final int adSize = 2130968611;
        public static final int adSizes = 2130968612;
        public static final int adUnitId = 2130968613;
        public static final int mainColor = 2130968898;
        public static final int ratio = 2130968973;
    }

    public static final class color {
        public static final int default_accent_color = 2131099725;
        public static final int default_ad_accent_color = 2131099726;
        public static final int default_main_color = 2131099727;
    }

    public static final class dimen {
        public static final int ad_controls_height = 2131165261;
        public static final int ad_controls_width = 2131165262;
        public static final int ad_seekbar_right_mar = 2131165263;
        public static final int ad_time_left_bottom_pad = 2131165264;
        public static final int ad_time_left_right_mar = 2131165265;
        public static final int ad_time_left_right_pad = 2131165266;
        public static final int ad_time_left_text_size = 2131165267;
        public static final int ad_title_bottom_pad = 2131165268;
        public static final int ad_title_text_size = 2131165269;
        public static final int controls_padding = 2131165308;
        public static final int progressbar_size = 2131165418;
        public static final int seekbar_bottom_padding = 2131165421;
        public static final int seeker_height = 2131165422;
        public static final int thumb_size = 2131165425;
        public static final int title_height = 2131165426;
    }

    public static final class drawable {
        public static final int ad_loading_animation = 2131230809;
        public static final int ad_seeker = 2131230810;
        public static final int button_10sec = 2131230819;
        public static final int button_back = 2131230820;
        public static final int button_forward = 2131230821;
        public static final int dr_cc = 2131230903;
        public static final int dr_pause = 2131230904;
        public static final int dr_play = 2131230905;
        public static final int dr_replay = 2131230906;
        public static final int ic_10sec = 2131230909;
        public static final int ic_10sec_on = 2131230910;
        public static final int ic_360_compass_body = 2131230911;
        public static final int ic_360_compass_direction = 2131230912;
        public static final int ic_ad_loading = 2131230913;
        public static final int ic_ad_pause = 2131230914;
        public static final int ic_ad_play = 2131230915;
        public static final int ic_ad_seekbar_full = 2131230916;
        public static final int ic_ad_seekbar_played = 2131230917;
        public static final int ic_back = 2131230920;
        public static final int ic_back_on = 2131230921;
        public static final int ic_cc = 2131230922;
        public static final int ic_cc_on = 2131230923;
        public static final int ic_cc_on_halo = 2131230924;
        public static final int ic_forward = 2131230927;
        public static final int ic_forward_on = 2131230928;
        public static final int ic_halo = 2131230961;
        public static final int ic_loading = 2131230962;
        public static final int ic_pause = 2131231098;
        public static final int ic_pause_holo = 2131231099;
        public static final int ic_play = 2131231100;
        public static final int ic_play_holo = 2131231101;
        public static final int ic_replay = 2131231106;
        public static final int ic_replay_holo = 2131231107;
        public static final int ic_thumb = 2131231108;
        public static final int ic_thumbseek = 2131231109;
        public static final int ic_thumbseek_background = 2131231110;
        public static final int loading_animation = 2131231120;
        public static final int seeker = 2131231227;
    }

    public static final class id {
        public static final int ad_pause_button = 2131296291;
        public static final int ad_play_button = 2131296292;
        public static final int ad_progress_bar = 2131296293;
        public static final int ad_seekbar = 2131296294;
        public static final int ad_time_left = 2131296295;
        public static final int ad_title = 2131296296;
        public static final int backward_seek_button = 2131296318;
        public static final int compass_container = 2131296378;
        public static final int compass_view = 2131296379;
        public static final int controls_container = 2131296389;
        public static final int current_time = 2131296393;
        public static final int duration = 2131296416;
        public static final int forward_seek_button = 2131296437;
        public static final int next_button = 2131296556;
        public static final int pause_button = 2131296571;
        public static final int play_button = 2131296582;
        public static final int player_view = 2131296583;
        public static final int prev_button = 2131296584;
        public static final int prev_next_container = 2131296585;
        public static final int progressbar = 2131296592;
        public static final int replay_button = 2131296596;
        public static final int seekbar = 2131296629;
        public static final int seekbar_container = 2131296630;
        public static final int side_panel = 2131296644;
        public static final int subtitles_button = 2131296675;
        public static final int subtitles_container = 2131296676;
        public static final int subtitles_view = 2131296677;
        public static final int thumbnail = 2131296698;
        public static final int title_view = 2131296704;
        public static final int web_view = 2131296726;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361802;
    }

    public static final class layout {
        public static final int activity_target_url = 2131492903;
        public static final int ad_controls_view = 2131492908;
        public static final int fragment_player = 2131492946;
        public static final int player_controls_view = 2131492977;
    }

    public static final class string {
        public static final int advertisement = 2131820577;
        public static final int common_google_play_services_unknown_issue = 2131820631;
    }

    public static final class style {
        public static final int AdControl = 2131886080;
        public static final int AdControlButton = 2131886081;
        public static final int AdControlProgressBar = 2131886082;
        public static final int ControlButton = 2131886260;
        public static final int ControlToggleButton = 2131886261;
        public static final int Theme_IAPTheme = 2131886405;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130968611, 2130968612, 2130968613};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] ControlsAttrs = {2130968576, 2130968898, 2130968973};
        public static final int ControlsAttrs_accentColor = 0;
        public static final int ControlsAttrs_mainColor = 1;
        public static final int ControlsAttrs_ratio = 2;
    }
}
