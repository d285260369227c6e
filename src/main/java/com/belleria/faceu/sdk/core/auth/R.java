package com.belleria.faceu.sdk.core.auth;

public final class R {
    public static final class animator {
        public static final int anim_in        = 0x7f060000;
        public static final int anim_out       = 0x7f060001;
    }

    public static final class attr {
        public static final int camera_id      = 0x7f010001;
        public static final int civ_border_color = 0x7f010003;
        public static final int civ_border_overlay = 0x7f010004;
        public static final int civ_border_width = 0x7f010002;
        public static final int civ_fill_color = 0x7f010005;
        public static final int font           = 0x7f01000d;
        public static final int fontProviderAuthority = 0x7f010006;
        public static final int fontProviderCerts = 0x7f010009;
        public static final int fontProviderFetchStrategy = 0x7f01000a;
        public static final int fontProviderFetchTimeout = 0x7f01000b;
        public static final int fontProviderPackage = 0x7f010007;
        public static final int fontProviderQuery = 0x7f010008;
        public static final int fontStyle      = 0x7f01000c;
        public static final int fontWeight     = 0x7f01000e;
        public static final int show_fps       = 0x7f010000;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f090000;
    }

    public static final class color {
        public static final int cardBodyColor  = 0x7f0b0001;
        public static final int cardShadowColor_1 = 0x7f0b0002;
        public static final int cardShadowColor_2 = 0x7f0b0003;
        public static final int cardShadowColor_3 = 0x7f0b0004;
        public static final int cardShadowColor_4 = 0x7f0b0005;
        public static final int cardShadowColor_5 = 0x7f0b0006;
        public static final int cardShadowColor_6 = 0x7f0b0007;
        public static final int cardShadowColor_7 = 0x7f0b0008;
        public static final int cardShadowColor_8 = 0x7f0b0009;
        public static final int color_333      = 0x7f0b000a;
        public static final int color_999      = 0x7f0b000b;
        public static final int color_blue     = 0x7f0b000c;
        public static final int color_fe       = 0x7f0b000d;
        public static final int color_title    = 0x7f0b000e;
        public static final int notification_action_color_filter = 0x7f0b0000;
        public static final int notification_icon_bg_color = 0x7f0b0044;
        public static final int primary_text_default_material_dark = 0x7f0b0046;
        public static final int ripple_material_light = 0x7f0b0047;
        public static final int secondary_text_default_material_dark = 0x7f0b0048;
        public static final int secondary_text_default_material_light = 0x7f0b0049;
        public static final int tv_blue        = 0x7f0b004a;
    }

    public static final class dimen {
        public static final int cardPadding    = 0x7f0a0004;
        public static final int cardRadius     = 0x7f0a0005;
        public static final int compat_button_inset_horizontal_material = 0x7f0a0006;
        public static final int compat_button_inset_vertical_material = 0x7f0a0007;
        public static final int compat_button_padding_horizontal_material = 0x7f0a0008;
        public static final int compat_button_padding_vertical_material = 0x7f0a0009;
        public static final int compat_control_corner_material = 0x7f0a000a;
        public static final int dp_15          = 0x7f0a000b;
        public static final int notification_action_icon_size = 0x7f0a0021;
        public static final int notification_action_text_size = 0x7f0a0022;
        public static final int notification_big_circle_margin = 0x7f0a0023;
        public static final int notification_content_margin_start = 0x7f0a0001;
        public static final int notification_large_icon_height = 0x7f0a0024;
        public static final int notification_large_icon_width = 0x7f0a0025;
        public static final int notification_main_column_padding_top = 0x7f0a0002;
        public static final int notification_media_narrow_margin = 0x7f0a0003;
        public static final int notification_right_icon_size = 0x7f0a0026;
        public static final int notification_right_side_padding_top = 0x7f0a0000;
        public static final int notification_small_icon_background_padding = 0x7f0a0027;
        public static final int notification_small_icon_size_as_large = 0x7f0a0028;
        public static final int notification_subtext_size = 0x7f0a0029;
        public static final int notification_top_pad = 0x7f0a002a;
        public static final int notification_top_pad_large_text = 0x7f0a002b;
    }

    public static final class drawable {
        public static final int blue_button_bg = 0x7f020000;
        public static final int bule_concer_bg = 0x7f020001;
        public static final int circle_oval    = 0x7f020002;
        public static final int circle_shadow  = 0x7f020003;
        public static final int dialog_loading_progress = 0x7f020004;
        public static final int gradient_button_bg = 0x7f020013;
        public static final int gradient_circle_bg = 0x7f020014;
        public static final int gray_999_concer_bg = 0x7f020015;
        public static final int gray_concer_bg = 0x7f020016;
        public static final int gray_round_button = 0x7f020017;
        public static final int ic_action_suceess = 0x7f020018;
        public static final int ic_back        = 0x7f020019;
        public static final int ic_back_dark   = 0x7f02001a;
        public static final int ic_back_light  = 0x7f02001b;
        public static final int ic_black_back  = 0x7f02001c;
        public static final int ic_card_finish = 0x7f02001d;
        public static final int ic_check_gray  = 0x7f02001e;
        public static final int ic_check_green = 0x7f02001f;
        public static final int ic_checkblue   = 0x7f020020;
        public static final int ic_checkgreen  = 0x7f020021;
        public static final int ic_dialog_auth = 0x7f020022;
        public static final int ic_dialog_face = 0x7f020023;
        public static final int ic_dialog_liveness_ocr = 0x7f020024;
        public static final int ic_dialog_ocr  = 0x7f020025;
        public static final int ic_edit_text   = 0x7f020026;
        public static final int ic_error_pause = 0x7f020027;
        public static final int ic_errortip    = 0x7f020028;
        public static final int ic_face_eye    = 0x7f020029;
        public static final int ic_face_finish = 0x7f02002a;
        public static final int ic_face_positive = 0x7f02002b;
        public static final int ic_face_smile  = 0x7f02002c;
        public static final int ic_face_turnleft = 0x7f02002d;
        public static final int ic_face_turnright = 0x7f02002e;
        public static final int ic_face_wait   = 0x7f02002f;
        public static final int ic_face_wait_bg = 0x7f020030;
        public static final int ic_forbid      = 0x7f020031;
        public static final int ic_front_bright = 0x7f020032;
        public static final int ic_front_dark  = 0x7f020033;
        public static final int ic_light_close = 0x7f020034;
        public static final int ic_light_open  = 0x7f020035;
        public static final int ic_loading_white_01 = 0x7f020036;
        public static final int ic_loading_white_02 = 0x7f020037;
        public static final int ic_loading_white_03 = 0x7f020038;
        public static final int ic_loading_white_04 = 0x7f020039;
        public static final int ic_loading_white_05 = 0x7f02003a;
        public static final int ic_loading_white_06 = 0x7f02003b;
        public static final int ic_loading_white_07 = 0x7f02003c;
        public static final int ic_loading_white_08 = 0x7f02003d;
        public static final int ic_loading_white_09 = 0x7f02003e;
        public static final int ic_loading_white_10 = 0x7f02003f;
        public static final int ic_loading_white_11 = 0x7f020040;
        public static final int ic_loading_white_12 = 0x7f020041;
        public static final int ic_national     = 0x7f020042;
        public static final int ic_person_example = 0x7f020043;
        public static final int ic_person_head = 0x7f020044;
        public static final int ic_retry_botton = 0x7f020045;
        public static final int ic_retryscan_button = 0x7f020046;
        public static final int ic_scan        = 0x7f020047;
        public static final int ic_sex_man     = 0x7f020048;
        public static final int ic_sex_woman   = 0x7f020049;
        public static final int ic_strench_down = 0x7f02004a;
        public static final int ic_strench_up  = 0x7f02004b;
        public static final int ic_tip_back    = 0x7f02004c;
        public static final int ic_tip_front   = 0x7f02004d;
        public static final int ic_to_liveness = 0x7f02004e;
        public static final int ic_uncheckgray = 0x7f02004f;
        public static final int ic_uncheckwhite = 0x7f020050;
        public static final int ic_upload1     = 0x7f020051;
        public static final int ic_upload2     = 0x7f020052;
        public static final int ic_upload3     = 0x7f020053;
        public static final int ic_upload4     = 0x7f020054;
        public static final int ic_upload5     = 0x7f020055;
        public static final int ic_upload6     = 0x7f020056;
        public static final int ic_warn_tip    = 0x7f020057;
        public static final int ic_white_divider = 0x7f020058;
        public static final int iv_face_action_gif = 0x7f02005a;
        public static final int notification_action_background = 0x7f020120;
        public static final int notification_bg = 0x7f020121;
        public static final int notification_bg_low = 0x7f020122;
        public static final int notification_bg_low_normal = 0x7f020123;
        public static final int notification_bg_low_pressed = 0x7f020124;
        public static final int notification_bg_normal = 0x7f020125;
        public static final int notification_bg_normal_pressed = 0x7f020126;
        public static final int notification_icon_background = 0x7f020127;
        public static final int notification_template_icon_bg = 0x7f02013f;
        public static final int notification_template_icon_low_bg = 0x7f020140;
        public static final int notification_tile_bg = 0x7f020128;
        public static final int notify_panel_notification_icon_bg = 0x7f020129;
        public static final int pg_main_pg     = 0x7f02012a;
        public static final int shape_gray_0r  = 0x7f02012b;
        public static final int shape_gray_10r = 0x7f02012c;
        public static final int shape_loading_bg = 0x7f02012d;
        public static final int shape_permission_ocr = 0x7f02012e;
        public static final int shape_soild_white_0_10r = 0x7f02012f;
        public static final int shape_soild_white_10_0r = 0x7f020130;
        public static final int shape_soild_white_10r = 0x7f020131;
        public static final int shape_soild_white_5r = 0x7f020132;
        public static final int upload_gif     = 0x7f020133;
        public static final int white_all_card = 0x7f02013c;
        public static final int white_down_card = 0x7f02013d;
        public static final int white_up_card  = 0x7f02013e;
    }

    public static final class id {
        public static final int action_container = 0x7f0d0121;
        public static final int action_divider = 0x7f0d0128;
        public static final int action_image   = 0x7f0d0122;
        public static final int action_text    = 0x7f0d0123;
        public static final int actions        = 0x7f0d0132;
        public static final int any            = 0x7f0d000d;
        public static final int async          = 0x7f0d0010;
        public static final int av_anim        = 0x7f0d007b;
        public static final int back           = 0x7f0d000e;
        public static final int blocking       = 0x7f0d0011;
        public static final int btn_cancel     = 0x7f0d0082;
        public static final int btn_ok         = 0x7f0d0083;
        public static final int checkbox       = 0x7f0d00fb;
        public static final int chronometer    = 0x7f0d012d;
        public static final int et_address     = 0x7f0d0025;
        public static final int et_birth       = 0x7f0d0023;
        public static final int et_cardno      = 0x7f0d001c;
        public static final int et_enddate     = 0x7f0d0031;
        public static final int et_gender      = 0x7f0d001f;
        public static final int et_name        = 0x7f0d001a;
        public static final int et_nation      = 0x7f0d0021;
        public static final int et_police      = 0x7f0d002d;
        public static final int et_startdate   = 0x7f0d002f;
        public static final int face_ar_log    = 0x7f0d0045;
        public static final int face_ar_preview = 0x7f0d0037;
        public static final int face_ar_step_view = 0x7f0d003e;
        public static final int face_ar_tip_image = 0x7f0d003d;
        public static final int face_ar_tip_layout = 0x7f0d003c;
        public static final int forever        = 0x7f0d0012;
        public static final int front          = 0x7f0d000f;
        public static final int fv_liveness    = 0x7f0d0038;
        public static final int icon           = 0x7f0d012f;
        public static final int icon_group     = 0x7f0d0133;
        public static final int info           = 0x7f0d012e;
        public static final int italic         = 0x7f0d0013;
        public static final int iv_animator_back = 0x7f0d0063;
        public static final int iv_animator_front = 0x7f0d0062;
        public static final int iv_backbitmap  = 0x7f0d005e;
        public static final int iv_bitmap      = 0x7f0d005d;
        public static final int iv_card_divider = 0x7f0d0029;
        public static final int iv_check       = 0x7f0d0041;
        public static final int iv_guide_image = 0x7f0d007a;
        public static final int iv_header      = 0x7f0d0034;
        public static final int iv_light       = 0x7f0d0056;
        public static final int iv_loadmore    = 0x7f0d0028;
        public static final int iv_retry       = 0x7f0d0065;
        public static final int iv_scan_line   = 0x7f0d005c;
        public static final int iv_tip         = 0x7f0d0077;
        public static final int iv_upload      = 0x7f0d0060;
        public static final int line1          = 0x7f0d0008;
        public static final int line3          = 0x7f0d0009;
        public static final int ll_address     = 0x7f0d0024;
        public static final int ll_back        = 0x7f0d0016;
        public static final int ll_back_content = 0x7f0d0052;
        public static final int ll_back_info   = 0x7f0d002a;
        public static final int ll_back_tip    = 0x7f0d0054;
        public static final int ll_birth       = 0x7f0d0022;
        public static final int ll_card_content = 0x7f0d004e;
        public static final int ll_check       = 0x7f0d0040;
        public static final int ll_enddate     = 0x7f0d0030;
        public static final int ll_frmae       = 0x7f0d0068;
        public static final int ll_front_content = 0x7f0d004f;
        public static final int ll_front_info  = 0x7f0d0017;
        public static final int ll_front_tip   = 0x7f0d0051;
        public static final int ll_gender      = 0x7f0d001e;
        public static final int ll_idno        = 0x7f0d001b;
        public static final int ll_issuedby    = 0x7f0d002c;
        public static final int ll_light       = 0x7f0d0055;
        public static final int ll_liveness_tip = 0x7f0d0032;
        public static final int ll_loadmore    = 0x7f0d0026;
        public static final int ll_name        = 0x7f0d0019;
        public static final int ll_ocr_title   = 0x7f0d006c;
        public static final int ll_other_info  = 0x7f0d001d;
        public static final int ll_pemission_card = 0x7f0d006b;
        public static final int ll_permission_tip = 0x7f0d0069;
        public static final int ll_pic         = 0x7f0d004d;
        public static final int ll_protocal    = 0x7f0d003f;
        public static final int ll_race        = 0x7f0d0020;
        public static final int ll_retry_botton = 0x7f0d0066;
        public static final int ll_retry_tip   = 0x7f0d0064;
        public static final int ll_scan_line   = 0x7f0d005b;
        public static final int ll_startdate   = 0x7f0d002e;
        public static final int ll_tip         = 0x7f0d004c;
        public static final int ll_title       = 0x7f0d0015;
        public static final int ll_upload      = 0x7f0d005f;
        public static final int normal         = 0x7f0d0014;
        public static final int notification_background = 0x7f0d0131;
        public static final int notification_main_column = 0x7f0d012a;
        public static final int notification_main_column_container = 0x7f0d0129;
        public static final int ocr_id_card    = 0x7f0d0050;
        public static final int ocr_id_card_back = 0x7f0d0053;
        public static final int ocr_id_card_face = 0x7f0d0058;
        public static final int ocr_id_card_now_score = 0x7f0d0059;
        public static final int ocr_id_card_success_score = 0x7f0d005a;
        public static final int ocr_overlay    = 0x7f0d004b;
        public static final int ocr_preview    = 0x7f0d004a;
        public static final int pb_loading     = 0x7f0d0049;
        public static final int right_icon     = 0x7f0d0130;
        public static final int right_side     = 0x7f0d012b;
        public static final int rl_animator    = 0x7f0d0061;
        public static final int rl_bottom      = 0x7f0d003a;
        public static final int rl_frame       = 0x7f0d006a;
        public static final int rl_h5top       = 0x7f0d0046;
        public static final int rl_header      = 0x7f0d0033;
        public static final int rl_sacn        = 0x7f0d0078;
        public static final int text           = 0x7f0d000a;
        public static final int text2          = 0x7f0d000b;
        public static final int time           = 0x7f0d012c;
        public static final int title          = 0x7f0d000c;
        public static final int top_layout    = 0x7f0d0036;
        public static final int tv_action_tip  = 0x7f0d003b;
        public static final int tv_apply_commit = 0x7f0d0042;
        public static final int tv_back_retry  = 0x7f0d002b;
        public static final int tv_cancel      = 0x7f0d007f;
        public static final int tv_choosedate  = 0x7f0d007d;
        public static final int tv_count_down = 0x7f0d0079;
        public static final int tv_error_tip   = 0x7f0d0039;
        public static final int tv_front_retry = 0x7f0d0018;
        public static final int tv_light       = 0x7f0d0057;
        public static final int tv_loadmore    = 0x7f0d0027;
        public static final int tv_longdate    = 0x7f0d007e;
        public static final int tv_man         = 0x7f0d0080;
        public static final int tv_msg         = 0x7f0d007c;
        public static final int tv_privacy     = 0x7f0d0043;
        public static final int tv_scan_error_tip = 0x7f0d0067;
        public static final int tv_start_face  = 0x7f0d0044;
        public static final int tv_sure        = 0x7f0d0035;
        public static final int tv_tip         = 0x7f0d0076;
        public static final int tv_title       = 0x7f0d0047;
        public static final int tv_woman       = 0x7f0d0081;
        public static final int webView        = 0x7f0d0048;
    }

    public static final class integer {
        public static final int anim_half_length = 0x7f0e0000;
        public static final int anim_length    = 0x7f0e0001;
        public static final int cancel_button_image_alpha = 0x7f0e0002;
        public static final int status_bar_notification_info_maxnum = 0x7f0e0003;
    }

    public static final class layout {
        public static final int ac_zq_cardinfo = 0x7f040000;
        public static final int ac_zq_face_liveness = 0x7f040001;
        public static final int ac_zq_face_permission_liveness = 0x7f040002;
        public static final int ac_zq_h5       = 0x7f040003;
        public static final int ac_zq_ocr      = 0x7f040004;
        public static final int ac_zq_permission_ocr = 0x7f040005;
        public static final int dialog_face_finish = 0x7f04000c;
        public static final int dialog_face_wait = 0x7f04000d;
        public static final int dialog_guide   = 0x7f04000e;
        public static final int dialog_guide_ocr = 0x7f04000f;
        public static final int dialog_loading_view = 0x7f040010;
        public static final int dialog_outtimes = 0x7f040011;
        public static final int dialog_select_validdate = 0x7f040012;
        public static final int dialog_selectsex = 0x7f040013;
        public static final int dialog_sureandcancel = 0x7f040014;
        public static final int notification_action = 0x7f04004c;
        public static final int notification_action_tombstone = 0x7f04004d;
        public static final int notification_template_custom_big = 0x7f040054;
        public static final int notification_template_icon_group = 0x7f040055;
        public static final int notification_template_part_chronometer = 0x7f040059;
        public static final int notification_template_part_time = 0x7f04005a;
    }

    public static final class mipmap {
        public static final int ic_launcher    = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030001;
    }

    public static final class raw {
        public static final int angle_super_v1 = 0x7f070000;
        public static final int eye_close      = 0x7f070001;
        public static final int eye_open       = 0x7f070002;
        public static final int eye_svm        = 0x7f070003;
        public static final int haarcascade_frontalface_alt2 = 0x7f070004;
        public static final int lab            = 0x7f070005;
        public static final int lbpcascade_frontalface = 0x7f070006;
        public static final int ll_md          = 0x7f070007;
        public static final int ll_ss          = 0x7f070008;
    }

    public static final class string {
        public static final int app_name       = 0x7f08006a;
        public static final int status_bar_notification_info_overflow = 0x7f080000;
    }

    public static final class style {
        public static final int AppTheme       = 0x7f0c000a;
        public static final int BottomDialog   = 0x7f0c000b;
        public static final int MyTheme        = 0x7f0c0032;
        public static final int TextAppearance_Compat_Notification = 0x7f0c0000;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0001;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0033;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0004;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c0006;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0008;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0009;
        public static final int custom_dialog  = 0x7f0c0035;
        public static final int sign_dialog    = 0x7f0c003b;
    }

    public static final class styleable {
        public static final int CameraBridgeViewBase_camera_id = 1;
        public static final int CameraBridgeViewBase_show_fps = 0;
        public static final int[] CameraBridgeViewBase = { 0x7f010000, 0x7f010001 };
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CircleImageView = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = { 0x7f01000c, 0x7f01000d, 0x7f01000e };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = { 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
    }
}
