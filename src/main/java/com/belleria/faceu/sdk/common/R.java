package com.belleria.faceu.sdk.common;

public final class R {

    public static final class animator {
        public static final int anim_in = 2131099648;
        public static final int anim_out = 2131099649;
    }

    public static final class attr {
        public static final int camera_id = 2130771969;
        public static final int civ_border_color = 2130771971;
        public static final int civ_border_overlay = 2130771972;
        public static final int civ_border_width = 2130771970;
        public static final int civ_fill_color = 2130771973;
        public static final int font = 2130771981;
        public static final int fontProviderAuthority = 2130771974;
        public static final int fontProviderCerts = 2130771977;
        public static final int fontProviderFetchStrategy = 2130771978;
        public static final int fontProviderFetchTimeout = 2130771979;
        public static final int fontProviderPackage = 2130771975;
        public static final int fontProviderQuery = 2130771976;
        public static final int fontStyle = 2130771980;
        public static final int fontWeight = 2130771982;
        public static final int show_fps = 2130771968;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }

    public static final class color {
        public static final int cardBodyColor = 2131427329;
        public static final int cardShadowColor_1 = 2131427330;
        public static final int cardShadowColor_2 = 2131427331;
        public static final int cardShadowColor_3 = 2131427332;
        public static final int cardShadowColor_4 = 2131427333;
        public static final int cardShadowColor_5 = 2131427334;
        public static final int cardShadowColor_6 = 2131427335;
        public static final int cardShadowColor_7 = 2131427336;
        public static final int cardShadowColor_8 = 2131427337;
        public static final int color_333 = 2131427338;
        public static final int color_999 = 2131427339;
        public static final int color_blue = 2131427340;
        public static final int color_fe = 2131427341;
        public static final int color_title = 2131427342;
        public static final int notification_action_color_filter = 2131427328;
        public static final int notification_icon_bg_color = 2131427396;
        public static final int primary_text_default_material_dark = 2131427398;
        public static final int ripple_material_light = 2131427399;
        public static final int secondary_text_default_material_dark = 2131427400;
        public static final int secondary_text_default_material_light = 2131427401;
        public static final int tv_blue = 2131427402;
    }

    public static final class dimen {
        public static final int cardPadding = 2131361796;
        public static final int cardRadius = 2131361797;
        public static final int compat_button_inset_horizontal_material = 2131361798;
        public static final int compat_button_inset_vertical_material = 2131361799;
        public static final int compat_button_padding_horizontal_material = 2131361800;
        public static final int compat_button_padding_vertical_material = 2131361801;
        public static final int compat_control_corner_material = 2131361802;
        public static final int dp_15 = 2131361803;
        public static final int notification_action_icon_size = 2131361825;
        public static final int notification_action_text_size = 2131361826;
        public static final int notification_big_circle_margin = 2131361827;
        public static final int notification_content_margin_start = 2131361793;
        public static final int notification_large_icon_height = 2131361828;
        public static final int notification_large_icon_width = 2131361829;
        public static final int notification_main_column_padding_top = 2131361794;
        public static final int notification_media_narrow_margin = 2131361795;
        public static final int notification_right_icon_size = 2131361830;
        public static final int notification_right_side_padding_top = 2131361792;
        public static final int notification_small_icon_background_padding = 2131361831;
        public static final int notification_small_icon_size_as_large = 2131361832;
        public static final int notification_subtext_size = 2131361833;
        public static final int notification_top_pad = 2131361834;
        public static final int notification_top_pad_large_text = 2131361835;
    }

    public static final class drawable {
        public static final int blue_button_bg = 2130837504;
        public static final int bule_concer_bg = 2130837505;
        public static final int circle_oval = 2130837506;
        public static final int circle_shadow = 2130837507;
        public static final int dialog_loading_progress = 2130837508;
        public static final int gradient_button_bg = 2130837523;
        public static final int gradient_circle_bg = 2130837524;
        public static final int gray_999_concer_bg = 2130837525;
        public static final int gray_concer_bg = 2130837526;
        public static final int gray_round_button = 2130837527;
        public static final int ic_action_suceess = 2130837528;
        public static final int ic_back = 2130837529;
        public static final int ic_back_dark = 2130837530;
        public static final int ic_back_light = 2130837531;
        public static final int ic_black_back = 2130837532;
        public static final int ic_card_finish = 2130837533;
        public static final int ic_check_gray = 2130837534;
        public static final int ic_check_green = 2130837535;
        public static final int ic_checkblue = 2130837536;
        public static final int ic_checkgreen = 2130837537;
        public static final int ic_dialog_auth = 2130837538;
        public static final int ic_dialog_face = 2130837539;
        public static final int ic_dialog_liveness_ocr = 2130837540;
        public static final int ic_dialog_ocr = 2130837541;
        public static final int ic_edit_text = 2130837542;
        public static final int ic_error_pause = 2130837543;
        public static final int ic_errortip = 2130837544;
        public static final int ic_face_eye = 2130837545;
        public static final int ic_face_finish = 2130837546;
        public static final int ic_face_positive = 2130837547;
        public static final int ic_face_smile = 2130837548;
        public static final int ic_face_turnleft = 2130837549;
        public static final int ic_face_turnright = 2130837550;
        public static final int ic_face_wait = 2130837551;
        public static final int ic_face_wait_bg = 2130837552;
        public static final int ic_forbid = 2130837553;
        public static final int ic_front_bright = 2130837554;
        public static final int ic_front_dark = 2130837555;
        public static final int ic_light_close = 2130837556;
        public static final int ic_light_open = 2130837557;
        public static final int ic_loading_white_01 = 2130837558;
        public static final int ic_loading_white_02 = 2130837559;
        public static final int ic_loading_white_03 = 2130837560;
        public static final int ic_loading_white_04 = 2130837561;
        public static final int ic_loading_white_05 = 2130837562;
        public static final int ic_loading_white_06 = 2130837563;
        public static final int ic_loading_white_07 = 2130837564;
        public static final int ic_loading_white_08 = 2130837565;
        public static final int ic_loading_white_09 = 2130837566;
        public static final int ic_loading_white_10 = 2130837567;
        public static final int ic_loading_white_11 = 2130837568;
        public static final int ic_loading_white_12 = 2130837569;
        public static final int ic_national = 2130837570;
        public static final int ic_person_example = 2130837571;
        public static final int ic_person_head = 2130837572;
        public static final int ic_retry_botton = 2130837573;
        public static final int ic_retryscan_button = 2130837574;
        public static final int ic_scan = 2130837575;
        public static final int ic_sex_man = 2130837576;
        public static final int ic_sex_woman = 2130837577;
        public static final int ic_strench_down = 2130837578;
        public static final int ic_strench_up = 2130837579;
        public static final int ic_tip_back = 2130837580;
        public static final int ic_tip_front = 2130837581;
        public static final int ic_to_liveness = 2130837582;
        public static final int ic_uncheckgray = 2130837583;
        public static final int ic_uncheckwhite = 2130837584;
        public static final int ic_upload1 = 2130837585;
        public static final int ic_upload2 = 2130837586;
        public static final int ic_upload3 = 2130837587;
        public static final int ic_upload4 = 2130837588;
        public static final int ic_upload5 = 2130837589;
        public static final int ic_upload6 = 2130837590;
        public static final int ic_warn_tip = 2130837591;
        public static final int ic_white_divider = 2130837592;
        public static final int iv_face_action_gif = 2130837594;
        public static final int notification_action_background = 2130837792;
        public static final int notification_bg = 2130837793;
        public static final int notification_bg_low = 2130837794;
        public static final int notification_bg_low_normal = 2130837795;
        public static final int notification_bg_low_pressed = 2130837796;
        public static final int notification_bg_normal = 2130837797;
        public static final int notification_bg_normal_pressed = 2130837798;
        public static final int notification_icon_background = 2130837799;
        public static final int notification_template_icon_bg = 2130837823;
        public static final int notification_template_icon_low_bg = 2130837824;
        public static final int notification_tile_bg = 2130837800;
        public static final int notify_panel_notification_icon_bg = 2130837801;
        public static final int pg_main_pg = 2130837802;
        public static final int shape_gray_0r = 2130837803;
        public static final int shape_gray_10r = 2130837804;
        public static final int shape_loading_bg = 2130837805;
        public static final int shape_permission_ocr = 2130837806;
        public static final int shape_soild_white_0_10r = 2130837807;
        public static final int shape_soild_white_10_0r = 2130837808;
        public static final int shape_soild_white_10r = 2130837809;
        public static final int shape_soild_white_5r = 2130837810;
        public static final int upload_gif = 2130837811;
        public static final int white_all_card = 2130837820;
        public static final int white_down_card = 2130837821;
        public static final int white_up_card = 2130837822;
    }

    public static final class id {
        public static final int action_container = 2131558689;
        public static final int action_divider = 2131558696;
        public static final int action_image = 2131558690;
        public static final int action_text = 2131558691;
        public static final int actions = 2131558706;
        public static final int any = 2131558413;
        public static final int async = 2131558416;
        public static final int av_anim = 2131558523;
        public static final int back = 2131558414;
        public static final int blocking = 2131558417;
        public static final int btn_cancel = 2131558530;
        public static final int btn_ok = 2131558531;
        public static final int checkbox = 2131558651;
        public static final int chronometer = 2131558701;
        public static final int et_address = 2131558437;
        public static final int et_birth = 2131558435;
        public static final int et_cardno = 2131558428;
        public static final int et_enddate = 2131558449;
        public static final int et_gender = 2131558431;
        public static final int et_name = 2131558426;
        public static final int et_nation = 2131558433;
        public static final int et_police = 2131558445;
        public static final int et_startdate = 2131558447;
        public static final int face_ar_log = 2131558469;
        public static final int face_ar_preview = 2131558455;
        public static final int face_ar_step_view = 2131558462;
        public static final int face_ar_tip_image = 2131558461;
        public static final int face_ar_tip_layout = 2131558460;
        public static final int forever = 2131558418;
        public static final int front = 2131558415;
        public static final int fv_liveness = 2131558456;
        public static final int icon = 2131558703;
        public static final int icon_group = 2131558707;
        public static final int info = 2131558702;
        public static final int italic = 2131558419;
        public static final int iv_animator_back = 2131558499;
        public static final int iv_animator_front = 2131558498;
        public static final int iv_backbitmap = 2131558494;
        public static final int iv_bitmap = 2131558493;
        public static final int iv_card_divider = 2131558441;
        public static final int iv_check = 2131558465;
        public static final int iv_guide_image = 2131558522;
        public static final int iv_header = 2131558452;
        public static final int iv_light = 2131558486;
        public static final int iv_loadmore = 2131558440;
        public static final int iv_retry = 2131558501;
        public static final int iv_scan_line = 2131558492;
        public static final int iv_tip = 2131558519;
        public static final int iv_upload = 2131558496;
        public static final int line1 = 2131558408;
        public static final int line3 = 2131558409;
        public static final int ll_address = 2131558436;
        public static final int ll_back = 2131558422;
        public static final int ll_back_content = 2131558482;
        public static final int ll_back_info = 2131558442;
        public static final int ll_back_tip = 2131558484;
        public static final int ll_birth = 2131558434;
        public static final int ll_card_content = 2131558478;
        public static final int ll_check = 2131558464;
        public static final int ll_enddate = 2131558448;
        public static final int ll_frmae = 2131558504;
        public static final int ll_front_content = 2131558479;
        public static final int ll_front_info = 2131558423;
        public static final int ll_front_tip = 2131558481;
        public static final int ll_gender = 2131558430;
        public static final int ll_idno = 2131558427;
        public static final int ll_issuedby = 2131558444;
        public static final int ll_light = 2131558485;
        public static final int ll_liveness_tip = 2131558450;
        public static final int ll_loadmore = 2131558438;
        public static final int ll_name = 2131558425;
        public static final int ll_ocr_title = 2131558508;
        public static final int ll_other_info = 2131558429;
        public static final int ll_pemission_card = 2131558507;
        public static final int ll_permission_tip = 2131558505;
        public static final int ll_pic = 2131558477;
        public static final int ll_protocal = 2131558463;
        public static final int ll_race = 2131558432;
        public static final int ll_retry_botton = 2131558502;
        public static final int ll_retry_tip = 2131558500;
        public static final int ll_scan_line = 2131558491;
        public static final int ll_startdate = 2131558446;
        public static final int ll_tip = 2131558476;
        public static final int ll_upload = 2131558495;
        public static final int normal = 2131558420;
        public static final int notification_background = 2131558705;
        public static final int notification_main_column = 2131558698;
        public static final int notification_main_column_container = 2131558697;
        public static final int ocr_id_card = 2131558480;
        public static final int ocr_id_card_back = 2131558483;
        public static final int ocr_id_card_face = 2131558488;
        public static final int ocr_id_card_now_score = 2131558489;
        public static final int ocr_id_card_success_score = 2131558490;
        public static final int ocr_overlay = 2131558475;
        public static final int ocr_preview = 2131558474;
        public static final int pb_loading = 2131558473;
        public static final int rl_animator = 2131558497;
        public static final int rl_bottom = 2131558458;
        public static final int rl_frame = 2131558506;
        public static final int rl_h5top = 2131558470;
        public static final int rl_header = 2131558451;
        public static final int rl_sacn = 2131558520;
        public static final int right_icon = 2131558704;
        public static final int right_side = 2131558699;
        public static final int text = 2131558410;
        public static final int text2 = 2131558411;
        public static final int time = 2131558700;
        public static final int title = 2131558412;
        public static final int top_layout = 2131558454;
        public static final int tv_action_tip = 2131558459;
        public static final int tv_apply_commit = 2131558466;
        public static final int tv_back_retry = 2131558443;
        public static final int tv_cancel = 2131558527;
        public static final int tv_choosedate = 2131558525;
        public static final int tv_count_down = 2131558521;
        public static final int tv_error_tip = 2131558457;
        public static final int tv_front_retry = 2131558424;
        public static final int tv_light = 2131558487;
        public static final int tv_loadmore = 2131558439;
        public static final int tv_longdate = 2131558526;
        public static final int tv_man = 2131558528;
        public static final int tv_msg = 2131558524;
        public static final int tv_privacy = 2131558467;
        public static final int tv_scan_error_tip = 2131558503;
        public static final int tv_start_face = 2131558468;
        public static final int tv_sure = 2131558453;
        public static final int tv_tip = 2131558518;
        public static final int tv_title = 2131558471;
        public static final int tv_woman = 2131558529;
        public static final int webView = 2131558472;
    }

    public static final class integer {
        public static final int anim_half_length = 2131623936;
        public static final int anim_length = 2131623937;
        public static final int cancel_button_image_alpha = 2131623938;
        public static final int status_bar_notification_info_maxnum = 2131623939;
    }

    public static final class layout {
        public static final int ac_zq_cardinfo = 2130968576;
        public static final int ac_zq_face_liveness = 2130968577;
        public static final int ac_zq_face_permission_liveness = 2130968578;
        public static final int ac_zq_h5 = 2130968579;
        public static final int ac_zq_ocr = 2130968580;
        public static final int ac_zq_permission_ocr = 2130968581;
        public static final int dialog_face_finish = 2130968588;
        public static final int dialog_face_wait = 2130968589;
        public static final int dialog_guide = 2130968590;
        public static final int dialog_guide_ocr = 2130968591;
        public static final int dialog_loading_view = 2130968592;
        public static final int dialog_outtimes = 2130968593;
        public static final int dialog_select_validdate = 2130968594;
        public static final int dialog_selectsex = 2130968595;
        public static final int dialog_sureandcancel = 2130968596;
        public static final int notification_action = 2130968652;
        public static final int notification_action_tombstone = 2130968653;
        public static final int notification_template_custom_big = 2130968660;
        public static final int notification_template_icon_group = 2130968661;
        public static final int notification_template_part_chronometer = 2130968665;
        public static final int notification_template_part_time = 2130968666;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
    }

    public static final class raw {
        public static final int angle_super_v1 = 2131165184;
        public static final int eye_close = 2131165185;
        public static final int eye_open = 2131165186;
        public static final int eye_svm = 2131165187;
        public static final int haarcascade_frontalface_alt2 = 2131165188;
        public static final int lab = 2131165189;
        public static final int lbpcascade_frontalface = 2131165190;
        public static final int ll_md = 2131165191;
        public static final int ll_ss = 2131165192;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131230720;
    }

    public static final class style {
        public static final int AppTheme = 2131492874;
        public static final int BottomDialog = 2131492875;
        public static final int MyTheme = 2131492914;
        public static final int TextAppearance_Compat_Notification = 2131492864;
        public static final int TextAppearance_Compat_Notification_Info = 2131492865;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492915;
        public static final int TextAppearance_Compat_Notification_Time = 2131492868;
        public static final int TextAppearance_Compat_Notification_Title = 2131492870;
        public static final int Widget_Compat_NotificationActionContainer = 2131492872;
        public static final int Widget_Compat_NotificationActionText = 2131492873;
        public static final int custom_dialog = 2131492917;
        public static final int sign_dialog = 2131492923;
    }

    public static final class styleable {
        public static final int CameraBridgeViewBase_camera_id = 1;
        public static final int CameraBridgeViewBase_show_fps = 0;
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CameraBridgeViewBase = {2130771968, 2130771969};
        public static final int[] CircleImageView = {2130771970, 2130771971, 2130771972, 2130771973};
        public static final int[] FontFamily = {2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
        public static final int[] FontFamilyFont = {2130771980, 2130771981, 2130771982};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
