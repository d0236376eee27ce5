package com.solmenia.magpie;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int add_comment_24px = 2131165270;

    public static int animated_images_24px = 2131165271;

    public static int arrow_back_ios_new_24px = 2131165272;

    public static int arrow_forward_ios_24px = 2131165273;

    public static int article_24px = 2131165274;

    public static int assignment_24px = 2131165275;

    public static int auto_read_play_24px = 2131165276;

    public static int autoplay_24px = 2131165277;

    public static int beenhere_24px = 2131165280;

    public static int block_24px = 2131165281;

    public static int bomb_24px = 2131165282;

    public static int book_24px = 2131165283;

    public static int bookmark_24px = 2131165284;

    public static int bottom_profile = 2131165285;

    public static int bottom_white = 2131165286;

    public static int brand_awareness_24px = 2131165287;

    public static int brightness_empty_24px = 2131165288;

    public static int brightness_full_24px = 2131165289;

    public static int campaign_24px = 2131165298;

    public static int chat = 2131165299;

    public static int chat_bubble_24px = 2131165300;

    public static int check_24px = 2131165301;

    public static int check_box_24px = 2131165302;

    public static int check_circle_24px = 2131165303;

    public static int check_indeterminate_small_24px = 2131165304;

    public static int close_24px = 2131165305;

    public static int cloud_24px = 2131165306;

    public static int content_copy_24px = 2131165307;

    public static int counter_1_24px = 2131165308;

    public static int counter_2_24px = 2131165309;

    public static int counter_3_24px = 2131165310;

    public static int crop_square_24px = 2131165311;

    public static int data_array_24px = 2131165312;

    public static int delete_24px = 2131165313;

    public static int discover_tune_24px = 2131165319;

    public static int edit_24px = 2131165320;

    public static int explicit_24px = 2131165321;

    public static int explosion_24px = 2131165322;

    public static int face_24px = 2131165323;

    public static int face_2_24px = 2131165324;

    public static int face_3_24px = 2131165325;

    public static int face_4_24px = 2131165326;

    public static int face_5_24px = 2131165327;

    public static int fiber_manual_record_24px = 2131165328;

    public static int flag_2_24px = 2131165329;

    public static int format_quote_24px = 2131165330;

    public static int format_size_24px = 2131165331;

    public static int forum_24px = 2131165332;

    public static int g_translate_24px = 2131165333;

    public static int girl = 2131165334;

    public static int globe_asia_24px = 2131165335;

    public static int graphic_eq_24px = 2131165336;

    public static int headphones_24px = 2131165337;

    public static int headset_mic_24px = 2131165338;

    public static int hearing_24px = 2131165339;

    public static int help_24px = 2131165340;

    public static int help_center_24px = 2131165341;

    public static int hexagon_24px = 2131165342;

    public static int highlight_24px = 2131165343;

    public static int home_speaker_24px = 2131165344;

    public static int ic_launcher_background = 2131165353;

    public static int ic_launcher_foreground = 2131165354;

    public static int keyboard_24px = 2131165359;

    public static int kid_star_24px = 2131165360;

    public static int kid_star_full_24px = 2131165361;

    public static int language_24px = 2131165362;

    public static int laps_24px = 2131165363;

    public static int location_on_24px = 2131165364;

    public static int lock_24px = 2131165365;

    public static int logout_24px = 2131165366;

    public static int looks_two_24px = 2131165367;

    public static int manufacturing_24px = 2131165368;

    public static int menu_book_24px = 2131165379;

    public static int mode_comment_24px = 2131165380;

    public static int motion_play_24px = 2131165381;

    public static int move_item_24px = 2131165382;

    public static int my_location_24px = 2131165393;

    public static int mystery_24px = 2131165394;

    public static int nest_audio_24px = 2131165396;

    public static int notes_24px = 2131165397;

    public static int pageview_24px = 2131165411;

    public static int pentagon_24px = 2131165412;

    public static int personal_places_24px = 2131165413;

    public static int play_arrow_24px = 2131165414;

    public static int point_scan_24px = 2131165415;

    public static int priority_24px = 2131165416;

    public static int psychology_alt_24px = 2131165417;

    public static int quick_phrases_24px = 2131165418;

    public static int record_voice_over_24px = 2131165419;

    public static int regular_expression_24px = 2131165420;

    public static int reorder_24px = 2131165421;

    public static int replay_24px = 2131165422;

    public static int restart_alt_24px = 2131165423;

    public static int search_24px = 2131165424;

    public static int send_24px = 2131165425;

    public static int settings_24px = 2131165426;

    public static int shield_24px = 2131165427;

    public static int sort_by_alpha_24px = 2131165428;

    public static int sound_sampler_24px = 2131165429;

    public static int speaker_notes_24px = 2131165430;

    public static int speaker_phone_24px = 2131165431;

    public static int star_24px = 2131165432;

    public static int star_full_24px = 2131165433;

    public static int stars_24px = 2131165434;

    public static int stat_2_24px = 2131165435;

    public static int stat_3_24px = 2131165436;

    public static int stop_24px = 2131165437;

    public static int subtitles_24px = 2131165438;

    public static int surround_sound_24px = 2131165439;

    public static int text_fields_24px = 2131165442;

    public static int text_snippet_24px = 2131165443;

    public static int timer_3_24px = 2131165444;

    public static int tooltip_24px = 2131165445;

    public static int top_background = 2131165448;

    public static int top_profile = 2131165449;

    public static int translate_24px = 2131165450;

    public static int tune_24px = 2131165451;

    public static int verified_24px = 2131165452;

    public static int verified_full_24px = 2131165453;

    public static int vertical_align_bottom_24px = 2131165454;

    public static int vertical_align_top_24px = 2131165455;

    public static int visibility_24px = 2131165456;

    public static int visibility_fill_24px = 2131165457;

    public static int visibility_off_24px = 2131165458;

    public static int voice_selection_24px = 2131165459;

    public static int wysiwyg_24px = 2131165460;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_about = 2131623964;

    public static int app_name = 2131623965;

    public static int can_not_create_listening = 2131623977;

    public static int can_not_create_speaking = 2131623978;

    public static int cannot_recharge_in_chat = 2131623979;

    public static int cannot_update_in_chat = 2131623980;

    public static int chat_auto_play = 2131623984;

    public static int chat_cannot_logout = 2131623985;

    public static int chat_copy_text = 2131623986;

    public static int chat_echo_by_server = 2131623987;

    public static int chat_echo_in_english = 2131623988;

    public static int chat_explode_text = 2131623989;

    public static int chat_history_cannot_clear = 2131623990;

    public static int chat_history_cleared = 2131623991;

    public static int chat_nav_to_bottom = 2131623992;

    public static int chat_nav_to_top = 2131623993;

    public static int chat_not_start = 2131623994;

    public static int chat_play_all = 2131623995;

    public static int chat_practice_by_server = 2131623996;

    public static int chat_repeat_normally = 2131623997;

    public static int chat_repeat_slowly = 2131623998;

    public static int chat_short_and_easy = 2131623999;

    public static int chat_story_by_server = 2131624000;

    public static int chat_text_empty = 2131624001;

    public static int chat_text_hint = 2131624002;

    public static int chat_translate_text = 2131624003;

    public static int close_chat_failed_msg = 2131624006;

    public static int close_chat_success_msg = 2131624007;

    public static int confirm = 2131624010;

    public static int create_chat_failed_msg = 2131624011;

    public static int create_chat_success_msg = 2131624012;

    public static int dismiss = 2131624016;

    public static int exercise_font_size_l = 2131624019;

    public static int exercise_font_size_m = 2131624020;

    public static int exercise_font_size_s = 2131624021;

    public static int exercise_font_size_xl = 2131624022;

    public static int exercise_font_size_xs = 2131624023;

    public static int forget_password = 2131624027;

    public static int invalid_account_msg = 2131624032;

    public static int invalid_code_msg = 2131624033;

    public static int invalid_email_msg = 2131624034;

    public static int invalid_name_msg = 2131624035;

    public static int invalid_password_msg = 2131624036;

    public static int login = 2131624038;

    public static int login_failed_msg = 2131624039;

    public static int login_no_service_msg = 2131624040;

    public static int login_register = 2131624041;

    public static int login_success_msg = 2131624042;

    public static int login_title = 2131624043;

    public static int logout_failed_msg = 2131624044;

    public static int logout_success_msg = 2131624045;

    public static int message_clear_history = 2131624123;

    public static int message_close_chat = 2131624124;

    public static int message_close_listening = 2131624125;

    public static int message_close_speaking = 2131624126;

    public static int message_create_chat = 2131624127;

    public static int message_forget_password = 2131624128;

    public static int message_logout = 2131624129;

    public static int message_quit_app = 2131624130;

    public static int open_chat_item_context_menu = 2131624170;

    public static int open_chat_send_context_menu = 2131624171;

    public static int permission_not_granted = 2131624177;

    public static int rating_message_1 = 2131624180;

    public static int rating_message_2 = 2131624181;

    public static int rating_message_3 = 2131624182;

    public static int rating_message_4 = 2131624183;

    public static int rating_message_5 = 2131624184;

    public static int rating_message_f = 2131624185;

    public static int rating_message_z = 2131624186;

    public static int recharge_failed_msg = 2131624187;

    public static int recharge_success_msg = 2131624188;

    public static int register = 2131624189;

    public static int register_account = 2131624190;

    public static int register_failed_msg = 2131624191;

    public static int register_login = 2131624192;

    public static int register_success_msg = 2131624193;

    public static int reset_password_failed_msg = 2131624194;

    public static int reset_password_success_msg = 2131624195;

    public static int response_timeout = 2131624196;

    public static int score_message_0 = 2131624197;

    public static int score_message_1 = 2131624198;

    public static int score_message_2 = 2131624199;

    public static int score_message_3 = 2131624200;

    public static int score_message_4 = 2131624201;

    public static int score_message_5 = 2131624202;

    public static int score_message_6 = 2131624203;

    public static int score_message_7 = 2131624204;

    public static int score_message_8 = 2131624205;

    public static int score_message_9 = 2131624206;

    public static int score_message_f = 2131624207;

    public static int score_message_z = 2131624208;

    public static int server_busy = 2131624211;

    public static int server_can_not_create_chat = 2131624212;

    public static int server_no_response = 2131624213;

    public static int server_unavailable = 2131624214;

    public static int server_url = 2131624215;

    public static int setting_account_info = 2131624216;

    public static int setting_clear_history = 2131624217;

    public static int setting_hide_text = 2131624218;

    public static int setting_logout = 2131624219;

    public static int setting_points_info = 2131624220;

    public static int setting_recharge_info = 2131624221;

    public static int setting_top_up = 2131624222;

    public static int setting_update = 2131624223;

    public static int setting_vocal = 2131624224;

    public static int signup_title = 2131624225;

    public static int splash_begin = 2131624227;

    public static int splash_intro = 2131624228;

    public static int splash_welcome = 2131624229;

    public static int start_chat_continue = 2131624230;

    public static int start_chat_new = 2131624231;

    public static int start_listening_exercise = 2131624232;

    public static int start_speaking_exercise = 2131624233;

    public static int tag_text_make_sentence = 2131624240;

    public static int tag_text_repeat_once = 2131624241;

    public static int tag_text_repeat_thrice = 2131624242;

    public static int tag_text_repeat_twice = 2131624243;

    public static int tag_text_translate = 2131624244;

    public static int tag_text_what_means = 2131624245;

    public static int talk_end_failed_msg = 2131624246;

    public static int talk_end_success_msg = 2131624247;

    public static int talk_failed_msg = 2131624248;

    public static int talk_mem_failed_msg = 2131624249;

    public static int talk_mem_success_msg = 2131624250;

    public static int talk_settings_failed_msg = 2131624251;

    public static int talk_settings_success_msg = 2131624252;

    public static int title_clear_history = 2131624254;

    public static int title_close_chat = 2131624255;

    public static int title_close_listening = 2131624256;

    public static int title_close_speaking = 2131624257;

    public static int title_create_chat = 2131624258;

    public static int title_forget_password = 2131624259;

    public static int title_logout = 2131624260;

    public static int title_quit_app = 2131624261;

    public static int update_failed_msg = 2131624264;

    public static int update_success_msg = 2131624265;

    public static int voice_text_hint = 2131624266;

    public static int your_account = 2131624267;

    public static int your_account_hint = 2131624268;

    public static int your_email = 2131624269;

    public static int your_email_hint = 2131624270;

    public static int your_name = 2131624271;

    public static int your_name_hint = 2131624272;

    public static int your_password = 2131624273;

    public static int your_password_hint = 2131624274;

    public static int your_recharge_code = 2131624275;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Magpie = 2131689894;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    private xml() {
    }
  }
}
