package com.ixlevia.telmelix;

/**
 * 自动生成的常量类，无需修改。
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int abc_ab_share_pack_mtrl_alpha = 2131230776;
        public static final int abc_action_bar_item_background_material = 2131230777;
        public static final int abc_btn_borderless_material = 2131230778;
        public static final int abc_btn_check_material = 2131230779;
        public static final int abc_btn_check_material_anim = 2131230780;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230781;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230782;
        public static final int abc_btn_colored_material = 2131230783;
        public static final int abc_btn_default_mtrl_shape = 2131230784;
        public static final int abc_btn_radio_material = 2131230785;
        public static final int abc_btn_radio_material_anim = 2131230786;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230787;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230788;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230789;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230790;
        public static final int abc_cab_background_internal_bg = 2131230791;
        public static final int abc_cab_background_top_material = 2131230792;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230793;
        public static final int abc_control_background_material = 2131230794;
        public static final int abc_dialog_material_background = 2131230795;
        public static final int abc_edit_text_material = 2131230796;
        public static final int abc_ic_ab_back_material = 2131230797;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230798;
        public static final int abc_ic_clear_material = 2131230799;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230800;
        public static final int abc_ic_go_search_api_material = 2131230801;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230802;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230803;
        public static final int abc_ic_menu_overflow_material = 2131230804;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230805;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230806;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230807;
        public static final int abc_ic_search_api_material = 2131230808;
        public static final int abc_ic_voice_search_api_material = 2131230809;
        public static final int abc_item_background_holo_dark = 2131230810;
        public static final int abc_item_background_holo_light = 2131230811;
        public static final int abc_list_divider_material = 2131230812;
        public static final int abc_list_divider_mtrl_alpha = 2131230813;
        public static final int abc_list_focused_holo = 2131230814;
        public static final int abc_list_longpressed_holo = 2131230815;
        public static final int abc_list_pressed_holo_dark = 2131230816;
        public static final int abc_list_pressed_holo_light = 2131230817;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230818;
        public static final int abc_list_selector_background_transition_holo_light = 2131230819;
        public static final int abc_list_selector_disabled_holo_dark = 2131230820;
        public static final int abc_list_selector_disabled_holo_light = 2131230821;
        public static final int abc_list_selector_holo_dark = 2131230822;
        public static final int abc_list_selector_holo_light = 2131230823;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230824;
        public static final int abc_popup_background_mtrl_mult = 2131230825;
        public static final int abc_ratingbar_indicator_material = 2131230826;
        public static final int abc_ratingbar_material = 2131230827;
        public static final int abc_ratingbar_small_material = 2131230828;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230829;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230830;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230831;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230832;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230833;
        public static final int abc_seekbar_thumb_material = 2131230834;
        public static final int abc_seekbar_tick_mark_material = 2131230835;
        public static final int abc_seekbar_track_material = 2131230836;
        public static final int abc_spinner_mtrl_am_alpha = 2131230837;
        public static final int abc_spinner_textfield_background_material = 2131230838;
        public static final int abc_star_black_48dp = 2131230839;
        public static final int abc_star_half_black_48dp = 2131230840;
        public static final int abc_switch_thumb_material = 2131230841;
        public static final int abc_switch_track_mtrl_alpha = 2131230842;
        public static final int abc_tab_indicator_material = 2131230843;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230844;
        public static final int abc_text_cursor_material = 2131230845;
        public static final int abc_text_select_handle_left_mtrl = 2131230846;
        public static final int abc_text_select_handle_middle_mtrl = 2131230847;
        public static final int abc_text_select_handle_right_mtrl = 2131230848;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230849;
        public static final int abc_textfield_default_mtrl_alpha = 2131230850;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230851;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230852;
        public static final int abc_textfield_search_material = 2131230853;
        public static final int abc_vector_test = 2131230854;
        public static final int about_color_background = 2131230855;
        public static final int about_color_landscape_background = 2131230856;
        public static final int action_bar_item_close_selector = 2131230857;
        public static final int action_bar_item_zoom_in_selector = 2131230858;
        public static final int action_bar_item_zoom_out_selector = 2131230859;
        public static final int action_btn = 2131230860;
        public static final int action_button_bg_selector = 2131230861;
        public static final int action_button_with_opacity_bg_selector = 2131230862;
        public static final int ad_background = 2131230863;
        public static final int ad_close = 2131230864;
        public static final int ad_download = 2131230865;
        public static final int add_custom_texture_item_selector = 2131230866;
        public static final int add_on_new = 2131230867;
        public static final int add_on_new_white = 2131230868;
        public static final int add_ons = 2131230869;
        public static final int admob_close_button_black_circle_white_cross = 2131230870;
        public static final int admob_close_button_white_circle_black_cross = 2131230871;
        public static final int admob_close_button_white_cross = 2131230872;
        public static final int al_exo_controls_fastforward = 2131230873;
        public static final int al_exo_controls_fullscreen_enter = 2131230874;
        public static final int al_exo_controls_fullscreen_exit = 2131230875;
        public static final int al_exo_controls_next = 2131230876;
        public static final int al_exo_controls_pause = 2131230877;
        public static final int al_exo_controls_play = 2131230878;
        public static final int al_exo_controls_previous = 2131230879;
        public static final int al_exo_controls_repeat_all = 2131230880;
        public static final int al_exo_controls_repeat_off = 2131230881;
        public static final int al_exo_controls_repeat_one = 2131230882;
        public static final int al_exo_controls_rewind = 2131230883;
        public static final int al_exo_controls_shuffle_off = 2131230884;
        public static final int al_exo_controls_shuffle_on = 2131230885;
        public static final int al_exo_controls_vr = 2131230886;
        public static final int al_exo_notification_fastforward = 2131230887;
        public static final int al_exo_notification_next = 2131230888;
        public static final int al_exo_notification_pause = 2131230889;
        public static final int al_exo_notification_play = 2131230890;
        public static final int al_exo_notification_previous = 2131230891;
        public static final int al_exo_notification_rewind = 2131230892;
        public static final int al_exo_notification_small_icon = 2131230893;
        public static final int al_exo_notification_stop = 2131230894;
        public static final int al_exo_styled_controls_audiotrack = 2131230895;
        public static final int al_exo_styled_controls_check = 2131230896;
        public static final int al_exo_styled_controls_fastforward = 2131230897;
        public static final int al_exo_styled_controls_fullscreen_enter = 2131230898;
        public static final int al_exo_styled_controls_fullscreen_exit = 2131230899;
        public static final int al_exo_styled_controls_next = 2131230900;
        public static final int al_exo_styled_controls_overflow_hide = 2131230901;
        public static final int al_exo_styled_controls_overflow_show = 2131230902;
        public static final int al_exo_styled_controls_pause = 2131230903;
        public static final int al_exo_styled_controls_play = 2131230904;
        public static final int al_exo_styled_controls_previous = 2131230905;
        public static final int al_exo_styled_controls_repeat_all = 2131230906;
        public static final int al_exo_styled_controls_repeat_off = 2131230907;
        public static final int al_exo_styled_controls_repeat_one = 2131230908;
        public static final int al_exo_styled_controls_rewind = 2131230909;
        public static final int al_exo_styled_controls_settings = 2131230910;
        public static final int al_exo_styled_controls_shuffle_off = 2131230911;
        public static final int al_exo_styled_controls_shuffle_on = 2131230912;
        public static final int al_exo_styled_controls_speed = 2131230913;
        public static final int al_exo_styled_controls_subtitle_off = 2131230914;
        public static final int al_exo_styled_controls_subtitle_on = 2131230915;
        public static final int al_exo_styled_controls_vr = 2131230916;
        public static final int alert_like = 2131230917;
        public static final int alert_pro = 2131230918;
        public static final int alert_pro_selector = 2131230919;
        public static final int alert_video = 2131230920;
        public static final int alert_watermark = 2131230921;
        public static final int all_tag_background = 2131230922;
        public static final int angle_normal = 2131230923;
        public static final int animation_item_background = 2131230924;
        public static final int app_icon = 2131230925;
        public static final int applovin_creative_debugger_report_ad_rounded_button = 2131230926;
        public static final int applovin_exo_edit_mode_logo = 2131230927;
        public static final int applovin_exo_ic_audiotrack = 2131230928;
        public static final int applovin_exo_ic_check = 2131230929;
        public static final int applovin_exo_ic_chevron_left = 2131230930;
        public static final int applovin_exo_ic_chevron_right = 2131230931;
        public static final int applovin_exo_ic_default_album_image = 2131230932;
        public static final int applovin_exo_ic_forward = 2131230933;
        public static final int applovin_exo_ic_fullscreen_enter = 2131230934;
        public static final int applovin_exo_ic_fullscreen_exit = 2131230935;
        public static final int applovin_exo_ic_pause_circle_filled = 2131230936;
        public static final int applovin_exo_ic_play_circle_filled = 2131230937;
        public static final int applovin_exo_ic_rewind = 2131230938;
        public static final int applovin_exo_ic_settings = 2131230939;
        public static final int applovin_exo_ic_skip_next = 2131230940;
        public static final int applovin_exo_ic_skip_previous = 2131230941;
        public static final int applovin_exo_ic_speed = 2131230942;
        public static final int applovin_exo_ic_subtitle_off = 2131230943;
        public static final int applovin_exo_ic_subtitle_on = 2131230944;
        public static final int applovin_exo_icon_circular_play = 2131230945;
        public static final int applovin_exo_icon_fastforward = 2131230946;
        public static final int applovin_exo_icon_fullscreen_enter = 2131230947;
        public static final int applovin_exo_icon_fullscreen_exit = 2131230948;
        public static final int applovin_exo_icon_next = 2131230949;
        public static final int applovin_exo_icon_pause = 2131230950;
        public static final int applovin_exo_icon_play = 2131230951;
        public static final int applovin_exo_icon_previous = 2131230952;
        public static final int applovin_exo_icon_repeat_all = 2131230953;
        public static final int applovin_exo_icon_repeat_off = 2131230954;
        public static final int applovin_exo_icon_repeat_one = 2131230955;
        public static final int applovin_exo_icon_rewind = 2131230956;
        public static final int applovin_exo_icon_shuffle_off = 2131230957;
        public static final int applovin_exo_icon_shuffle_on = 2131230958;
        public static final int applovin_exo_icon_stop = 2131230959;
        public static final int applovin_exo_icon_vr = 2131230960;
        public static final int applovin_exo_rounded_rectangle = 2131230961;
        public static final int applovin_ic_baseline_add_circle_outline = 2131230962;
        public static final int applovin_ic_check_mark_bordered = 2131230963;
        public static final int applovin_ic_check_mark_borderless = 2131230964;
        public static final int applovin_ic_disclosure_arrow = 2131230965;
        public static final int applovin_ic_mediation_admob = 2131230966;
        public static final int applovin_ic_mediation_amazon_marketplace = 2131230967;
        public static final int applovin_ic_mediation_applovin = 2131230968;
        public static final int applovin_ic_mediation_bidmachine = 2131230969;
        public static final int applovin_ic_mediation_bigo = 2131230970;
        public static final int applovin_ic_mediation_chartboost = 2131230971;
        public static final int applovin_ic_mediation_facebook = 2131230972;
        public static final int applovin_ic_mediation_fyber = 2131230973;
        public static final int applovin_ic_mediation_google_ad_manager = 2131230974;
        public static final int applovin_ic_mediation_hyprmx = 2131230975;
        public static final int applovin_ic_mediation_inmobi = 2131230976;
        public static final int applovin_ic_mediation_ironsource = 2131230977;
        public static final int applovin_ic_mediation_line = 2131230978;
        public static final int applovin_ic_mediation_maio = 2131230979;
        public static final int applovin_ic_mediation_mintegral = 2131230980;
        public static final int applovin_ic_mediation_mobilefuse = 2131230981;
        public static final int applovin_ic_mediation_moloco = 2131230982;
        public static final int applovin_ic_mediation_mytarget = 2131230983;
        public static final int applovin_ic_mediation_ogury_presage = 2131230984;
        public static final int applovin_ic_mediation_pangle = 2131230985;
        public static final int applovin_ic_mediation_placeholder = 2131230986;
        public static final int applovin_ic_mediation_pubmatic = 2131230987;
        public static final int applovin_ic_mediation_smaato = 2131230988;
        public static final int applovin_ic_mediation_tiktok = 2131230989;
        public static final int applovin_ic_mediation_unity = 2131230990;
        public static final int applovin_ic_mediation_verve = 2131230991;
        public static final int applovin_ic_mediation_vungle = 2131230992;
        public static final int applovin_ic_mediation_yandex = 2131230993;
        public static final int applovin_ic_mediation_yso = 2131230994;
        public static final int applovin_ic_mute_to_unmute = 2131230995;
        public static final int applovin_ic_pause_icon = 2131230996;
        public static final int applovin_ic_play_icon = 2131230997;
        public static final int applovin_ic_privacy_icon = 2131230998;
        public static final int applovin_ic_privacy_icon_layered_list = 2131230999;
        public static final int applovin_ic_replay_icon = 2131231000;
        public static final int applovin_ic_unmute_to_mute = 2131231001;
        public static final int applovin_ic_warning = 2131231002;
        public static final int applovin_ic_warning_outline = 2131231003;
        public static final int applovin_ic_white_small = 2131231004;
        public static final int applovin_ic_x_mark = 2131231005;
        public static final int applovin_mediation_debugger_switch_thumb = 2131231006;
        public static final int applovin_mediation_debugger_switch_track = 2131231007;
        public static final int applovin_rounded_black_background = 2131231008;
        public static final int applovin_rounded_button = 2131231009;
        public static final int applovin_rounded_text_view_border = 2131231010;
        public static final int arrow_north_west_24 = 2131231011;
        public static final int avd_hide_password = 2131231012;
        public static final int avd_show_password = 2131231013;
        public static final int b01_10_min = 2131231014;
        public static final int b01_11_min = 2131231015;
        public static final int b01_12_min = 2131231016;
        public static final int b01_13_min = 2131231017;
        public static final int b01_14_min = 2131231018;
        public static final int b01_15_min = 2131231019;
        public static final int b01_16_min = 2131231020;
        public static final int b01_17_min = 2131231021;
        public static final int b01_1_min = 2131231022;
        public static final int b01_2_min = 2131231023;
        public static final int b01_3_min = 2131231024;
        public static final int b01_4_min = 2131231025;
        public static final int b01_5_min = 2131231026;
        public static final int b01_6_min = 2131231027;
        public static final int b01_7_min = 2131231028;
        public static final int b01_8_min = 2131231029;
        public static final int b01_9_min = 2131231030;
        public static final int b1 = 2131231031;
        public static final int b10_01_min = 2131231032;
        public static final int b10_02_min = 2131231033;
        public static final int b10_03_min = 2131231034;
        public static final int b10_04_min = 2131231035;
        public static final int b10_05_min = 2131231036;
        public static final int b10_06_min = 2131231037;
        public static final int b10_07_min = 2131231038;
        public static final int b10_08_min = 2131231039;
        public static final int b10_09_min = 2131231040;
        public static final int b10_10_min = 2131231041;
        public static final int b11_01_min = 2131231042;
        public static final int b11_02_min = 2131231043;
        public static final int b11_03_min = 2131231044;
        public static final int b11_04_min = 2131231045;
        public static final int b11_05_min = 2131231046;
        public static final int b11_06_min = 2131231047;
        public static final int b11_07_min = 2131231048;
        public static final int b11_08_min = 2131231049;
        public static final int b11_09_min = 2131231050;
        public static final int b11_10_min = 2131231051;
        public static final int b11_11_min = 2131231052;
        public static final int b12_01_min = 2131231053;
        public static final int b12_02_min = 2131231054;
        public static final int b12_04_min = 2131231055;
        public static final int b12_05_min = 2131231056;
        public static final int b12_06_min = 2131231057;
        public static final int b12_07_min = 2131231058;
        public static final int b12_08_min = 2131231059;
        public static final int b12_09_min = 2131231060;
        public static final int b12_10_min = 2131231061;
        public static final int b13_01_min = 2131231062;
        public static final int b13_02_min = 2131231063;
        public static final int b13_03_min = 2131231064;
        public static final int b13_04_min = 2131231065;
        public static final int b13_05_min = 2131231066;
        public static final int b13_06_min = 2131231067;
        public static final int b13_07_min = 2131231068;
        public static final int b13_08_min = 2131231069;
        public static final int b13_09_min = 2131231070;
        public static final int b13_10_min = 2131231071;
        public static final int b14_01_min = 2131231072;
        public static final int b14_02_min = 2131231073;
        public static final int b14_03_min = 2131231074;
        public static final int b14_04_min = 2131231075;
        public static final int b14_05_min = 2131231076;
        public static final int b14_06_min = 2131231077;
        public static final int b14_07_min = 2131231078;
        public static final int b14_08_min = 2131231079;
        public static final int b14_09_min = 2131231080;
        public static final int b15_01_min = 2131231081;
        public static final int b15_02_min = 2131231082;
        public static final int b15_03_min = 2131231083;
        public static final int b15_04_min = 2131231084;
        public static final int b15_05_min = 2131231085;
        public static final int b15_06_min = 2131231086;
        public static final int b15_07_min = 2131231087;
        public static final int b15_08_min = 2131231088;
        public static final int b15_09_min = 2131231089;
        public static final int b15_10_min = 2131231090;
        public static final int b21_01_min = 2131231091;
        public static final int b21_02_min = 2131231092;
        public static final int b21_03_min = 2131231093;
        public static final int b21_04_min = 2131231094;
        public static final int b21_05_min = 2131231095;
        public static final int b21_06_min = 2131231096;
        public static final int b21_08_min = 2131231097;
        public static final int b21_09_min = 2131231098;
        public static final int b21_10_min = 2131231099;
        public static final int b21_12_min = 2131231100;
        public static final int b21_13_min = 2131231101;
        public static final int b21_14_min = 2131231102;
        public static final int b21_15_min = 2131231103;
        public static final int b22_01_min = 2131231104;
        public static final int b22_02_min = 2131231105;
        public static final int b22_03_min = 2131231106;
        public static final int b22_04_min = 2131231107;
        public static final int b22_05_min = 2131231108;
        public static final int b22_06_min = 2131231109;
        public static final int b22_07_min = 2131231110;
        public static final int b22_08_min = 2131231111;
        public static final int b22_09_min = 2131231112;
        public static final int b22_10_min = 2131231113;
        public static final int b22_11_min = 2131231114;
        public static final int b22_12_min = 2131231115;
        public static final int b22_13_min = 2131231116;
        public static final int b22_14_min = 2131231117;
        public static final int b22_15_min = 2131231118;
        public static final int b22_16_min = 2131231119;
        public static final int b22_17_min = 2131231120;
        public static final int b22_18_min = 2131231121;
        public static final int b22_19_min = 2131231122;
        public static final int b22_20_min = 2131231123;
        public static final int b22_21_min = 2131231124;
        public static final int b22_22_min = 2131231125;
        public static final int b22_23_min = 2131231126;
        public static final int b22_24_min = 2131231127;
        public static final int b22_25_min = 2131231128;
        public static final int b22_26_min = 2131231129;
        public static final int b2_1_min = 2131231130;
        public static final int b2_2_min = 2131231131;
        public static final int b2_3_min = 2131231132;
        public static final int b2_4_min = 2131231133;
        public static final int b2_5_min = 2131231134;
        public static final int b3_1_min = 2131231135;
        public static final int b3_2_min = 2131231136;
        public static final int b3_3_min = 2131231137;
        public static final int b3_4_min = 2131231138;
        public static final int b3_5_min = 2131231139;
        public static final int b3_6_min = 2131231140;
        public static final int b3_7_min = 2131231141;
        public static final int b4_01_min = 2131231142;
        public static final int b4_02_min = 2131231143;
        public static final int b4_03_min = 2131231144;
        public static final int b4_04_min = 2131231145;
        public static final int b4_05_min = 2131231146;
        public static final int b4_06_min = 2131231147;
        public static final int b4_07_min = 2131231148;
        public static final int b5_10_min = 2131231149;
        public static final int b5_11_min = 2131231150;
        public static final int b5_12_min = 2131231151;
        public static final int b5_13_min = 2131231152;
        public static final int b5_14_min = 2131231153;
        public static final int b5_15_min = 2131231154;
        public static final int b5_16_min = 2131231155;
        public static final int b5_17_min = 2131231156;
        public static final int b5_18_min = 2131231157;
        public static final int b5_19_min = 2131231158;
        public static final int b5_1_min = 2131231159;
        public static final int b5_20_min = 2131231160;
        public static final int b5_2_min = 2131231161;
        public static final int b5_3_min = 2131231162;
        public static final int b5_4_min = 2131231163;
        public static final int b5_6_min = 2131231164;
        public static final int b5_7_min = 2131231165;
        public static final int b5_8_min = 2131231166;
        public static final int b5_9_min = 2131231167;
        public static final int b6_01_min = 2131231168;
        public static final int b6_02_min = 2131231169;
        public static final int b6_03_min = 2131231170;
        public static final int b6_04_min = 2131231171;
        public static final int b6_05_min = 2131231172;
        public static final int b6_06_min = 2131231173;
        public static final int b6_07_min = 2131231174;
        public static final int b6_08_min = 2131231175;
        public static final int b6_09_min = 2131231176;
        public static final int b6_10_min = 2131231177;
        public static final int b7_01_min = 2131231178;
        public static final int b7_02_min = 2131231179;
        public static final int b7_03_min = 2131231180;
        public static final int b7_04_min = 2131231181;
        public static final int b7_05_min = 2131231182;
        public static final int b7_06_min = 2131231183;
        public static final int b7_07_min = 2131231184;
        public static final int b7_08_min = 2131231185;
        public static final int b7_09_min = 2131231186;
        public static final int b8_01_min = 2131231187;
        public static final int b8_02_min = 2131231188;
        public static final int b8_03_min = 2131231189;
        public static final int b8_04_min = 2131231190;
        public static final int b8_05_min = 2131231191;
        public static final int b8_06_min = 2131231192;
        public static final int b8_07_min = 2131231193;
        public static final int b8_08_min = 2131231194;
        public static final int b8_09_min = 2131231195;
        public static final int b9_01_min = 2131231196;
        public static final int b9_02_min = 2131231197;
        public static final int b9_03_min = 2131231198;
        public static final int b9_04_min = 2131231199;
        public static final int b9_05_min = 2131231200;
        public static final int b9_06_min = 2131231201;
        public static final int b9_07_min = 2131231202;
        public static final int b9_08_min = 2131231203;
        public static final int b9_09_min = 2131231204;
        public static final int b9_10_min = 2131231205;
        public static final int back_item_selector = 2131231206;
        public static final int background_shape = 2131231207;
        public static final int background_shape_pressed = 2131231208;
        public static final int banner_320x480_cards = 2131231209;
        public static final int banner_320x480_posters = 2131231210;
        public static final int banner_320x50_cards = 2131231211;
        public static final int banner_320x50_posters = 2131231212;
        public static final int banner_468x60_cards = 2131231213;
        public static final int banner_468x60_posters = 2131231214;
        public static final int banner_480x320_cards = 2131231215;
        public static final int banner_480x320_posters = 2131231216;
        public static final int banner_50x320_cards = 2131231217;
        public static final int banner_50x320_posters = 2131231218;
        public static final int banner_728x90_cards = 2131231219;
        public static final int banner_728x90_posters = 2131231220;
        public static final int banner_90x728_cards = 2131231221;
        public static final int banner_90x728_posters = 2131231222;
        public static final int banner_cards = 2131231223;
        public static final int banner_denoise = 2131231224;
        public static final int banner_object_removal = 2131231225;
        public static final int banner_posters = 2131231226;
        public static final int banner_premium_subscription_ai_1 = 2131231227;
        public static final int banner_premium_subscription_common_1 = 2131231228;
        public static final int banner_premium_subscription_common_2 = 2131231229;
        public static final int banner_premium_subscription_common_3 = 2131231230;
        public static final int banner_premium_subscription_common_4 = 2131231231;
        public static final int banner_premium_subscription_common_5 = 2131231232;
        public static final int banner_premium_subscription_premium_1 = 2131231233;
        public static final int banner_remote_segmentation = 2131231234;
        public static final int banner_sharpen = 2131231235;
        public static final int banner_sticker_generation_1 = 2131231236;
        public static final int banner_sticker_generation_2 = 2131231237;
        public static final int banner_text_2_image = 2131231238;
        public static final int banner_text_shadow = 2131231239;
        public static final int baseline_view_array_24 = 2131231240;
        public static final int bg_model_selector = 2131231241;
        public static final int bg_premium_subscription_discount_central = 2131231242;
        public static final int bg_premium_subscription_discount_corner = 2131231243;
        public static final int bg_questionnaire_ai = 2131231244;
        public static final int bg_questionnaire_collage = 2131231245;
        public static final int bg_questionnaire_creativity = 2131231246;
        public static final int bg_questionnaire_improve = 2131231247;
        public static final int bg_questionnaire_text = 2131231248;
        public static final int bg_questionnaire_transform = 2131231249;
        public static final int bg_selector = 2131231250;
        public static final int bitmap_brush_p_1 = 2131231251;
        public static final int bitmap_brush_p_10 = 2131231252;
        public static final int bitmap_brush_p_11 = 2131231253;
        public static final int bitmap_brush_p_12 = 2131231254;
        public static final int bitmap_brush_p_13 = 2131231255;
        public static final int bitmap_brush_p_14 = 2131231256;
        public static final int bitmap_brush_p_15 = 2131231257;
        public static final int bitmap_brush_p_2 = 2131231258;
        public static final int bitmap_brush_p_21 = 2131231259;
        public static final int bitmap_brush_p_22 = 2131231260;
        public static final int bitmap_brush_p_3 = 2131231261;
        public static final int bitmap_brush_p_4 = 2131231262;
        public static final int bitmap_brush_p_5 = 2131231263;
        public static final int bitmap_brush_p_6 = 2131231264;
        public static final int bitmap_brush_p_7 = 2131231265;
        public static final int bitmap_brush_p_8 = 2131231266;
        public static final int bitmap_brush_p_9 = 2131231267;
        public static final int black = 2131231268;
        public static final int black_line_background = 2131231269;
        public static final int blacks = 2131231270;
        public static final int blend = 2131231271;
        public static final int blend_hover = 2131231272;
        public static final int blend_hover_green = 2131231273;
        public static final int blue = 2131231274;
        public static final int blues = 2131231275;
        public static final int bm_1 = 2131231276;
        public static final int bm_10 = 2131231277;
        public static final int bm_11 = 2131231278;
        public static final int bm_12 = 2131231279;
        public static final int bm_13 = 2131231280;
        public static final int bm_14 = 2131231281;
        public static final int bm_15 = 2131231282;
        public static final int bm_16 = 2131231283;
        public static final int bm_17 = 2131231284;
        public static final int bm_18 = 2131231285;
        public static final int bm_19 = 2131231286;
        public static final int bm_2 = 2131231287;
        public static final int bm_20 = 2131231288;
        public static final int bm_21 = 2131231289;
        public static final int bm_22 = 2131231290;
        public static final int bm_23 = 2131231291;
        public static final int bm_24 = 2131231292;
        public static final int bm_25 = 2131231293;
        public static final int bm_26 = 2131231294;
        public static final int bm_27 = 2131231295;
        public static final int bm_28 = 2131231296;
        public static final int bm_29 = 2131231297;
        public static final int bm_3 = 2131231298;
        public static final int bm_30 = 2131231299;
        public static final int bm_31 = 2131231300;
        public static final int bm_32 = 2131231301;
        public static final int bm_33 = 2131231302;
        public static final int bm_34 = 2131231303;
        public static final int bm_35 = 2131231304;
        public static final int bm_36 = 2131231305;
        public static final int bm_37 = 2131231306;
        public static final int bm_38 = 2131231307;
        public static final int bm_39 = 2131231308;
        public static final int bm_4 = 2131231309;
        public static final int bm_40 = 2131231310;
        public static final int bm_41 = 2131231311;
        public static final int bm_42 = 2131231312;
        public static final int bm_43 = 2131231313;
        public static final int bm_44 = 2131231314;
        public static final int bm_45 = 2131231315;
        public static final int bm_46 = 2131231316;
        public static final int bm_47 = 2131231317;
        public static final int bm_48 = 2131231318;
        public static final int bm_49 = 2131231319;
        public static final int bm_5 = 2131231320;
        public static final int bm_50 = 2131231321;
        public static final int bm_51 = 2131231322;
        public static final int bm_52 = 2131231323;
        public static final int bm_53 = 2131231324;
        public static final int bm_6 = 2131231325;
        public static final int bm_7 = 2131231326;
        public static final int bm_8 = 2131231327;
        public static final int bm_9 = 2131231328;
        public static final int bottom_bar_item_add_selector = 2131231329;
        public static final int bottom_bar_item_browse_selector = 2131231330;
        public static final int bottom_bar_item_camera_selector = 2131231331;
        public static final int bottom_bar_item_forward_selector = 2131231332;
        public static final int bottom_bar_item_straight_angle = 2131231333;
        public static final int bottom_bar_item_zero_angle = 2131231334;
        public static final int browse_on = 2131231335;
        public static final int btn_checkbox_checked_mtrl = 2131231336;
        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231337;
        public static final int btn_checkbox_unchecked_mtrl = 2131231338;
        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231339;
        public static final int btn_close = 2131231340;
        public static final int btn_presage_mraid_close = 2131231341;
        public static final int btn_radio_off_mtrl = 2131231342;
        public static final int btn_radio_off_to_on_mtrl_animation = 2131231343;
        public static final int btn_radio_on_mtrl = 2131231344;
        public static final int btn_radio_on_to_off_mtrl_animation = 2131231345;
        public static final int button_bg_premium_action_for_ad = 2131231346;
        public static final int button_bg_premium_action_for_ad_corner = 2131231347;
        public static final int button_bg_premium_forever = 2131231348;
        public static final int button_bg_premium_subscription_active = 2131231349;
        public static final int button_bg_premium_subscription_inactive = 2131231350;
        public static final int button_bg_premium_subscription_trial = 2131231351;
        public static final int button_bg_premium_trial = 2131231352;
        public static final int button_round_ripple = 2131231353;
        public static final int camera_on = 2131231354;
        public static final int cancel_white = 2131231355;
        public static final int category_background = 2131231356;
        public static final int centre_blue = 2131231357;
        public static final int centre_grey = 2131231358;
        public static final int change_button_down_selector = 2131231359;
        public static final int change_button_left_selector = 2131231360;
        public static final int change_button_right_selector = 2131231361;
        public static final int change_button_up_selector = 2131231362;
        public static final int change_to_grid_selector = 2131231363;
        public static final int change_to_list_selector = 2131231364;
        public static final int channel_selector = 2131231365;
        public static final int circle_progress_background = 2131231366;
        public static final int circle_progressbar = 2131231367;
        public static final int circle_ripple_effect = 2131231368;
        public static final int circle_ripple_effect_light = 2131231369;
        public static final int cliparts_list_background_selector = 2131231370;
        public static final int clone_screen_help_3 = 2131231371;
        public static final int clone_screen_help_4 = 2131231372;
        public static final int clone_screen_help_5 = 2131231373;
        public static final int close_card_button = 2131231374;
        public static final int closebtn = 2131231375;
        public static final int collage_layout_selector = 2131231376;
        public static final int color_category_shape = 2131231377;
        public static final int color_picker_tab_selector = 2131231378;
        public static final int color_primary = 2131231379;
        public static final int color_primary_dark = 2131231380;
        public static final int color_primary_light_variant = 2131231381;
        public static final int color_primary_lite = 2131231382;
        public static final int color_primary_lite_circle_ripple = 2131231383;
        public static final int color_selection_round_rect = 2131231384;
        public static final int common_full_open_on_phone = 2131231385;
        public static final int common_google_signin_btn_icon_dark = 2131231386;
        public static final int common_google_signin_btn_icon_dark_focused = 2131231387;
        public static final int common_google_signin_btn_icon_dark_normal = 2131231388;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231389;
        public static final int common_google_signin_btn_icon_disabled = 2131231390;
        public static final int common_google_signin_btn_icon_light = 2131231391;
        public static final int common_google_signin_btn_icon_light_focused = 2131231392;
        public static final int common_google_signin_btn_icon_light_normal = 2131231393;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131231394;
        public static final int common_google_signin_btn_text_dark = 2131231395;
        public static final int common_google_signin_btn_text_dark_focused = 2131231396;
        public static final int common_google_signin_btn_text_dark_normal = 2131231397;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131231398;
        public static final int common_google_signin_btn_text_disabled = 2131231399;
        public static final int common_google_signin_btn_text_light = 2131231400;
        public static final int common_google_signin_btn_text_light_focused = 2131231401;
        public static final int common_google_signin_btn_text_light_normal = 2131231402;
        public static final int common_google_signin_btn_text_light_normal_background = 2131231403;
        public static final int crop_item_selector = 2131231404;
        public static final int customer_feedback_image = 2131231405;
        public static final int cyans = 2131231406;
        public static final int dash_rectangle_selector = 2131231407;
        public static final int default_item_background = 2131231408;
        public static final int delete = 2131231409;
        public static final int design_fab_background = 2131231410;
        public static final int design_ic_visibility = 2131231411;
        public static final int design_ic_visibility_off = 2131231412;
        public static final int design_password_eye = 2131231413;
        public static final int design_snackbar_background = 2131231414;
        public static final int divider_settings = 2131231415;
        public static final int down_normal = 2131231416;
        public static final int down_pressed = 2131231417;
        public static final int down_white = 2131231418;
        public static final int download = 2131231419;
        public static final int download_action_btn = 2131231420;
        public static final int download_btn_background = 2131231421;
        public static final int download_to_right = 2131231422;
        public static final int dr_feedad_countdown_view = 2131231423;
        public static final int dr_feedad_more_btn = 2131231424;
        public static final int dr_feedad_mute_btn = 2131231425;
        public static final int dr_feedad_mute_btn_selector = 2131231426;
        public static final int dr_feedad_skip_btn = 2131231427;
        public static final int dr_feedad_skip_text = 2131231428;
        public static final int drw_button_rounded_outlined = 2131231429;
        public static final int drw_timer_circle = 2131231430;
        public static final int edit_mask = 2131231431;
        public static final int edit_mask_with_bg = 2131231432;
        public static final int edit_text_bg = 2131231433;
        public static final int edit_text_primary_dark_bg = 2131231434;
        public static final int effect_pic_fon = 2131231435;
        public static final int elevation = 2131231436;
        public static final int empty_slide = 2131231437;
        public static final int exif_item_selector = 2131231438;
        public static final int exo_controls_fastforward = 2131231439;
        public static final int exo_controls_fullscreen_enter = 2131231440;
        public static final int exo_controls_fullscreen_exit = 2131231441;
        public static final int exo_controls_next = 2131231442;
        public static final int exo_controls_pause = 2131231443;
        public static final int exo_controls_play = 2131231444;
        public static final int exo_controls_previous = 2131231445;
        public static final int exo_controls_repeat_all = 2131231446;
        public static final int exo_controls_repeat_off = 2131231447;
        public static final int exo_controls_repeat_one = 2131231448;
        public static final int exo_controls_rewind = 2131231449;
        public static final int exo_controls_shuffle_off = 2131231450;
        public static final int exo_controls_shuffle_on = 2131231451;
        public static final int exo_controls_vr = 2131231452;
        public static final int exo_edit_mode_logo = 2131231453;
        public static final int exo_ic_audiotrack = 2131231454;
        public static final int exo_ic_check = 2131231455;
        public static final int exo_ic_chevron_left = 2131231456;
        public static final int exo_ic_chevron_right = 2131231457;
        public static final int exo_ic_default_album_image = 2131231458;
        public static final int exo_ic_forward = 2131231459;
        public static final int exo_ic_fullscreen_enter = 2131231460;
        public static final int exo_ic_fullscreen_exit = 2131231461;
        public static final int exo_ic_pause_circle_filled = 2131231462;
        public static final int exo_ic_play_circle_filled = 2131231463;
        public static final int exo_ic_rewind = 2131231464;
        public static final int exo_ic_settings = 2131231465;
        public static final int exo_ic_skip_next = 2131231466;
        public static final int exo_ic_skip_previous = 2131231467;
        public static final int exo_ic_speed = 2131231468;
        public static final int exo_ic_subtitle_off = 2131231469;
        public static final int exo_ic_subtitle_on = 2131231470;
        public static final int exo_icon_circular_play = 2131231471;
        public static final int exo_icon_fastforward = 2131231472;
        public static final int exo_icon_fullscreen_enter = 2131231473;
        public static final int exo_icon_fullscreen_exit = 2131231474;
        public static final int exo_icon_next = 2131231475;
        public static final int exo_icon_pause = 2131231476;
        public static final int exo_icon_play = 2131231477;
        public static final int exo_icon_previous = 2131231478;
        public static final int exo_icon_repeat_all = 2131231479;
        public static final int exo_icon_repeat_off = 2131231480;
        public static final int exo_icon_repeat_one = 2131231481;
        public static final int exo_icon_rewind = 2131231482;
        public static final int exo_icon_shuffle_off = 2131231483;
        public static final int exo_icon_shuffle_on = 2131231484;
        public static final int exo_icon_stop = 2131231485;
        public static final int exo_icon_vr = 2131231486;
        public static final int exo_legacy_controls_fastforward = 2131231487;
        public static final int exo_legacy_controls_fullscreen_enter = 2131231488;
        public static final int exo_legacy_controls_fullscreen_exit = 2131231489;
        public static final int exo_legacy_controls_next = 2131231490;
        public static final int exo_legacy_controls_pause = 2131231491;
        public static final int exo_legacy_controls_play = 2131231492;
        public static final int exo_legacy_controls_previous = 2131231493;
        public static final int exo_legacy_controls_repeat_all = 2131231494;
        public static final int exo_legacy_controls_repeat_off = 2131231495;
        public static final int exo_legacy_controls_repeat_one = 2131231496;
        public static final int exo_legacy_controls_rewind = 2131231497;
        public static final int exo_legacy_controls_shuffle_off = 2131231498;
        public static final int exo_legacy_controls_shuffle_on = 2131231499;
        public static final int exo_legacy_controls_vr = 2131231500;
        public static final int exo_notification_fastforward = 2131231501;
        public static final int exo_notification_next = 2131231502;
        public static final int exo_notification_pause = 2131231503;
        public static final int exo_notification_play = 2131231504;
        public static final int exo_notification_previous = 2131231505;
        public static final int exo_notification_rewind = 2131231506;
        public static final int exo_notification_small_icon = 2131231507;
        public static final int exo_notification_stop = 2131231508;
        public static final int exo_rounded_rectangle = 2131231509;
        public static final int exo_styled_controls_audiotrack = 2131231510;
        public static final int exo_styled_controls_check = 2131231511;
        public static final int exo_styled_controls_fastforward = 2131231512;
        public static final int exo_styled_controls_fullscreen_enter = 2131231513;
        public static final int exo_styled_controls_fullscreen_exit = 2131231514;
        public static final int exo_styled_controls_next = 2131231515;
        public static final int exo_styled_controls_overflow_hide = 2131231516;
        public static final int exo_styled_controls_overflow_show = 2131231517;
        public static final int exo_styled_controls_pause = 2131231518;
        public static final int exo_styled_controls_play = 2131231519;
        public static final int exo_styled_controls_previous = 2131231520;
        public static final int exo_styled_controls_repeat_all = 2131231521;
        public static final int exo_styled_controls_repeat_off = 2131231522;
        public static final int exo_styled_controls_repeat_one = 2131231523;
        public static final int exo_styled_controls_rewind = 2131231524;
        public static final int exo_styled_controls_settings = 2131231525;
        public static final int exo_styled_controls_shuffle_off = 2131231526;
        public static final int exo_styled_controls_shuffle_on = 2131231527;
        public static final int exo_styled_controls_simple_fastforward = 2131231528;
        public static final int exo_styled_controls_simple_rewind = 2131231529;
        public static final int exo_styled_controls_speed = 2131231530;
        public static final int exo_styled_controls_subtitle_off = 2131231531;
        public static final int exo_styled_controls_subtitle_on = 2131231532;
        public static final int exo_styled_controls_vr = 2131231533;
        public static final int f03_01_left = 2131231534;
        public static final int f03_01_left_v = 2131231535;
        public static final int f03_02_right = 2131231536;
        public static final int f03_02_right_v = 2131231537;
        public static final int f04_01_v = 2131231538;
        public static final int f04_02_v = 2131231539;
        public static final int f04_03_d_v = 2131231540;
        public static final int f04_04_v = 2131231541;
        public static final int f04_05_v = 2131231542;
        public static final int f04_06_v = 2131231543;
        public static final int f04_07_d_v = 2131231544;
        public static final int f04_08_v = 2131231545;
        public static final int f05mask = 2131231546;
        public static final int f06_01_v = 2131231547;
        public static final int f06_02_v = 2131231548;
        public static final int f06_03_d_v = 2131231549;
        public static final int f06_04_v = 2131231550;
        public static final int f06_05_v = 2131231551;
        public static final int f06_06_v = 2131231552;
        public static final int f06_07_d_v = 2131231553;
        public static final int f06_08_v = 2131231554;
        public static final int f09_01_v = 2131231555;
        public static final int f09_02_d_v = 2131231556;
        public static final int f09_03_v = 2131231557;
        public static final int f09_04_v = 2131231558;
        public static final int f09_05_v = 2131231559;
        public static final int f09_06_d_v = 2131231560;
        public static final int f09_2 = 2131231561;
        public static final int f10_01_v = 2131231562;
        public static final int f10_02_v = 2131231563;
        public static final int f10_03_d_v = 2131231564;
        public static final int f10_04_v = 2131231565;
        public static final int f10_05_v = 2131231566;
        public static final int f10_06_v = 2131231567;
        public static final int f10_07_d_v = 2131231568;
        public static final int f10_08_v = 2131231569;
        public static final int f13_01_v = 2131231570;
        public static final int f13_02_v = 2131231571;
        public static final int f13_03_d_v = 2131231572;
        public static final int f13_04_v = 2131231573;
        public static final int f13_05_v = 2131231574;
        public static final int f13_06_v = 2131231575;
        public static final int f13_07_d_v = 2131231576;
        public static final int f13_08_v = 2131231577;
        public static final int f17_01_v = 2131231578;
        public static final int f17_02_v = 2131231579;
        public static final int f17_03_d_v = 2131231580;
        public static final int f17_04_v = 2131231581;
        public static final int f17_05_v = 2131231582;
        public static final int f17_06_d_v = 2131231583;
        public static final int f19_01_v = 2131231584;
        public static final int f19_02_v = 2131231585;
        public static final int f19_03_d_v = 2131231586;
        public static final int f19_04_v = 2131231587;
        public static final int f19_05_v = 2131231588;
        public static final int f19_06_v = 2131231589;
        public static final int f19_07_d_v = 2131231590;
        public static final int f19_08_v = 2131231591;
        public static final int f23_01_v = 2131231592;
        public static final int f23_02_v = 2131231593;
        public static final int f23_03_d_v = 2131231594;
        public static final int f23_04_v = 2131231595;
        public static final int f23_05_v = 2131231596;
        public static final int f23_06_d_v = 2131231597;
        public static final int f29_01_v = 2131231598;
        public static final int f29_02_v = 2131231599;
        public static final int f29_03_d_v = 2131231600;
        public static final int f29_04_v = 2131231601;
        public static final int f29_05_v = 2131231602;
        public static final int f29_06_v = 2131231603;
        public static final int f29_07_d_v = 2131231604;
        public static final int f29_08_v = 2131231605;
        public static final int fb = 2131231606;
        public static final int fc_audio_muted = 2131231607;
        public static final int fc_audio_unmuted = 2131231608;
        public static final int fc_skippable_icon = 2131231609;
        public static final int filter_settings_icon = 2131231610;
        public static final int filter_settings_with_bg = 2131231611;
        public static final int filter_text_selector = 2131231612;
        public static final int frames_simple_2 = 2131231613;
        public static final int frames_svg = 2131231614;
        public static final int googleg_disabled_color_18 = 2131231615;
        public static final int googleg_standard_color_18 = 2131231616;
        public static final int gr0 = 2131231617;
        public static final int gr1 = 2131231618;
        public static final int gr10 = 2131231619;
        public static final int gr11 = 2131231620;
        public static final int gr12 = 2131231621;
        public static final int gr13 = 2131231622;
        public static final int gr14 = 2131231623;
        public static final int gr15 = 2131231624;
        public static final int gr16 = 2131231625;
        public static final int gr17 = 2131231626;
        public static final int gr18 = 2131231627;
        public static final int gr19 = 2131231628;
        public static final int gr2 = 2131231629;
        public static final int gr20 = 2131231630;
        public static final int gr21 = 2131231631;
        public static final int gr22 = 2131231632;
        public static final int gr23 = 2131231633;
        public static final int gr24 = 2131231634;
        public static final int gr25 = 2131231635;
        public static final int gr26 = 2131231636;
        public static final int gr27 = 2131231637;
        public static final int gr28 = 2131231638;
        public static final int gr3 = 2131231639;
        public static final int gr4 = 2131231640;
        public static final int gr5 = 2131231641;
        public static final int gr6 = 2131231642;
        public static final int gr7 = 2131231643;
        public static final int gr8 = 2131231644;
        public static final int gr9 = 2131231645;
        public static final int gradient_pack_1 = 2131231646;
        public static final int gradient_pack_2 = 2131231647;
        public static final int greens = 2131231648;
        public static final int highlight_view_background = 2131231649;
        public static final int history_edit_selector = 2131231650;
        public static final int history_item_background = 2131231651;
        public static final int ic_3d_effect = 2131231652;
        public static final int ic_a_auto_levels = 2131231653;
        public static final int ic_about = 2131231654;
        public static final int ic_about_app_icon = 2131231655;
        public static final int ic_action_sets = 2131231656;
        public static final int ic_action_sets_bottom_bar = 2131231657;
        public static final int ic_action_sets_pressed = 2131231658;
        public static final int ic_add = 2131231659;
        public static final int ic_add_brush_background = 2131231660;
        public static final int ic_add_in_circle = 2131231661;
        public static final int ic_add_with_tint = 2131231662;
        public static final int ic_addon_download = 2131231663;
        public static final int ic_addon_forward = 2131231664;
        public static final int ic_addons = 2131231665;
        public static final int ic_ai_denoise = 2131231666;
        public static final int ic_ai_enhance_tool = 2131231667;
        public static final int ic_ai_sharpen = 2131231668;
        public static final int ic_albums = 2131231669;
        public static final int ic_alert = 2131231670;
        public static final int ic_alert_buy_icon = 2131231671;
        public static final int ic_alert_close = 2131231672;
        public static final int ic_align_horizontally = 2131231673;
        public static final int ic_align_vertically = 2131231674;
        public static final int ic_animation_blind = 2131231675;
        public static final int ic_animation_fade = 2131231676;
        public static final int ic_animation_move = 2131231677;
        public static final int ic_animation_none = 2131231678;
        public static final int ic_animation_scale = 2131231679;
        public static final int ic_animation_type = 2131231680;
        public static final int ic_apply = 2131231681;
        public static final int ic_apply_shadow = 2131231682;
        public static final int ic_arrow = 2131231683;
        public static final int ic_arrow_back_black_24 = 2131231684;
        public static final int ic_arrow_down_24dp = 2131231685;
        public static final int ic_arrow_left = 2131231686;
        public static final int ic_arrow_right = 2131231687;
        public static final int ic_art_collage = 2131231688;
        public static final int ic_art_frames = 2131231689;
        public static final int ic_art_text = 2131231690;
        public static final int ic_aspect_ratio = 2131231691;
        public static final int ic_auto_levels = 2131231692;
        public static final int ic_auto_tune = 2131231693;
        public static final int ic_auto_tune_brightness = 2131231694;
        public static final int ic_auto_tune_brightness_off = 2131231695;
        public static final int ic_auto_tune_brightness_selector = 2131231696;
        public static final int ic_auto_tune_light_off = 2131231697;
        public static final int ic_auto_tune_light_on = 2131231698;
        public static final int ic_auto_tune_light_selector = 2131231699;
        public static final int ic_b = 2131231700;
        public static final int ic_back = 2131231701;
        public static final int ic_back_button = 2131231702;
        public static final int ic_background = 2131231703;
        public static final int ic_base_forward = 2131231704;
        public static final int ic_base_forward_white = 2131231705;
        public static final int ic_benefit_check = 2131231706;
        public static final int ic_benefit_check_bg_blue = 2131231707;
        public static final int ic_benefit_check_bg_green = 2131231708;
        public static final int ic_big_decor = 2131231709;
        public static final int ic_black_plus = 2131231710;
        public static final int ic_blend = 2131231711;
        public static final int ic_blur = 2131231712;
        public static final int ic_border = 2131231713;
        public static final int ic_bordure = 2131231714;
        public static final int ic_bottom_settings = 2131231715;
        public static final int ic_brightness = 2131231716;
        public static final int ic_brightness_contrast = 2131231717;
        public static final int ic_browse = 2131231718;
        public static final int ic_brush_color_picker = 2131231719;
        public static final int ic_brush_color_picker_solid = 2131231720;
        public static final int ic_brush_color_picker_stroke = 2131231721;
        public static final int ic_buy_pack_placeholder = 2131231722;
        public static final int ic_bw_frames = 2131231723;
        public static final int ic_call_answer = 2131231724;
        public static final int ic_call_answer_low = 2131231725;
        public static final int ic_call_answer_video = 2131231726;
        public static final int ic_call_answer_video_low = 2131231727;
        public static final int ic_call_decline = 2131231728;
        public static final int ic_call_decline_low = 2131231729;
        public static final int ic_camera = 2131231730;
        public static final int ic_camera_pressed = 2131231731;
        public static final int ic_camera_v = 2131231732;
        public static final int ic_capitalize = 2131231733;
        public static final int ic_cartoonize = 2131231734;
        public static final int ic_catalog = 2131231735;
        public static final int ic_category_ai_tools = 2131231736;
        public static final int ic_category_beauty = 2131231737;
        public static final int ic_category_magic_tools = 2131231738;
        public static final int ic_category_tune = 2131231739;
        public static final int ic_change_colors = 2131231740;
        public static final int ic_channel_black = 2131231741;
        public static final int ic_channel_blue = 2131231742;
        public static final int ic_channel_cyan = 2131231743;
        public static final int ic_channel_green = 2131231744;
        public static final int ic_channel_magenta = 2131231745;
        public static final int ic_channel_red = 2131231746;
        public static final int ic_channel_white = 2131231747;
        public static final int ic_channel_yellow = 2131231748;
        public static final int ic_check = 2131231749;
        public static final int ic_check_with_bg = 2131231750;
        public static final int ic_chevron_right = 2131231751;
        public static final int ic_clear_black_24 = 2131231752;
        public static final int ic_clock_black_24dp = 2131231753;
        public static final int ic_clone = 2131231754;
        public static final int ic_close = 2131231755;
        public static final int ic_close_in_circle = 2131231756;
        public static final int ic_close_in_rect = 2131231757;
        public static final int ic_close_soft = 2131231758;
        public static final int ic_collage = 2131231759;
        public static final int ic_color = 2131231760;
        public static final int ic_color_blend = 2131231761;
        public static final int ic_color_picker = 2131231762;
        public static final int ic_color_splash = 2131231763;
        public static final int ic_colorize = 2131231764;
        public static final int ic_contrast = 2131231765;
        public static final int ic_copy = 2131231766;
        public static final int ic_corner_change_width = 2131231767;
        public static final int ic_corner_radius = 2131231768;
        public static final int ic_corner_resize = 2131231769;
        public static final int ic_corner_rotate = 2131231770;
        public static final int ic_create_frame = 2131231771;
        public static final int ic_create_set = 2131231772;
        public static final int ic_creativity = 2131231773;
        public static final int ic_crop = 2131231774;
        public static final int ic_cross_in_circle = 2131231775;
        public static final int ic_crown = 2131231776;
        public static final int ic_crown2 = 2131231777;
        public static final int ic_curves = 2131231778;
        public static final int ic_custom_frame = 2131231779;
        public static final int ic_custom_gradient_pack = 2131231780;
        public static final int ic_cut = 2131231781;
        public static final int ic_default_nav_header = 2131231782;
        public static final int ic_delete = 2131231783;
        public static final int ic_delete_all = 2131231784;
        public static final int ic_dots = 2131231785;
        public static final int ic_download = 2131231786;
        public static final int ic_download_all = 2131231787;
        public static final int ic_download_all_no_bg = 2131231788;
        public static final int ic_drag = 2131231789;
        public static final int ic_drag_control = 2131231790;
        public static final int ic_drag_handle = 2131231791;
        public static final int ic_drawer = 2131231792;
        public static final int ic_drawer_premium_menu_bg = 2131231793;
        public static final int ic_dropdown_arrow = 2131231794;
        public static final int ic_duplicate = 2131231795;
        public static final int ic_edit = 2131231796;
        public static final int ic_edit_new = 2131231797;
        public static final int ic_edit_pressed = 2131231798;
        public static final int ic_edit_small = 2131231799;
        public static final int ic_edit_white = 2131231800;
        public static final int ic_edit_with_bg = 2131231801;
        public static final int ic_edit_with_bg_round_rectangle = 2131231802;
        public static final int ic_edit_with_circle_bg = 2131231803;
        public static final int ic_effects = 2131231804;
        public static final int ic_empty_check = 2131231805;
        public static final int ic_empty_layer = 2131231806;
        public static final int ic_exif = 2131231807;
        public static final int ic_expand = 2131231808;
        public static final int ic_facial_recognition = 2131231809;
        public static final int ic_faq = 2131231810;
        public static final int ic_favorite = 2131231811;
        public static final int ic_female = 2131231812;
        public static final int ic_figures = 2131231813;
        public static final int ic_fill = 2131231814;
        public static final int ic_fill_check = 2131231815;
        public static final int ic_filter_content = 2131231816;
        public static final int ic_filter_settings_with_bg = 2131231817;
        public static final int ic_filters = 2131231818;
        public static final int ic_flag = 2131231819;
        public static final int ic_flip_horizontally = 2131231820;
        public static final int ic_flip_vertically = 2131231821;
        public static final int ic_font = 2131231822;
        public static final int ic_forward = 2131231823;
        public static final int ic_frames = 2131231824;
        public static final int ic_free_for_limited_time = 2131231825;
        public static final int ic_free_rotate = 2131231826;
        public static final int ic_from_photo = 2131231827;
        public static final int ic_from_video = 2131231828;
        public static final int ic_fullscreen = 2131231829;
        public static final int ic_fullscreen_exit = 2131231830;
        public static final int ic_g = 2131231831;
        public static final int ic_gallery = 2131231832;
        public static final int ic_gallery_check = 2131231833;
        public static final int ic_general_list = 2131231834;
        public static final int ic_glow = 2131231835;
        public static final int ic_gradient = 2131231836;
        public static final int ic_gradient_white = 2131231837;
        public static final int ic_grey_close = 2131231838;
        public static final int ic_hash = 2131231839;
        public static final int ic_highlights = 2131231840;
        public static final int ic_histogram = 2131231841;
        public static final int ic_history = 2131231842;
        public static final int ic_home = 2131231843;
        public static final int ic_hsl_color_checked = 2131231844;
        public static final int ic_hsl_color_unchecked = 2131231845;
        public static final int ic_hsl_master_color_checked = 2131231846;
        public static final int ic_hsl_master_color_unchecked = 2131231847;
        public static final int ic_human = 2131231848;
        public static final int ic_info_small = 2131231849;
        public static final int ic_inner = 2131231850;
        public static final int ic_invert = 2131231851;
        public static final int ic_item_settings = 2131231852;
        public static final int ic_keyboard = 2131231853;
        public static final int ic_keyboard_black_24dp = 2131231854;
        public static final int ic_ixlevia_logo = 2131231855;
        public static final int ic_ixlevia_logo_old = 2131231856;
        public static final int ic_lamp = 2131231857;
        public static final int ic_lang_de = 2131231858;
        public static final int ic_lang_en = 2131231859;
        public static final int ic_lang_es = 2131231860;
        public static final int ic_lang_fr = 2131231861;
        public static final int ic_lang_it = 2131231862;
        public static final int ic_lang_pt = 2131231863;
        public static final int ic_lang_ru = 2131231864;
        public static final int ic_launcher = 2131231865;
        public static final int ic_launcher_pro = 2131231866;
        public static final int ic_layers = 2131231867;
        public static final int ic_lens = 2131231868;
        public static final int ic_lens_boost_circle = 2131231869;
        public static final int ic_lens_boost_horizontal = 2131231870;
        public static final int ic_lens_boost_vertical = 2131231871;
        public static final int ic_letter_spacing = 2131231872;
        public static final int ic_level = 2131231873;
        public static final int ic_levels = 2131231874;
        public static final int ic_lightning = 2131231875;
        public static final int ic_like = 2131231876;
        public static final int ic_line_spacing = 2131231877;
        public static final int ic_list_checkbox = 2131231878;
        public static final int ic_list_price = 2131231879;
        public static final int ic_list_schedule = 2131231880;
        public static final int ic_list_with_bullet = 2131231881;
        public static final int ic_list_with_hypen = 2131231882;
        public static final int ic_list_with_letter = 2131231883;
        public static final int ic_list_with_number = 2131231884;
        public static final int ic_lock = 2131231885;
        public static final int ic_lowercase = 2131231886;
        public static final int ic_m3_chip_check = 2131231887;
        public static final int ic_m3_chip_checked_circle = 2131231888;
        public static final int ic_m3_chip_close = 2131231889;
        public static final int ic_main_menu = 2131231890;
        public static final int ic_male = 2131231891;
        public static final int ic_manual_correction = 2131231892;
        public static final int ic_marker_circle = 2131231893;
        public static final int ic_marker_h_arrows = 2131231894;
        public static final int ic_marker_v_arrows = 2131231895;
        public static final int ic_markers = 2131231896;
        public static final int ic_mask = 2131231897;
        public static final int ic_mask_correction = 2131231898;
        public static final int ic_mc_brush_selector = 2131231899;
        public static final int ic_mc_custom_brush_selector = 2131231900;
        public static final int ic_media_library = 2131231901;
        public static final int ic_menu = 2131231902;
        public static final int ic_menu_back = 2131231903;
        public static final int ic_menu_close_clear_cancel = 2131231904;
        public static final int ic_menu_forward = 2131231905;
        public static final int ic_menu_refresh = 2131231906;
        public static final int ic_merge = 2131231907;
        public static final int ic_merge_layer = 2131231908;
        public static final int ic_middletones = 2131231909;
        public static final int ic_mirror = 2131231910;
        public static final int ic_mirror_gradient = 2131231911;
        public static final int ic_mirror_gradient_selected = 2131231912;
        public static final int ic_mirror_miniature = 2131231913;
        public static final int ic_more = 2131231914;
        public static final int ic_move_down = 2131231915;
        public static final int ic_move_up = 2131231916;
        public static final int ic_mtrl_checked_circle = 2131231917;
        public static final int ic_mtrl_chip_checked_black = 2131231918;
        public static final int ic_mtrl_chip_checked_circle = 2131231919;
        public static final int ic_mtrl_chip_close_circle = 2131231920;
        public static final int ic_multi_color = 2131231921;
        public static final int ic_music = 2131231922;
        public static final int ic_music_check = 2131231923;
        public static final int ic_my_fonts = 2131231924;
        public static final int ic_my_stickers = 2131231925;
        public static final int ic_navigation_chevron_right = 2131231926;
        public static final int ic_new_category = 2131231927;
        public static final int ic_new_category_small = 2131231928;
        public static final int ic_next = 2131231929;
        public static final int ic_no_crop = 2131231930;
        public static final int ic_object_removal = 2131231931;
        public static final int ic_opacity = 2131231932;
        public static final int ic_outer = 2131231933;
        public static final int ic_outline = 2131231934;
        public static final int ic_paint = 2131231935;
        public static final int ic_paint_simple = 2131231936;
        public static final int ic_palette_favorites = 2131231937;
        public static final int ic_palette_new = 2131231938;
        public static final int ic_palette_old = 2131231939;
        public static final int ic_pause = 2131231940;
        public static final int ic_pause_player = 2131231941;
        public static final int ic_belnebex = 2131231942;
        public static final int ic_pip_effects = 2131231943;
        public static final int ic_pip_frames = 2131231944;
        public static final int ic_welnevel = 2131231945;
        public static final int ic_welnevel_settings = 2131231946;
        public static final int ic_pixabay = 2131231947;
        public static final int ic_placeholder = 2131231948;
        public static final int ic_play = 2131231949;
        public static final int ic_play_player = 2131231950;
        public static final int ic_play_small = 2131231951;
        public static final int ic_popular_filter = 2131231952;
        public static final int ic_premium = 2131231953;
        public static final int ic_premium_subscription = 2131231954;
        public static final int ic_presets = 2131231955;
        public static final int ic_print = 2131231956;
        public static final int ic_projects = 2131231957;
        public static final int ic_push = 2131231958;
        public static final int ic_px_check = 2131231959;
        public static final int ic_quantity = 2131231960;
        public static final int ic_r = 2131231961;
        public static final int ic_radial_blur = 2131231962;
        public static final int ic_ratio = 2131231963;
        public static final int ic_rb_checked = 2131231964;
        public static final int ic_rb_unchecked = 2131231965;
        public static final int ic_recent = 2131231966;
        public static final int ic_recent_off = 2131231967;
        public static final int ic_red_eye = 2131231968;
        public static final int ic_redo = 2131231969;
        public static final int ic_redo_with_tint_selector = 2131231970;
        public static final int ic_regenerate = 2131231971;
        public static final int ic_replace = 2131231972;
        public static final int ic_reset = 2131231973;
        public static final int ic_reset_fixed_text_width = 2131231974;
        public static final int ic_resize = 2131231975;
        public static final int ic_resize_corner_shape = 2131231976;
        public static final int ic_restore = 2131231977;
        public static final int ic_retouch = 2131231978;
        public static final int ic_rotate_left = 2131231979;
        public static final int ic_rotate_right = 2131231980;
        public static final int ic_saturation = 2131231981;
        public static final int ic_save = 2131231982;
        public static final int ic_search = 2131231983;
        public static final int ic_search_black_24 = 2131231984;
        public static final int ic_segmentation = 2131231985;
        public static final int ic_segmentation_with_tint = 2131231986;
        public static final int ic_selection_circle = 2131231987;
        public static final int ic_selection_horizontal_line = 2131231988;
        public static final int ic_selection_square = 2131231989;
        public static final int ic_selection_vertical_line = 2131231990;
        public static final int ic_selective_color = 2131231991;
        public static final int ic_selectivecolor_black = 2131231992;
        public static final int ic_selectivecolor_blue = 2131231993;
        public static final int ic_selectivecolor_cyan = 2131231994;
        public static final int ic_selectivecolor_green = 2131231995;
        public static final int ic_selectivecolor_magenta = 2131231996;
        public static final int ic_selectivecolor_neutral = 2131231997;
        public static final int ic_selectivecolor_red = 2131231998;
        public static final int ic_selectivecolor_selector = 2131231999;
        public static final int ic_selectivecolor_white = 2131232000;
        public static final int ic_selectivecolor_yellow = 2131232001;
        public static final int ic_selfie_stylyzation = 2131232002;
        public static final int ic_settings = 2131232003;
        public static final int ic_settings_white = 2131232004;
        public static final int ic_settings_with_bg = 2131232005;
        public static final int ic_shadow = 2131232006;
        public static final int ic_shadows = 2131232007;
        public static final int ic_shapes = 2131232008;
        public static final int ic_shapes_complex = 2131232009;
        public static final int ic_shapes_simple = 2131232010;
        public static final int ic_share = 2131232011;
        public static final int ic_share_shadow = 2131232012;
        public static final int ic_sharpen = 2131232013;
        public static final int ic_shift_down = 2131232014;
        public static final int ic_shift_left = 2131232015;
        public static final int ic_shift_menu = 2131232016;
        public static final int ic_shift_right = 2131232017;
        public static final int ic_shift_up = 2131232018;
        public static final int ic_show_sets = 2131232019;
        public static final int ic_shuffle = 2131232020;
        public static final int ic_simple_brush = 2131232021;
        public static final int ic_simple_eraser = 2131232022;
        public static final int ic_size = 2131232023;
        public static final int ic_size_range = 2131232024;
        public static final int ic_slope = 2131232025;
        public static final int ic_smart_effects = 2131232026;
        public static final int ic_smooth = 2131232027;
        public static final int ic_social_facebook = 2131232028;
        public static final int ic_social_instagram = 2131232029;
        public static final int ic_social_twitter = 2131232030;
        public static final int ic_social_vkontakte = 2131232031;
        public static final int ic_social_whatsapp = 2131232032;
        public static final int ic_social_youtube = 2131232033;
        public static final int ic_speed = 2131232034;
        public static final int ic_split = 2131232035;
        public static final int ic_start_screen_presets = 2131232036;
        public static final int ic_sticker_constructor = 2131232037;
        public static final int ic_sticker_generation = 2131232038;
        public static final int ic_sticker_glow = 2131232039;
        public static final int ic_sticker_glow_pressed = 2131232040;
        public static final int ic_stickers = 2131232041;
        public static final int ic_stickers_constructor = 2131232042;
        public static final int ic_stop_small = 2131232043;
        public static final int ic_stretch = 2131232044;
        public static final int ic_subscribe = 2131232045;
        public static final int ic_suggest_a_feature = 2131232046;
        public static final int ic_support = 2131232047;
        public static final int ic_switch_layers = 2131232048;
        public static final int ic_temperature = 2131232049;
        public static final int ic_templates = 2131232050;
        public static final int ic_templates_small = 2131232051;
        public static final int ic_templates_text = 2131232052;
        public static final int ic_text = 2131232053;
        public static final int ic_text_2_image = 2131232054;
        public static final int ic_text_2_image_edit = 2131232055;
        public static final int ic_text_2_image_share = 2131232056;
        public static final int ic_text_add = 2131232057;
        public static final int ic_text_align_center = 2131232058;
        public static final int ic_text_align_left = 2131232059;
        public static final int ic_text_align_right = 2131232060;
        public static final int ic_text_and_styles = 2131232061;
        public static final int ic_text_background = 2131232062;
        public static final int ic_text_bg_complex = 2131232063;
        public static final int ic_text_bg_simple = 2131232064;
        public static final int ic_text_fill = 2131232065;
        public static final int ic_text_mask = 2131232066;
        public static final int ic_text_path = 2131232067;
        public static final int ic_text_path_alignment = 2131232068;
        public static final int ic_text_path_offset = 2131232069;
        public static final int ic_text_preset = 2131232070;
        public static final int ic_text_previous = 2131232071;
        public static final int ic_text_shadow = 2131232072;
        public static final int ic_text_size = 2131232073;
        public static final int ic_text_styles = 2131232074;
        public static final int ic_text_vertical = 2131232075;
        public static final int ic_texture = 2131232076;
        public static final int ic_texture_normal = 2131232077;
        public static final int ic_texture_pressed = 2131232078;
        public static final int ic_texture_transform = 2131232079;
        public static final int ic_texture_white = 2131232080;
        public static final int ic_tone = 2131232081;
        public static final int ic_toolbar_premium_menu_bg = 2131232082;
        public static final int ic_top_swap_h = 2131232083;
        public static final int ic_top_swap_v = 2131232084;
        public static final int ic_transform = 2131232085;
        public static final int ic_transform_slope_horizontal = 2131232086;
        public static final int ic_transform_slope_vertical = 2131232087;
        public static final int ic_transform_squeeze_horizontal = 2131232088;
        public static final int ic_transform_squeeze_vertical = 2131232089;
        public static final int ic_transform_stretch_horizontal = 2131232090;
        public static final int ic_transform_stretch_vertical = 2131232091;
        public static final int ic_trash = 2131232092;
        public static final int ic_tune = 2131232093;
        public static final int ic_tutorial_play = 2131232094;
        public static final int ic_uncrop = 2131232095;
        public static final int ic_undo = 2131232096;
        public static final int ic_undo_with_tint_selector = 2131232097;
        public static final int ic_uppercase = 2131232098;
        public static final int ic_video_effects = 2131232099;
        public static final int ic_video_tutorials = 2131232100;
        public static final int ic_vignette = 2131232101;
        public static final int ic_volume_0 = 2131232102;
        public static final int ic_volume_1 = 2131232103;
        public static final int ic_volume_2 = 2131232104;
        public static final int ic_volume_mute_white_48dp = 2131232105;
        public static final int ic_volume_off = 2131232106;
        public static final int ic_volume_on = 2131232107;
        public static final int ic_volume_selector = 2131232108;
        public static final int ic_warp_grow_shrink = 2131232109;
        public static final int ic_warp_ripple = 2131232110;
        public static final int ic_warp_whirl = 2131232111;
        public static final int ic_watermark = 2131232112;
        public static final int ic_whats_new = 2131232113;
        public static final int ic_whirl = 2131232114;
        public static final int ic_wizard = 2131232115;
        public static final int ic_youtube = 2131232116;
        public static final int ic_zoom_in = 2131232117;
        public static final int ic_zoom_minus = 2131232118;
        public static final int ic_zoom_minus_pressed = 2131232119;
        public static final int ic_zoom_out = 2131232120;
        public static final int ic_zoom_plus = 2131232121;
        public static final int ic_zoom_plus_pressed = 2131232122;
        public static final int image_menu_zero_angle = 2131232123;
        public static final int indeterminate_static = 2131232124;
        public static final int instagram = 2131232125;
        public static final int install_button_bg = 2131232126;
        public static final int instrument_icon_bg = 2131232127;
        public static final int instrument_icon_bg_small = 2131232128;
        public static final int item_color_category_selected = 2131232129;
        public static final int item_gradient = 2131232130;
        public static final int item_name_background = 2131232131;
        public static final int item_photo_selector = 2131232132;
        public static final int item_selected = 2131232133;
        public static final int item_selected_thin = 2131232134;
        public static final int kollage_off = 2131232135;
        public static final int left_pressed = 2131232136;
        public static final int left_white = 2131232137;
        public static final int lets_start_background = 2131232138;
        public static final int lib_ic_add = 2131232139;
        public static final int lib_ic_add_pressed = 2131232140;
        public static final int lib_ic_apply = 2131232141;
        public static final int lib_ic_apply_pressed = 2131232142;
        public static final int lib_ic_back = 2131232143;
        public static final int lib_ic_back_pressed = 2131232144;
        public static final int lib_ic_back_white = 2131232145;
        public static final int lib_ic_browse = 2131232146;
        public static final int lib_ic_browse_pressed = 2131232147;
        public static final int lib_ic_browse_white = 2131232148;
        public static final int lib_ic_close = 2131232149;
        public static final int lib_ic_close_pressed = 2131232150;
        public static final int lib_ic_corner_straight = 2131232151;
        public static final int lib_ic_corner_straight_pressed = 2131232152;
        public static final int lib_ic_corner_zero = 2131232153;
        public static final int lib_ic_corner_zero_pressed = 2131232154;
        public static final int lib_ic_corner_zero_white = 2131232155;
        public static final int lib_ic_forward = 2131232156;
        public static final int lib_ic_forward_pressed = 2131232157;
        public static final int lib_ic_forward_white = 2131232158;
        public static final int lib_ic_lock = 2131232159;
        public static final int lib_ic_more = 2131232160;
        public static final int lib_ic_placeholder = 2131232161;
        public static final int lib_ic_sticker = 2131232162;
        public static final int lib_ic_sticker_constructor = 2131232163;
        public static final int lib_ic_sticker_constructor_no_bg = 2131232164;
        public static final int lib_ic_sticker_constructor_toolbar = 2131232165;
        public static final int lib_ic_sticker_constructor_white = 2131232166;
        public static final int lib_ic_sticker_pressed = 2131232167;
        public static final int lib_ic_sticker_white = 2131232168;
        public static final int light_round_background = 2131232169;
        public static final int light_theme_subscription_dlg_bg = 2131232170;
        public static final int line_divider = 2131232171;
        public static final int loading = 2131232172;
        public static final int lock = 2131232173;
        public static final int lock2_off = 2131232174;
        public static final int lock2_on = 2131232175;
        public static final int m3_avd_hide_password = 2131232176;
        public static final int m3_avd_show_password = 2131232177;
        public static final int m3_bottom_sheet_drag_handle = 2131232178;
        public static final int m3_password_eye = 2131232179;
        public static final int m3_popupmenu_background_overlay = 2131232180;
        public static final int m3_radiobutton_ripple = 2131232181;
        public static final int m3_selection_control_ripple = 2131232182;
        public static final int m3_tabs_background = 2131232183;
        public static final int m3_tabs_line_indicator = 2131232184;
        public static final int m3_tabs_rounded_line_indicator = 2131232185;
        public static final int m3_tabs_transparent_background = 2131232186;
        public static final int magentas = 2131232187;
        public static final int main_menu_category_background = 2131232188;
        public static final int manual_correction_white = 2131232189;
        public static final int mask1 = 2131232190;
        public static final int mask16 = 2131232191;
        public static final int mask_border = 2131232192;
        public static final int material_cursor_drawable = 2131232193;
        public static final int material_ic_calendar_black_24dp = 2131232194;
        public static final int material_ic_clear_black_24dp = 2131232195;
        public static final int material_ic_edit_black_24dp = 2131232196;
        public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232197;
        public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232198;
        public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232199;
        public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232200;
        public static final int material_ic_menu_arrow_down_black_24dp = 2131232201;
        public static final int material_ic_menu_arrow_up_black_24dp = 2131232202;
        public static final int menu_brushes = 2131232203;
        public static final int menu_circle_item_selector = 2131232204;
        public static final int menu_item_round_corners_selector = 2131232205;
        public static final int menu_item_selection_frame = 2131232206;
        public static final int menu_item_selector = 2131232207;
        public static final int menu_ripple_effect = 2131232208;
        public static final int menu_texture_selector = 2131232209;
        public static final int minus_normal = 2131232210;
        public static final int mirror_gradient_selector = 2131232211;
        public static final int mirror_help_screen = 2131232212;
        public static final int model_title_text_color = 2131232213;
        public static final int more_operations_blue = 2131232214;
        public static final int more_operations_grey = 2131232215;
        public static final int more_operations_white = 2131232216;
        public static final int move2_normal = 2131232217;
        public static final int move2_pressed = 2131232218;
        public static final int mtrl_bottomsheet_drag_handle = 2131232219;
        public static final int mtrl_checkbox_button = 2131232220;
        public static final int mtrl_checkbox_button_checked_unchecked = 2131232221;
        public static final int mtrl_checkbox_button_icon = 2131232222;
        public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131232223;
        public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131232224;
        public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131232225;
        public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131232226;
        public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131232227;
        public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131232228;
        public static final int mtrl_checkbox_button_unchecked_checked = 2131232229;
        public static final int mtrl_dialog_background = 2131232230;
        public static final int mtrl_dropdown_arrow = 2131232231;
        public static final int mtrl_ic_arrow_drop_down = 2131232232;
        public static final int mtrl_ic_arrow_drop_up = 2131232233;
        public static final int mtrl_ic_cancel = 2131232234;
        public static final int mtrl_ic_check_mark = 2131232235;
        public static final int mtrl_ic_checkbox_checked = 2131232236;
        public static final int mtrl_ic_checkbox_unchecked = 2131232237;
        public static final int mtrl_ic_error = 2131232238;
        public static final int mtrl_ic_indeterminate = 2131232239;
        public static final int mtrl_navigation_bar_item_background = 2131232240;
        public static final int mtrl_popupmenu_background = 2131232241;
        public static final int mtrl_popupmenu_background_overlay = 2131232242;
        public static final int mtrl_switch_thumb = 2131232243;
        public static final int mtrl_switch_thumb_checked = 2131232244;
        public static final int mtrl_switch_thumb_checked_pressed = 2131232245;
        public static final int mtrl_switch_thumb_checked_unchecked = 2131232246;
        public static final int mtrl_switch_thumb_pressed = 2131232247;
        public static final int mtrl_switch_thumb_pressed_checked = 2131232248;
        public static final int mtrl_switch_thumb_pressed_unchecked = 2131232249;
        public static final int mtrl_switch_thumb_unchecked = 2131232250;
        public static final int mtrl_switch_thumb_unchecked_checked = 2131232251;
        public static final int mtrl_switch_thumb_unchecked_pressed = 2131232252;
        public static final int mtrl_switch_track = 2131232253;
        public static final int mtrl_switch_track_decoration = 2131232254;
        public static final int mtrl_tabs_default_indicator = 2131232255;
        public static final int navigation_empty_icon = 2131232256;
        public static final int neutrals = 2131232257;
        public static final int noise1045_1 = 2131232258;
        public static final int noise1045_2 = 2131232259;
        public static final int noise1046_1 = 2131232260;
        public static final int noise1046_2 = 2131232261;
        public static final int notification_action_background = 2131232262;
        public static final int notification_bg = 2131232263;
        public static final int notification_bg_low = 2131232264;
        public static final int notification_bg_low_normal = 2131232265;
        public static final int notification_bg_low_pressed = 2131232266;
        public static final int notification_bg_normal = 2131232267;
        public static final int notification_bg_normal_pressed = 2131232268;
        public static final int notification_icon_background = 2131232269;
        public static final int notification_oversize_large_icon_bg = 2131232270;
        public static final int notification_template_icon_bg = 2131232271;
        public static final int notification_template_icon_low_bg = 2131232272;
        public static final int notification_tile_bg = 2131232273;
        public static final int notify_panel_notification_icon_bg = 2131232274;
        public static final int offline_dialog_background = 2131232275;
        public static final int offline_dialog_default_icon_42dp = 2131232276;
        public static final int open_url_background = 2131232277;
        public static final int options = 2131232278;
        public static final int options_to_right = 2131232279;
        public static final int outline_clear_24 = 2131232280;
        public static final int overlay1 = 2131232281;
        public static final int pager_dot_selector = 2131232282;
        public static final int pf_border_normal = 2131232283;
        public static final int pf_border_pressed = 2131232284;
        public static final int pf_border_white = 2131232285;
        public static final int pic_empty = 2131232286;
        public static final int pic_up_down = 2131232287;
        public static final int pip_front_00 = 2131232288;
        public static final int pip_front_01 = 2131232289;
        public static final int pip_front_02 = 2131232290;
        public static final int pip_front_04 = 2131232291;
        public static final int pip_front_04_1 = 2131232292;
        public static final int pip_front_05 = 2131232293;
        public static final int pip_front_06 = 2131232294;
        public static final int pip_front_06_1 = 2131232295;
        public static final int pip_front_09 = 2131232296;
        public static final int pip_front_09_1 = 2131232297;
        public static final int pip_front_12 = 2131232298;
        public static final int pip_front_17 = 2131232299;
        public static final int pip_front_24 = 2131232300;
        public static final int pip_front_25 = 2131232301;
        public static final int pixabay_logo = 2131232302;
        public static final int pn_circular_progress = 2131232303;
        public static final int popular_text_background = 2131232304;
        public static final int prebid_ic_back_active = 2131232305;
        public static final int prebid_ic_back_inactive = 2131232306;
        public static final int prebid_ic_close_browser = 2131232307;
        public static final int prebid_ic_close_interstitial = 2131232308;
        public static final int prebid_ic_forth_active = 2131232309;
        public static final int prebid_ic_forth_inactive = 2131232310;
        public static final int prebid_ic_media_next = 2131232311;
        public static final int prebid_ic_open_in_browser = 2131232312;
        public static final int prebid_ic_refresh = 2131232313;
        public static final int preference_list_divider_material = 2131232314;
        public static final int premium_text_background = 2131232315;
        public static final int preset_history_list_background = 2131232316;
        public static final int preset_text_bottom_round_corners = 2131232317;
        public static final int pro_dialog_button_selector = 2131232318;
        public static final int progress = 2131232319;
        public static final int progress_circle = 2131232320;
        public static final int progress_dialog_00 = 2131232321;
        public static final int progress_dialog_01 = 2131232322;
        public static final int progress_dialog_02 = 2131232323;
        public static final int progress_dialog_03 = 2131232324;
        public static final int progress_dialog_04 = 2131232325;
        public static final int progress_dialog_05 = 2131232326;
        public static final int progress_dialog_06 = 2131232327;
        public static final int progress_dialog_07 = 2131232328;
        public static final int progress_dialog_08 = 2131232329;
        public static final int progress_dialog_09 = 2131232330;
        public static final int progress_dialog_10 = 2131232331;
        public static final int promo_banner = 2131232332;
        public static final int ps_pro = 2131232333;
        public static final int ps_pro_text = 2131232334;
        public static final int ps_text = 2131232335;
        public static final int pxb_list_item = 2131232336;
        public static final int pxb_toast_background = 2131232337;
        public static final int questionnaire_card_background = 2131232338;
        public static final int questionnaire_progress = 2131232339;
        public static final int questionnaire_skip_bg = 2131232340;
        public static final int r001 = 2131232341;
        public static final int r002 = 2131232342;
        public static final int r004 = 2131232343;
        public static final int r006 = 2131232344;
        public static final int r007 = 2131232345;
        public static final int r008 = 2131232346;
        public static final int r009 = 2131232347;
        public static final int r010 = 2131232348;
        public static final int r011 = 2131232349;
        public static final int r012 = 2131232350;
        public static final int r152_4 = 2131232351;
        public static final int r154_4 = 2131232352;
        public static final int r155_2 = 2131232353;
        public static final int r155_5 = 2131232354;
        public static final int r155_6 = 2131232355;
        public static final int r155_7 = 2131232356;
        public static final int r156_2 = 2131232357;
        public static final int r156_6 = 2131232358;
        public static final int r17mask = 2131232359;
        public static final int r19mask = 2131232360;
        public static final int r2 = 2131232361;
        public static final int r22mask = 2131232362;
        public static final int r23mask = 2131232363;
        public static final int r24mask = 2131232364;
        public static final int r25mask = 2131232365;
        public static final int r26mask = 2131232366;
        public static final int r3 = 2131232367;
        public static final int r81_1 = 2131232368;
        public static final int r81_3 = 2131232369;
        public static final int r83_1 = 2131232370;
        public static final int r83_1_png = 2131232371;
        public static final int r83_2 = 2131232372;
        public static final int r84_1 = 2131232373;
        public static final int r84_2 = 2131232374;
        public static final int r85_1 = 2131232375;
        public static final int radio_button_hsl_color = 2131232376;
        public static final int radio_button_hsl_color_master = 2131232377;
        public static final int radio_button_premium_subscription_selector = 2131232378;
        public static final int reds = 2131232379;
        public static final int right_normal = 2131232380;
        public static final int right_pressed = 2131232381;
        public static final int right_white = 2131232382;
        public static final int ripple_effect = 2131232383;
        public static final int rl1 = 2131232384;
        public static final int round_background = 2131232385;
        public static final int round_background_selector = 2131232386;
        public static final int round_button = 2131232387;
        public static final int round_corners_background = 2131232388;
        public static final int s1800_3 = 2131232389;
        public static final int s1800_7 = 2131232390;
        public static final int s1801_2 = 2131232391;
        public static final int s1801_5 = 2131232392;
        public static final int s1802_2 = 2131232393;
        public static final int s1803_1 = 2131232394;
        public static final int s1803_4 = 2131232395;
        public static final int s1804_1 = 2131232396;
        public static final int s_f = 2131232397;
        public static final int scrollbar_drag = 2131232398;
        public static final int sdcard_help = 2131232399;
        public static final int search_edittext_background = 2131232400;
        public static final int seek_bar = 2131232401;
        public static final int select_palette_icon_background = 2131232402;
        public static final int selectable_ratio_item_background = 2131232403;
        public static final int separator = 2131232404;
        public static final int set_palette_icon_normal = 2131232405;
        public static final int set_palette_icon_pressed = 2131232406;
        public static final int shadow = 2131232407;
        public static final int shape_gradient_shadow = 2131232408;
        public static final int shape_rounded_corners = 2131232409;
        public static final int shapes_alert_buttons_selector = 2131232410;
        public static final int simple_subscription_button_variant_a_bg = 2131232411;
        public static final int smaato_sdk_core_back = 2131232412;
        public static final int smaato_sdk_core_back_disabled = 2131232413;
        public static final int smaato_sdk_core_background = 2131232414;
        public static final int smaato_sdk_core_browser_bottom_button_layout_bg = 2131232415;
        public static final int smaato_sdk_core_browser_progress_bar = 2131232416;
        public static final int smaato_sdk_core_browser_top_button_layout_bg = 2131232417;
        public static final int smaato_sdk_core_circle_close = 2131232418;
        public static final int smaato_sdk_core_close = 2131232419;
        public static final int smaato_sdk_core_forward = 2131232420;
        public static final int smaato_sdk_core_forward_disabled = 2131232421;
        public static final int smaato_sdk_core_ic_browser_background_selector = 2131232422;
        public static final int smaato_sdk_core_ic_browser_backward_selector = 2131232423;
        public static final int smaato_sdk_core_ic_browser_forward_selector = 2131232424;
        public static final int smaato_sdk_core_ic_browser_secure_connection = 2131232425;
        public static final int smaato_sdk_core_lock = 2131232426;
        public static final int smaato_sdk_core_open_in_browser = 2131232427;
        public static final int smaato_sdk_core_progress_bar = 2131232428;
        public static final int smaato_sdk_core_refresh = 2131232429;
        public static final int smaato_sdk_core_video_progress_bar = 2131232430;
        public static final int smaato_sdk_core_watermark = 2131232431;
        public static final int smaato_sdk_video_muted = 2131232432;
        public static final int smaato_sdk_video_skip = 2131232433;
        public static final int smaato_sdk_video_unmuted = 2131232434;
        public static final int spinner_item_bg = 2131232435;
        public static final int squeeze_h = 2131232436;
        public static final int squeeze_v = 2131232437;
        public static final int standard_text_background = 2131232438;
        public static final int start_screen_collection_gradient = 2131232439;
        public static final int start_screen_colored_button_icon_bg = 2131232440;
        public static final int start_screen_divider = 2131232441;
        public static final int start_screen_help_1 = 2131232442;
        public static final int start_screen_help_2 = 2131232443;
        public static final int start_screen_local_tag_background = 2131232444;
        public static final int start_screen_tag_background = 2131232445;
        public static final int step_left = 2131232446;
        public static final int step_right = 2131232447;
        public static final int sticker_glow_selector = 2131232448;
        public static final int stretch_h = 2131232449;
        public static final int stretch_screen_help = 2131232450;
        public static final int stretch_v = 2131232451;
        public static final int subscription_bg = 2131232452;
        public static final int subscription_button_background = 2131232453;
        public static final int subscription_button_variant_a_bottom_panel_selector = 2131232454;
        public static final int subscription_button_variant_a_d_bg = 2131232455;
        public static final int subscription_button_variant_b_bg = 2131232456;
        public static final int subscription_button_variant_b_separator_background = 2131232457;
        public static final int subscription_button_variant_d_total_price_bg = 2131232458;
        public static final int subscription_variant_a_d_header_bg = 2131232459;
        public static final int subscription_view_pager_button_selector = 2131232460;
        public static final int support = 2131232461;
        public static final int survey_button_bg = 2131232462;
        public static final int survey_button_bg_selected = 2131232463;
        public static final int survey_button_bg_selector = 2131232464;
        public static final int survey_button_foreground = 2131232465;
        public static final int swipey_tab_indicator = 2131232466;
        public static final int switch_category_checkbox = 2131232467;
        public static final int switcher_off = 2131232468;
        public static final int switcher_on = 2131232469;
        public static final int t_off = 2131232470;
        public static final int t_on = 2131232471;
        public static final int tab_actions = 2131232472;
        public static final int tab_addons = 2131232473;
        public static final int tab_all = 2131232474;
        public static final int tab_recent = 2131232475;
        public static final int tab_selected_horizontal = 2131232476;
        public static final int tab_selected_vertical = 2131232477;
        public static final int tab_selector_horizontal = 2131232478;
        public static final int tab_selector_vertical = 2131232479;
        public static final int tappx_privacy_banner_icon_plain = 2131232480;
        public static final int tappx_privacy_button_background = 2131232481;
        public static final int te0x0 = 2131232482;
        public static final int test_level_drawable = 2131232483;
        public static final int tex0 = 2131232484;
        public static final int tex1 = 2131232485;
        public static final int tex10 = 2131232486;
        public static final int tex11 = 2131232487;
        public static final int tex119 = 2131232488;
        public static final int tex12 = 2131232489;
        public static final int tex120 = 2131232490;
        public static final int tex122 = 2131232491;
        public static final int tex13 = 2131232492;
        public static final int tex14 = 2131232493;
        public static final int tex15 = 2131232494;
        public static final int tex16 = 2131232495;
        public static final int tex17 = 2131232496;
        public static final int tex18 = 2131232497;
        public static final int tex19 = 2131232498;
        public static final int tex2 = 2131232499;
        public static final int tex20 = 2131232500;
        public static final int tex21 = 2131232501;
        public static final int tex22 = 2131232502;
        public static final int tex23 = 2131232503;
        public static final int tex24 = 2131232504;
        public static final int tex25 = 2131232505;
        public static final int tex26 = 2131232506;
        public static final int tex27 = 2131232507;
        public static final int tex28 = 2131232508;
        public static final int tex29 = 2131232509;
        public static final int tex3 = 2131232510;
        public static final int tex30 = 2131232511;
        public static final int tex31 = 2131232512;
        public static final int tex32 = 2131232513;
        public static final int tex33 = 2131232514;
        public static final int tex34 = 2131232515;
        public static final int tex35 = 2131232516;
        public static final int tex36 = 2131232517;
        public static final int tex37 = 2131232518;
        public static final int tex38 = 2131232519;
        public static final int tex4 = 2131232520;
        public static final int tex5 = 2131232521;
        public static final int tex6 = 2131232522;
        public static final int tex7 = 2131232523;
        public static final int tex8 = 2131232524;
        public static final int tex9 = 2131232525;
        public static final int text_2_image_bg_item_selector = 2131232526;
        public static final int text_template_selector = 2131232527;
        public static final int text_vertical_blue = 2131232528;
        public static final int text_vertical_grey = 2131232529;
        public static final int texture01 = 2131232530;
        public static final int timer_count_down_background = 2131232531;
        public static final int tint_color = 2131232532;
        public static final int tint_color_default = 2131232533;
        public static final int to_collage = 2131232534;
        public static final int to_fb = 2131232535;
        public static final int to_grid_blue = 2131232536;
        public static final int to_grid_grey = 2131232537;
        public static final int to_instagram = 2131232538;
        public static final int to_list_blue = 2131232539;
        public static final int to_list_grey = 2131232540;
        public static final int to_belnebex = 2131232541;
        public static final int to_share = 2131232542;
        public static final int to_twitter = 2131232543;
        public static final int to_vk = 2131232544;
        public static final int toast_background = 2131232545;
        public static final int toolbar_shadow = 2131232546;
        public static final int tooltip_frame_dark = 2131232547;
        public static final int tooltip_frame_light = 2131232548;
        public static final int top_bg_shadow = 2131232549;
        public static final int top_normal = 2131232550;
        public static final int top_pressed = 2131232551;
        public static final int top_white = 2131232552;
        public static final int transparent_overlay = 2131232553;
        public static final int tw = 2131232554;
        public static final int twitter = 2131232555;
        public static final int two_lines_button_selector = 2131232556;
        public static final int up_normal = 2131232557;
        public static final int up_pressed = 2131232558;
        public static final int up_white = 2131232559;
        public static final int use_music_button_background = 2131232560;
        public static final int variant_selector = 2131232561;
        public static final int vignette_normal = 2131232562;
        public static final int vignette_pressed = 2131232563;
        public static final int vignette_text_selector = 2131232564;
        public static final int viravnivanie_left_off = 2131232565;
        public static final int viravnivanie_left_on = 2131232566;
        public static final int viravnivanie_right_off = 2131232567;
        public static final int viravnivanie_right_on = 2131232568;
        public static final int vk = 2131232569;
        public static final int w2 = 2131232570;
        public static final int w3 = 2131232571;
        public static final int w4 = 2131232572;
        public static final int w5 = 2131232573;
        public static final int w6 = 2131232574;
        public static final int w7 = 2131232575;
        public static final int watermark_icon = 2131232576;
        public static final int whats_new = 2131232577;
        public static final int whatsapp = 2131232578;
        public static final int white = 2131232579;
        public static final int whites = 2131232580;
        public static final int yellow = 2131232581;
        public static final int yellows = 2131232582;
        public static final int yoc_logo = 2131232583;
        public static final int youtube = 2131232584;
        public static final int youtube_about = 2131232585;
        public static final int youtube_pressed = 2131232586;
        public static final int youtube_selector = 2131232587;
    }

    public static final class Styleable {
        public static final int[] attrIds1 = new int[]{
                2130968714, 2130968721, 2130968722, 2130968981, 2130968982, 2130968983,
                2130968984, 2130968985, 2130968986, 2130969037, 2130969069, 2130969070,
                2130969109, 2130969252, 2130969263, 2130969271, 2130969272, 2130969276,
                2130969299, 2130969331, 2130969474, 2130969610, 2130969700, 2130969720,
                2130969721, 2130969933, 2130969937, 2130970100, 2130970114
        };
        public static final int[] attrIds2 = new int[]{16842931};
        public static final int[] attrIds3 = new int[]{16843071};
        public static final int[] attrIds4 = new int[0];
        public static final int[] attrIds5 = new int[]{2130968714, 2130968721, 2130968887, 2130969252, 2130969937, 2130970114};
        public static final int[] attrIds6 = new int[]{2130969142, 2130969306};
        public static final int[] attrIds7 = new int[]{2130968616, 2130968618};
        public static final int[] attrIds8 = new int[]{16842755, 2130968578, 2130969041, 2130969042, 2130969991};
        public static final int[] attrIds9 = new int[]{2130968685};
        public static final int[] attrIds10 = new int[]{2130969000, 2130969013, 2130969014, 2130969016};
        public static final int[] attrIds11 = new int[]{2130968621, 2130968622, 2130968624};
        public static final int[] attrIds12 = new int[]{
                16842994, 2130968799, 2130968802, 2130969462, 2130969463, 2130969605, 2130969834,
                2130969868
        };
        public static final int[] attrIds13 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrIds14 = new int[]{16842960, 16843161};
        public static final int[] attrIds15 = new int[]{16843161, 16843849, 16843850, 16843851};
        public static final int[] attrIds16 = new int[]{
                16842964, 16843919, 16844096, 2130969109, 2130969143, 2130969451, 2130969452,
                2130969453, 2130969920
        };
        public static final int[] attrIds17 = new int[]{2130969910, 2130969911, 2130969915, 2130969916};
        public static final int[] attrIds18 = new int[]{2130969446, 2130969447, 2130969448};
        public static final int[] attrIds19 = new int[0];
        public static final int[] attrIds20 = new int[]{16843033, 2130969896, 2130970095, 2130970098};
        public static final int[] attrIds21 = new int[]{16843074, 2130970088, 2130970089, 2130970090};
        public static final int[] attrIds22 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] attrIds23 = new int[]{
                16842804, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130969086,
                2130969087, 2130969088, 2130969089, 2130969091, 2130969092, 2130969093, 2130969094, 2130969113,
                2130969183, 2130969221, 2130969230, 2130969364, 2130969455, 2130969996, 2130970051
        };
        public static final int[] attrIds24 = new int[]{
                16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968611, 2130968617, 2130968669, 2130968670, 2130968671, 2130968672,
                2130968703, 2130968766, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968804,
                2130968805, 2130968833, 2130968844, 2130968900, 2130968902, 2130968903, 2130968905, 2130968906,
                2130968907, 2130968908, 2130968934, 2130968936, 2130968961, 2130968996, 2130969060, 2130969065,
                2130969066, 2130969075, 2130969080, 2130969099, 2130969100, 2130969104, 2130969105, 2130969107,
                2130969271, 2130969290, 2130969458, 2130969459, 2130969460, 2130969461, 2130969464, 2130969465,
                2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969645,
                2130969646, 2130969647, 2130969699, 2130969701, 2130969730, 2130969732, 2130969733, 2130969734,
                2130969775, 2130969780, 2130969782, 2130969783, 2130969884, 2130969885, 2130969953, 2130970019,
                2130970021, 2130970022, 2130970023, 2130970025, 2130970026, 2130970027, 2130970028, 2130970039,
                2130970040, 2130970117, 2130970118, 2130970120, 2130970121, 2130970174, 2130970190, 2130970191,
                2130970192, 2130970193, 2130970194, 2130970195, 2130970196, 2130970197, 2130970198, 2130970199
        };
        public static final int[] attrIds25 = new int[]{2130968647};
        public static final int[] attrIds26 = new int[]{
                2130968630, 2130968631, 2130968635, 2130968636, 2130968637, 2130968643,
                2130968644, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968665, 2130968666
        };
        public static final int[] attrIds27 = new int[]{
                2130968630, 2130968631, 2130968635, 2130968636, 2130968637, 2130968638,
                2130968643, 2130968644, 2130968646, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652,
                2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968660, 2130968664, 2130968665,
                2130968666
        };
        public static final int[] attrIds28 = new int[]{
                2130968630, 2130968631, 2130968633, 2130968636, 2130968637, 2130968638,
                2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646,
                2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968658,
                2130968660, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668
        };
        public static final int[] attrIds29 = new int[]{
                2130968630, 2130968631, 2130968632, 2130968635, 2130968636, 2130968637,
                2130968638, 2130968643, 2130968644, 2130968646, 2130968648, 2130968649, 2130968650, 2130968651,
                2130968652, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660,
                2130968661, 2130968664, 2130968665, 2130968666
        };
        public static final int[] attrIds30 = new int[]{
                2130968630, 2130968631, 2130968632, 2130968633, 2130968635, 2130968636,
                2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644,
                2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652,
                2130968653, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
                2130968665, 2130968666, 2130968667, 2130968668
        };
        public static final int[] attrIds31 = new int[]{2130969752};
        public static final int[] attrIds32 = new int[]{16843534, 2130969782};
        public static final int[] attrIds33 = new int[]{
                2130968701, 2130968715, 2130968725, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737,
                2130968738, 2130968739, 2130968740, 2130968741, 2130969273, 2130969274, 2130969363, 2130969533,
                2130969538, 2130969619, 2130969621, 2130970172, 2130970173
        };
        public static final int[] attrIds34 = new int[]{
                2130968619, 2130968625, 2130968711, 2130969153, 2130969473, 2130969629,
                2130969687, 2130969751, 2130969821, 2130969837, 2130969995, 2130970150, 2130970151, 2130970152
        };
        public static final int[] attrIds35 = new int[]{2130968623, 2130968742};
        public static final int[] attrIds36 = new int[]{2130968619, 2130968625, 2130968971, 2130969741};
        public static final int[] attrIds37 = new int[]{
                16843065, 2130969260, 2130969300, 2130969305, 2130969549, 2130969822, 2130969824,
                2130970131, 2130970134, 2130970141
        };
        public static final int[] attrIds38 = new int[]{
                2130968628, 2130968723, 2130969109, 2130969162, 2130969163, 2130969164,
                2130969165, 2130969166, 2130969167, 2130969168, 2130969264, 2130969543, 2130969609, 2130969637,
                2130969639, 2130969640, 2130969746
        };
        public static final int[] attrIds39 = new int[]{16843072, 2130968970, 2130969325, 2130969787, 2130969795};
        public static final int[] attrIds40 = new int[]{
                16843039, 16843040, 16843840, 2130968723, 2130968751, 2130968752, 2130968753,
                2130968754, 2130968755, 2130968757, 2130968758, 2130968759, 2130968760, 2130969241, 2130969480,
                2130969481, 2130969482, 2130969637, 2130969639, 2130969640, 2130969644, 2130969787, 2130969795,
                2130969820
        };
        public static final int[] attrIds41 = new int[]{2130968681};
        public static final int[] attrIds42 = new int[]{2130969729, 2130969818};
        public static final int[] attrIds43 = new int[]{
                16843071, 16843072, 2130968808, 2130968809, 2130968810, 2130968812, 2130968813,
                2130968814, 2130968987, 2130968988, 2130968990, 2130968991, 2130968993
        };
        public static final int[] attrIds44 = new int[]{
                2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821,
                2130968822, 2130968823, 2130968824, 2130968825, 2130968826
        };
        public static final int[] attrIds45 = new int[]{16843247, 16843248, 16843249, 2130969068, 2130969945, 2130969946};
        public static final int[] attrIds46 = new int[]{16843016, 2130968830, 2130968831, 2130968832};
        public static final int[] attrIds47 = new int[]{
                16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968836,
                2130968837, 2130968841, 2130968842, 2130968845, 2130968846, 2130968847, 2130968849, 2130968850,
                2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968860, 2130968861, 2130968862,
                2130968864, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886,
                2130969127, 2130969261, 2130969277, 2130969282, 2130969756, 2130969787, 2130969795, 2130969830,
                2130970041, 2130970056
        };
        public static final int[] attrIds48 = new int[]{
                2130968835, 2130968856, 2130968857, 2130968858, 2130969784, 2130969869,
                2130969871
        };
        public static final int[] attrIds49 = new int[]{2130969301, 2130969303, 2130969304};
        public static final int[] attrIds50 = new int[]{2130968768, 2130968769, 2130969969};
        public static final int[] attrIds51 = new int[]{2130968876, 2130968879};
        public static final int[] attrIds52 = new int[]{2130968877, 2130969511, 2130969785};
        public static final int[] attrIds53 = new int[]{
                2130968891, 2130968892, 2130968893, 2130968994, 2130969145, 2130969146,
                2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969161, 2130969232,
                2130969537, 2130969764, 2130969766, 2130969921, 2130970100, 2130970102, 2130970103, 2130970110,
                2130970113, 2130970116
        };
        public static final int[] attrIds54 = new int[]{2130969376, 2130969377};
        public static final int[] attrIds55 = new int[]{16843173, 16843551, 16844359, 2130968682, 2130969358};
        public static final int[] attrIds56 = new int[]{16843015, 2130968796, 2130968806, 2130968807};
        public static final int[] attrIds57 = new int[]{
                16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968686,
                2130968689, 2130968746, 2130968747, 2130968748, 2130968828, 2130968976, 2130968977, 2130969084,
                2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
                2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969215, 2130969216, 2130969217,
                2130969218, 2130969219, 2130969248, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382,
                2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390,
                2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
                2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
                2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
                2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
                2130969423, 2130969425, 2130969426, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434,
                2130969435, 2130969436, 2130969439, 2130969450, 2130969599, 2130969600, 2130969653, 2130969681,
                2130969692, 2130969724, 2130969725, 2130969726, 2130970144, 2130970146, 2130970148, 2130970179
        };
        public static final int[] attrIds58 = new int[]{
                16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
                16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
                16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968746, 2130968747,
                2130968748, 2130968828, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968973,
                2130968976, 2130968977, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969215,
                2130969216, 2130969217, 2130969218, 2130969219, 2130969248, 2130969368, 2130969378, 2130969379,
                2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
                2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
                2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
                2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
                2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419,
                2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969430, 2130969431,
                2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969439, 2130969444, 2130969450
        };
        public static final int[] attrIds59 = new int[]{2130969735, 2130969736, 2130969737, 2130969738};
        public static final int[] attrIds60 = new int[]{2130968979, 2130969686};
        public static final int[] attrIds61 = new int[]{
                16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968686,
                2130968689, 2130968746, 2130968747, 2130968748, 2130968828, 2130968976, 2130969084, 2130969201,
                2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
                2130969210, 2130969211, 2130969212, 2130969213, 2130969215, 2130969216, 2130969217, 2130969218,
                2130969219, 2130969248, 2130969378, 2130969379, 2130969380, 2130969384, 2130969388, 2130969389,
                2130969390, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399,
                2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969407, 2130969412, 2130969413,
                2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
                2130969425, 2130969426, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435,
                2130969436, 2130969439, 2130969450, 2130969599, 2130969600, 2130969601, 2130969653, 2130969681,
                2130969692, 2130969724, 2130969725, 2130969726, 2130970144, 2130970146, 2130970148, 2130970179
        };
        public static final int[] attrIds62 = new int[]{
                16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
                16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
                16843840, 2130968686, 2130968689, 2130968746, 2130968747, 2130968748, 2130968828, 2130968972,
                2130968976, 2130968977, 2130969058, 2130969084, 2130969201, 2130969202, 2130969203, 2130969204,
                2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
                2130969213, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969248, 2130969378,
                2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
                2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
                2130969395, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
                2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
                2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969420,
                2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969430, 2130969431, 2130969432,
                2130969433, 2130969434, 2130969435, 2130969436, 2130969439, 2130969450, 2130969599, 2130969600,
                2130969653, 2130969681, 2130969692, 2130969726, 2130970146, 2130970148
        };
        public static final int[] attrIds63 = new int[]{2130969357, 2130969919};
        public static final int[] attrIds64 = new int[]{
                16842931, 2130969373, 2130969374, 2130969375, 2130969424, 2130969437,
                2130969438
        };
        public static final int[] attrIds65 = new int[]{2130969023, 2130969024, 2130969025};
        public static final int[] attrIds66 = new int[]{2130969370};
        public static final int[] attrIds67 = new int[]{
                2130968700, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035,
                2130969036, 2130969038, 2130969039, 2130969040, 2130969545
        };
        public static final int[] attrIds68 = new int[]{
                2130968626, 2130968627, 2130968744, 2130968745, 2130968790, 2130969689,
                2130969690, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130970129, 2130970161
        };
        public static final int[] attrIds69 = new int[]{16842755};
        public static final int[] attrIds70 = new int[]{
                16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130969061,
                2130969062, 2130969063, 2130969067, 2130969613, 2130969702
        };
        public static final int[] attrIds71 = new int[]{
                2130968697, 2130968698, 2130968743, 2130968899, 2130969090, 2130969240,
                2130969883, 2130970069
        };
        public static final int[] attrIds72 = new int[]{2130969109};
        public static final int[] attrIds73 = new int[]{2130970168};
        public static final int[] attrIds74 = new int[]{
                16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130969249,
                2130969250, 2130969360, 2130969361, 2130970070, 2130970071, 2130970077, 2130970078, 2130970079,
                2130970085, 2130970086, 2130970087, 2130970093, 2130970131, 2130970132, 2130970133, 2130970138
        };
        public static final int[] attrIds75 = new int[]{
                2130968890, 2130969109, 2130969154, 2130969155, 2130969261, 2130969830,
                2130969845
        };
        public static final int[] attrIds76 = new int[]{2130968749, 2130968750};
        public static final int[] attrIds77 = new int[]{2130969177, 2130969178, 2130969179};
        public static final int[] attrIds78 = new int[]{
                2130968673, 2130968674, 2130969072, 2130969073, 2130969074, 2130969184,
                2130969185, 2130969352, 2130969536, 2130969825, 2130969826, 2130969827
        };
        public static final int[] attrIds79 = new int[]{
                2130969372, 2130969427, 2130969428, 2130969429, 2130969440, 2130969441,
                2130969442, 2130969443, 2130969445, 2130969449
        };
        public static final int[] attrIds80 = new int[]{
                16842766, 2130968723, 2130968724, 2130968765, 2130969109, 2130969127,
                2130969169, 2130969170, 2130969261, 2130969275, 2130969535, 2130969717, 2130969756, 2130969787,
                2130969795, 2130969830, 2130970165
        };
        public static final int[] attrIds81 = new int[]{2130968749};
        public static final int[] attrIds82 = new int[]{2130969342, 2130969456};
        public static final int[] attrIds83 = new int[]{
                2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
                2130969228
        };
        public static final int[] attrIds84 = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969220, 2130969229,
                2130969230, 2130969231, 2130970156
        };
        public static final int[] attrIds85 = new int[]{16843017, 16843264, 2130969234};
        public static final int[] attrIds86 = new int[]{16842755, 16842960, 16842961};
        public static final int[] attrIds87 = new int[]{16842755, 16842961};
        public static final int[] attrIds88 = new int[]{16842755};
        public static final int[] attrIds89 = new int[]{
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051
        };
        public static final int[] attrIds90 = new int[]{16843173, 16844052};
        public static final int[] attrIds91 = new int[]{2130970058, 2130970059};
        public static final int[] attrIds92 = new int[]{16843033, 16843087, 2130969897, 2130970060, 2130970061, 2130970062, 2130970063};
        public static final int[] attrIds93 = new int[]{
                2130968684, 2130968762, 2130968789, 2130968995, 2130969026, 2130969291,
                2130969292, 2130969293, 2130969296, 2130969635, 2130969758, 2130969759, 2130969761, 2130970182
        };
        public static final int[] attrIds94 = new int[]{2130969085};
        public static final int[] attrIds95 = new int[]{
                16843033, 16843087, 16843660, 2130969283, 2130969294, 2130969295, 2130969833,
                2130970057
        };
        public static final int[] attrIds96 = new int[]{
                2130969480, 2130969481, 2130969482, 2130969637, 2130969639, 2130969640,
                2130969642, 2130969644
        };
        public static final int[] attrIds97 = new int[]{2130969473, 2130969629, 2130969687, 2130969837, 2130969995};
        public static final int[] attrIds98 = new int[]{
                16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
                16843559, 16843560, 16843770, 16843840, 2130969030, 2130969236, 2130969599, 2130969601, 2130970144,
                2130970146, 2130970148
        };
        public static final int[] attrIds99 = new int[]{
                16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969030, 2130969236, 2130969599, 2130969601, 2130970146, 2130970148, 2130970184,
                2130970185, 2130970186, 2130970187, 2130970188
        };
        public static final int[] attrIds100 = new int[0];
        public static final int[] attrIds101 = new int[0];
        public static final int[] attrIds102 = new int[0];
        public static final int[] attrIds103 = new int[]{
                2130969030, 2130969084, 2130969236, 2130969355, 2130969601, 2130969653,
                2130969656, 2130969658, 2130969659, 2130969660, 2130969872, 2130970146
        };
        public static final int[] attrIds104 = new int[]{
                16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969030, 2130969236, 2130969599, 2130969601, 2130970146, 2130970148, 2130970183,
                2130970184, 2130970185, 2130970186, 2130970187
        };
        public static final int[] attrIds105 = new int[]{
                2130969236, 2130969601, 2130969602, 2130969603, 2130969622, 2130969624,
                2130969625, 2130970153, 2130970154, 2130970155, 2130970176, 2130970177, 2130970178
        };
        public static final int[] attrIds106 = new int[]{
                16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968746, 2130968747, 2130968748, 2130968828, 2130968976, 2130968977, 2130969248,
                2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
                2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
                2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401,
                2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
                2130969410, 2130969411, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
                2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969430,
                2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969439, 2130969450,
                2130969534, 2130969540, 2130969548, 2130969552
        };
        public static final int[] attrIds107 = new int[]{
                2130968626, 2130968627, 2130968744, 2130968745, 2130968790, 2130968997,
                2130969689, 2130969690, 2130969750, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771,
                2130969836, 2130969838, 2130969839, 2130969840, 2130969841, 2130969843, 2130970094, 2130970129,
                2130970161
        };
        public static final int[] attrIds108 = new int[]{2130968621, 2130968624};
        public static final int[] attrIds109 = new int[]{
                16842927, 16842948, 16843046, 16843047, 16843048, 2130969070, 2130969078,
                2130969541, 2130969828
        };
        public static final int[] attrIds110 = new int[]{16842931, 16842996, 16842997, 16843137};
        public static final int[] attrIds111 = new int[]{2130969298, 2130969302, 2130970140};
        public static final int[] attrIds112 = new int[]{16843436, 16843437};
        public static final int[] attrIds113 = new int[]{16842930, 16843256, 2130969129, 2130969130, 2130970168};
        public static final int[] attrIds114 = new int[]{2130968865, 2130969288, 2130969289};
        public static final int[] attrIds115 = new int[]{2130969313};
        public static final int[] attrIds116 = new int[]{2130969632};
        public static final int[] attrIds117 = new int[]{2130968716, 2130968717, 2130968718, 2130968719, 2130968723};
        public static final int[] attrIds118 = new int[]{2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488};
        public static final int[] attrIds119 = new int[]{16843296, 16843916, 2130969098, 2130969864, 2130969865, 2130969866, 2130969867};
        public static final int[] attrIds120 = new int[]{
                16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968723,
                2130968724, 2130969006, 2130969109, 2130969276, 2130969278, 2130969279, 2130969280, 2130969283,
                2130969284, 2130969756, 2130969787, 2130969795, 2130969924, 2130969925, 2130970115
        };
        public static final int[] attrIds121 = new int[]{16842766, 2130968834, 2130969784, 2130969871};
        public static final int[] attrIds122 = new int[]{
                16843277, 2130968723, 2130969043, 2130969044, 2130969045, 2130969046,
                2130969616, 2130969731, 2130970200, 2130970201, 2130970202
        };
        public static final int[] attrIds123 = new int[]{
                16843191, 16843192, 16843193, 16843194, 2130969323, 2130969335, 2130969336,
                2130969343, 2130969344, 2130969349
        };
        public static final int[] attrIds124 = new int[]{
                16843237, 2130968811, 2130968836, 2130968838, 2130968839, 2130968840,
                2130968841, 2130969756, 2130969787, 2130969795, 2130969912, 2130969924, 2130969925
        };
        public static final int[] attrIds125 = new int[]{
                16843015, 2130968796, 2130968798, 2130968800, 2130968801, 2130968806,
                2130968827, 2130968843, 2130969131, 2130969138, 2130970167
        };
        public static final int[] attrIds126 = new int[]{2130969913, 2130969914};
        public static final int[] attrIds127 = new int[]{2130969071, 2130969076, 2130969077, 2130969079, 2130969365};
        public static final int[] attrIds128 = new int[]{2130968806, 2130970167};
        public static final int[] attrIds129 = new int[]{2130969787, 2130969795};
        public static final int[] attrIds130 = new int[]{
                2130970073, 2130970074, 2130970075, 2130970076, 2130970135, 2130970136,
                2130970137
        };
        public static final int[] attrIds131 = new int[]{16843958, 16844159, 2130969455};
        public static final int[] attrIds132 = new int[]{16842804, 16844159, 2130969455};
        public static final int[] attrIds133 = new int[]{2130968723, 2130968878, 2130969356};
        public static final int[] attrIds134 = new int[]{2130969475, 2130969477, 2130969609, 2130969934, 2130970101};
        public static final int[] attrIds135 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] attrIds136 = new int[]{
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968683,
                2130968980, 2130969283, 2130969284, 2130969620, 2130969823, 2130970123
        };
        public static final int[] attrIds137 = new int[]{
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
                2130969716, 2130969926
        };
        public static final int[] attrIds138 = new int[]{2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558};
        public static final int[] attrIds139 = new int[]{
                2130968686, 2130968689, 2130969084, 2130969598, 2130969600, 2130969653,
                2130969724, 2130969725, 2130969726, 2130970146
        };
        public static final int[] attrIds140 = new int[]{
                2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593,
                2130969594, 2130969595
        };
        public static final int[] attrIds141 = new int[]{2130969623, 2130969626};
        public static final int[] attrIds142 = new int[]{
                16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692,
                16844085, 2130968763, 2130968764, 2130969762, 2130970034, 2130970035, 2130970036, 2130970037,
                2130970038, 2130970052, 2130970053, 2130970054, 2130970055, 2130970064, 2130970065, 2130970066,
                2130970067
        };
        public static final int[] attrIds143 = new int[]{2130968694, 2130969027, 2130969368, 2130969559, 2130969599, 2130969831};
        public static final int[] attrIds144 = new int[]{2130969047, 2130969369};
        public static final int[] attrIds145 = new int[]{2130969992, 2130969993, 2130969994};
        public static final int[] attrIds146 = new int[]{16842930, 16843256, 2130969129, 2130969130};
        public static final int[] attrIds147 = new int[]{
                16842960, 2130969059, 2130969128, 2130969141, 2130969366, 2130969693,
                2130969694, 2130969695, 2130969696, 2130969697, 2130969753
        };
        public static final int[] attrIds148 = new int[]{16842755, 16843245, 2130968696, 2130969618};
        public static final int[] attrIds149 = new int[]{16844014, 2130968578, 2130969546, 2130970164};
        public static final int[] attrIds150 = new int[]{2130969900};
        public static final int[] attrIds151 = new int[]{2130969606};
        public static final int[] attrIds152 = new int[]{2130969049};
        public static final int[] attrIds153 = new int[]{2130969243};
        public static final int[] attrIds154 = new int[]{16843093, 16843097, 16843173, 2130969479, 2130969787};
        public static final int[] attrIds155 = new int[]{
                2130968615, 2130968723, 2130969109, 2130969321, 2130969322, 2130969327,
                2130969328, 2130969332, 2130969333, 2130969334, 2130969346, 2130969347, 2130969348, 2130969349,
                2130969362, 2130969542
        };
        public static final int[] attrIds156 = new int[]{
                2130969251, 2130969330, 2130969544, 2130969637, 2130969642, 2130969644,
                2130969787, 2130969795
        };
        public static final int[] attrIds157 = new int[]{
                16842931, 16842964, 16842973, 16843039, 2130968770, 2130969076, 2130969077,
                2130969096, 2130969109, 2130969251, 2130969322, 2130969324, 2130969326, 2130969327, 2130969328,
                2130969329, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340,
                2130969341, 2130969345, 2130969347, 2130969349, 2130969350, 2130969542, 2130969787, 2130969795,
                2130969927, 2130969928, 2130969929, 2130969930, 2130970124
        };
        public static final int[] attrIds158 = new int[]{16842753, 16842960, 2130969760};
        public static final int[] attrIds159 = new int[]{2130968875, 2130969990};
        public static final int[] attrIds160 = new int[]{
                2130968702, 2130969081, 2130969082, 2130969083, 2130969454, 2130969530,
                2130969539, 2130969604, 2130969614, 2130969628, 2130969757, 2130969891, 2130969892, 2130969893,
                2130969894, 2130969895, 2130970126, 2130970127, 2130970128
        };
        public static final int[] attrIds161 = new int[]{16843173, 2130969008};
        public static final int[] attrIds162 = new int[]{
                2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668,
                2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676,
                2130969677, 2130969678, 2130969679, 2130969680
        };
        public static final int[] attrIds163 = new int[]{16842901, 16842904, 16843068, 2130969657};
        public static final int[] attrIds164 = new int[]{2130969722, 2130969723};
        public static final int[] attrIds165 = new int[]{
                2130968626, 2130968627, 2130968691, 2130968744, 2130968745, 2130968790,
                2130968997, 2130969176, 2130969237, 2130969238, 2130969617, 2130969655, 2130969688, 2130969689,
                2130969690, 2130969718, 2130969747, 2130969748, 2130969749, 2130969750, 2130969755, 2130969767,
                2130969768, 2130969769, 2130969770, 2130969771, 2130969836, 2130969838, 2130969839, 2130969840,
                2130969841, 2130969842, 2130969843, 2130969844, 2130969846, 2130969847, 2130969938, 2130969939,
                2130970094, 2130970129, 2130970161, 2130970181
        };
        public static final int[] attrIds166 = new int[]{
                2130968626, 2130968627, 2130968691, 2130968699, 2130968712, 2130968744,
                2130968745, 2130968790, 2130968997, 2130969054, 2130969176, 2130969237, 2130969238, 2130969265,
                2130969266, 2130969297, 2130969353, 2130969617, 2130969655, 2130969688, 2130969689, 2130969690,
                2130969691, 2130969718, 2130969747, 2130969748, 2130969749, 2130969750, 2130969752, 2130969755,
                2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969835, 2130969841, 2130969842,
                2130969843, 2130969844, 2130969846, 2130969847, 2130969848, 2130969938, 2130969939, 2130969947,
                2130970094, 2130970129, 2130970161, 2130970169, 2130970170, 2130970181
        };
        public static final int[] attrIds167 = new int[]{16843126, 16843465, 2130969634};
        public static final int[] attrIds168 = new int[]{2130969909};
        public static final int[] attrIds169 = new int[]{
                16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
                16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968678, 2130968680,
                2130969053, 2130969057, 2130969114, 2130969116, 2130969235, 2130969276, 2130969281, 2130969317,
                2130969354, 2130969367, 2130969630, 2130969662, 2130969781, 2130969819, 2130969870, 2130969944,
                2130970100, 2130970189
        };
        public static final int[] attrIds170 = new int[]{16842994, 16843049, 16843050, 2130968679};
        public static final int[] attrIds171 = new int[]{16842994, 16843049, 16843050, 2130968679};
        public static final int[] attrIds172 = new int[]{16843239, 2130969307, 2130969631};
        public static final int[] attrIds173 = new int[]{16843039, 16843040, 2130969534, 2130969540};
        public static final int[] attrIds174 = new int[]{
                2130968829, 2130969064, 2130969101, 2130969106, 2130969703, 2130969704,
                2130969705, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712,
                2130969779, 2130969951, 2130969952
        };
        public static final int[] attrIds175 = new int[]{16842972, 16843551, 2130969412, 2130969599, 2130970179};
        public static final int[] attrIds176 = new int[]{16843033, 16843087};
        public static final int[] attrIds177 = new int[]{2130969511};
        public static final int[] attrIds178 = new int[]{2130969550, 2130970171};
        public static final int[] attrIds179 = new int[]{2130969636, 2130969643};
        public static final int[] attrIds180 = new int[]{
                16842948, 16842987, 16842993, 2130969171, 2130969172, 2130969173, 2130969174,
                2130969175, 2130969371, 2130969754, 2130969882, 2130969898
        };
        public static final int[] attrIds181 = new int[]{2130969015, 2130969320};
        public static final int[] attrIds182 = new int[]{2130969015, 2130969320};
        public static final int[] attrIds183 = new int[]{2130969015, 2130969633};
        public static final int[] attrIds184 = new int[]{2130969015, 2130969320, 2130969633};
        public static final int[] attrIds185 = new int[]{2130969015, 2130969633};
        public static final int[] attrIds186 = new int[]{2130969308};
        public static final int[] attrIds187 = new int[]{2130968756};
        public static final int[] attrIds188 = new int[]{
                16842804, 16843087, 16843088, 2130968723, 2130969048, 2130969051, 2130969109,
                2130969233, 2130969262, 2130969609, 2130969924, 2130969925, 2130970099
        };
        public static final int[] attrIds189 = new int[]{
                16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
                2130968687, 2130968688, 2130968704, 2130968713, 2130968723, 2130968880, 2130968969, 2130969050,
                2130969242, 2130969251, 2130969262, 2130969285, 2130969367, 2130969727, 2130969728, 2130969772,
                2130969773, 2130969774, 2130969931, 2130969943, 2130970166, 2130970180
        };
        public static final int[] attrIds190 = new int[]{16842994, 16843062, 2130968629, 2130969547, 2130969778, 2130969832, 2130970163};
        public static final int[] attrIds191 = new int[]{
                2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854,
                2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860, 2130969861
        };
        public static final int[] attrIds192 = new int[]{
                2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969007,
                2130969009, 2130969010, 2130969011, 2130969012
        };
        public static final int[] attrIds193 = new int[]{
                2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992,
                2130968993, 2130969787, 2130969795, 2130969924, 2130969925
        };
        public static final int[] attrIds194 = new int[]{
                2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803,
                2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811,
                2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817
        };
        public static final int[] attrIds195 = new int[]{
                16843039, 16843040, 16843840, 2130968723, 2130968751, 2130968999, 2130969787,
                2130969795
        };
        public static final int[] attrIds196 = new int[]{2130968803, 2130968944, 2130969763};
        public static final int[] attrIds197 = new int[]{
                16842766, 16842788, 16843078, 16843486, 16843487, 2130969249, 2130969250,
                2130969359, 2130969361, 2130969551, 2130970070, 2130970071, 2130970072, 2130970077, 2130970078,
                2130970079, 2130970083, 2130970084, 2130970085, 2130970086, 2130970087, 2130970091, 2130970092,
                2130970093, 2130970131, 2130970132, 2130970133, 2130970138, 2130970139, 2130970140
        };
        public static final int[] attrIds198 = new int[]{2130969879, 2130969880, 2130969881};
        public static final int[] attrIds199 = new int[]{
                16843039, 2130968613, 2130968690, 2130968720, 2130968723, 2130968724,
                2130969109, 2130969531, 2130969787, 2130969795
        };
        public static final int[] attrIds200 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969700};
        public static final int[] attrIds201 = new int[]{2130969719, 2130969776, 2130969777};
        public static final int[] attrIds202 = new int[]{
                2130968873, 2130969181, 2130969182, 2130969886, 2130969887, 2130969888,
                2130969889
        };
        public static final int[] attrIds203 = new int[]{2130969682, 2130969886, 2130969887, 2130969888, 2130969889};
        public static final int[] attrIds204 = new int[]{
                2130968966, 2130968967, 2130968968, 2130969244, 2130969245, 2130969246,
                2130969247, 2130969351
        };
        public static final int[] attrIds205 = new int[]{16843033, 16843087};
        public static final int[] attrIds206 = new int[]{16843033, 16843087, 2130968761};
        public static final int[] attrIds207 = new int[]{16842960, 2130968978};
        public static final int[] attrIds208 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] attrIds209 = new int[]{16843161};
        public static final int[] attrIds210 = new int[]{2130969052};
        public static final int[] attrIds211 = new int[]{2130969180, 2130969318, 2130969319};
        public static final int[] attrIds212 = new int[]{
                2130968626, 2130968627, 2130968691, 2130968744, 2130968745, 2130968790,
                2130968997, 2130969689, 2130969690, 2130969750, 2130969767, 2130969768, 2130969769, 2130969770,
                2130969771, 2130969836, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843,
                2130969844, 2130970094, 2130970129, 2130970161
        };
        public static final int[] attrIds213 = new int[]{
                2130968626, 2130968627, 2130968691, 2130968712, 2130968744, 2130968745,
                2130968790, 2130968997, 2130969054, 2130969265, 2130969266, 2130969353, 2130969689, 2130969690,
                2130969691, 2130969750, 2130969752, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771,
                2130969835, 2130969841, 2130969842, 2130969843, 2130969844, 2130969848, 2130969947, 2130970094,
                2130970129, 2130970161, 2130970169, 2130970170
        };
        public static final int[] attrIds214 = new int[]{2130969918};
        public static final int[] attrIds215 = new int[]{2130969948};
        public static final int[] attrIds216 = new int[]{
                16843044, 16843045, 16843074, 2130969833, 2130969890, 2130969949, 2130969950,
                2130969954, 2130970080, 2130970081, 2130970082, 2130970130, 2130970142, 2130970143
        };
        public static final int[] attrIds217 = new int[]{2130970167};
        public static final int[] attrIds218 = new int[]{
                16843247, 16843248, 16843249, 16843627, 16843628, 2130969068, 2130969945,
                2130969946, 2130969955, 2130969956
        };
        public static final int[] attrIds219 = new int[]{
                16843247, 16843248, 16843249, 16843627, 16843628, 2130969068, 2130969945,
                2130969946, 2130969955, 2130969956
        };
        public static final int[] attrIds220 = new int[]{16842754, 16842994, 16843087};
        public static final int[] attrIds221 = new int[]{
                2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962,
                2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969970, 2130969971,
                2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979,
                2130969981, 2130969982, 2130969984, 2130969985, 2130969986
        };
        public static final int[] attrIds222 = new int[]{2130969989};
        public static final int[] attrIds223 = new int[]{2130970157, 2130970158, 2130970159, 2130970160};
        public static final int[] attrIds224 = new int[]{
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969221, 2130969230, 2130969996, 2130970051
        };
        public static final int[] attrIds225 = new int[]{
                16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108,
                16843692, 2130968763, 2130968764, 2130970042, 2130970052, 2130970053
        };
        public static final int[] attrIds226 = new int[]{2130970046};
        public static final int[] attrIds227 = new int[]{
                16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
                2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785,
                2130968786, 2130968787, 2130968788, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021,
                2130969022, 2130969028, 2130969029, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
                2130969122, 2130969123, 2130969124, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
                2130969137, 2130969139, 2130969140, 2130969144, 2130969256, 2130969257, 2130969258, 2130969259,
                2130969267, 2130969268, 2130969269, 2130969270, 2130969648, 2130969649, 2130969650, 2130969651,
                2130969652, 2130969683, 2130969684, 2130969685, 2130969713, 2130969714, 2130969715, 2130969787,
                2130969795, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907,
                2130969940, 2130969941, 2130969942
        };
        public static final int[] attrIds228 = new int[]{16842804, 2130969125, 2130969126};
        public static final int[] attrIds229 = new int[]{
                16842927, 16843072, 2130968797, 2130968888, 2130968889, 2130968981, 2130968982,
                2130968983, 2130968984, 2130968985, 2130968986, 2130969474, 2130969476, 2130969532, 2130969542,
                2130969607, 2130969608, 2130969700, 2130969933, 2130969935, 2130969936, 2130970100, 2130970104,
                2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970111, 2130970112
        };
        public static final int[] attrIds230 = new int[]{
                16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
                2130968723, 2130969829
        };
        public static final int[] attrIds231 = new int[]{
                16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130970144
        };
        public static final int[] attrIds232 = new int[]{
                16842960, 2130968710, 2130968974, 2130968975, 2130969102, 2130969369,
                2130969596, 2130969653, 2130969899, 2130970145, 2130970147
        };
        public static final int[] attrIds233 = new int[]{2130968771, 2130968772, 2130968777, 2130970125};
        public static final int[] attrIds234 = new int[]{2130968978, 2130969742, 2130969743, 2130969744, 2130969745};
        public static final int[] attrIds235 = new int[]{16842752, 16842970, 2130969638, 2130969641, 2130970068};
        public static final int[] attrIds236 = new int[]{16842964, 2130968723, 2130968724};
        public static final int[] attrIds237 = new int[]{16842948};
        public static final int[] attrIds238 = new int[]{16842960, 16842994, 16842995};
        public static final int[] attrIds239 = new int[]{
                16842960, 2130968576, 2130968577, 2130968874, 2130969102, 2130969286,
                2130969287, 2130969596, 2130969601, 2130969627, 2130969653, 2130969786, 2130970145, 2130970162,
                2130970175
        };
        public static final int[] attrIds240 = new int[]{2130968620, 2130968621, 2130969310, 2130969311};
        public static final int[] attrIds241 = new int[]{2130968973};
        public static final int[] attrIds242 = new int[]{2130969874, 2130969875, 2130969876, 2130969877, 2130969878};
    }
}
