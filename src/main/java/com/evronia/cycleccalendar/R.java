package com.evronia.cycleccalendar;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int peroid_deep_gray = 2130968583;
        public static final int peroid_dialog_title_blue = 2130968578;
        public static final int peroid_go_gray = 2130968581;
        public static final int peroid_gray = 2130968580;
        public static final int peroid_head_title = 2130968585;
        public static final int peroid_light_gray = 2130968582;
        public static final int peroid_new_rilibar_color = 2130968588;
        public static final int peroid_red = 2130968584;
        public static final int peroid_rilibar_color = 2130968586;
        public static final int peroid_rilibar_font_color = 2130968587;
        public static final int peroid_text_num_gray = 2130968577;
        public static final int peroid_transparent = 2130968576;
        public static final int peroid_white = 2130968579;
    }

    public static final class dimen {
        public static final int peroid_cell_heigh = 2131034115;
        public static final int peroid_cell_margin_left = 2131034117;
        public static final int peroid_cell_margin_top = 2131034116;
        public static final int peroid_cell_text_size = 2131034118;
        public static final int peroid_cell_width = 2131034114;
        public static final int peroid_week_left_margin = 2131034113;
        public static final int peroid_week_top_margin = 2131034112;
    }

    public static final class drawable {
        public static final int period_bg = 2130837504;
        public static final int peroid_arrow_left = 2130837505;
        public static final int peroid_arrow_right = 2130837506;
        public static final int peroid_backspace = 2130837507;
        public static final int peroid_bg_textbox = 2130837508;
        public static final int peroid_btn_changshi = 2130837509;
        public static final int peroid_btn_ok = 2130837510;
        public static final int peroid_btn_password_active = 2130837511;
        public static final int peroid_btn_password_inactive = 2130837512;
        public static final int peroid_cal_bg_framenew = 2130837513;
        public static final int peroid_cal_bg_middle = 2130837514;
        public static final int peroid_cal_bg_top = 2130837515;
        public static final int peroid_date_bg = 2130837516;
        public static final int peroid_deco_1 = 2130837517;
        public static final int peroid_deco_2 = 2130837518;
        public static final int peroid_deco_lines = 2130837519;
        public static final int peroid_dialog_bg = 2130837520;
        public static final int peroid_face_01 = 2130837521;
        public static final int peroid_face_02 = 2130837522;
        public static final int peroid_face_03 = 2130837523;
        public static final int peroid_face_04 = 2130837524;
        public static final int peroid_face_05 = 2130837525;
        public static final int peroid_face_06 = 2130837526;
        public static final int peroid_face_07 = 2130837527;
        public static final int peroid_face_08 = 2130837528;
        public static final int peroid_home_btn = 2130837529;
        public static final int peroid_ic_launcher = 2130837530;
        public static final int peroid_input_1 = 2130837531;
        public static final int peroid_input_2 = 2130837532;
        public static final int peroid_input_3 = 2130837533;
        public static final int peroid_input_4 = 2130837534;
        public static final int peroid_input_bg = 2130837535;
        public static final int peroid_layout_bg = 2130837536;
        public static final int peroid_legend_1 = 2130837537;
        public static final int peroid_legend_2 = 2130837538;
        public static final int peroid_legend_3 = 2130837539;
        public static final int peroid_mark = 2130837540;
        public static final int peroid_mark_icon = 2130837541;
        public static final int peroid_normalday = 2130837542;
        public static final int peroid_popup_bg_noglow = 2130837543;
        public static final int peroid_rilibar = 2130837544;
        public static final int peroid_set_top = 2130837545;
        public static final int peroid_setting_btn = 2130837546;
        public static final int peroid_setting_corner_middle = 2130837547;
        public static final int peroid_setting_corner_round_bottom = 2130837548;
        public static final int peroid_setting_corner_round_top = 2130837549;
        public static final int peroid_switch_lock_off = 2130837550;
        public static final int peroid_switch_lock_on = 2130837551;
        public static final int peroid_switch_off = 2130837552;
        public static final int peroid_switch_on = 2130837553;
        public static final int peroid_tip_icon = 2130837554;
        public static final int peroid_title_changshi = 2130837555;
        public static final int peroid_title_pred_result = 2130837556;
        public static final int peroid_title_psw_confirm = 2130837557;
        public static final int peroid_title_psw_input = 2130837558;
        public static final int peroid_title_psw_new = 2130837559;
        public static final int peroid_title_settings = 2130837560;
        public static final int peroid_txt_avg_cycle = 2130837561;
        public static final int peroid_txt_avg_days = 2130837562;
        public static final int peroid_txt_danger = 2130837563;
        public static final int peroid_txt_last_period = 2130837564;
        public static final int peroid_txt_my_psw = 2130837565;
        public static final int peroid_txt_period = 2130837566;
        public static final int peroid_txt_safe = 2130837567;
        public static final int peroid_txt_select_mood = 2130837568;
        public static final int peroid_txt_set_period = 2130837569;
        public static final int peroid_typeb_calendar_today = 2130837570;
        public static final int peroid_unmark = 2130837571;
        public static final int peroid_wheel_bg = 2130837572;
        public static final int peroid_wheel_val = 2130837573;
    }

    public static final class id {
        public static final int btnCommonsense = 2131230726;
        public static final int btnHome = 2131230720;
        public static final int btnMark = 2131230728;
        public static final int btnOK = 2131230739;
        public static final int btnOk = 2131230753;
        public static final int btnPassword = 2131230747;
        public static final int btnSave = 2131230775;
        public static final int btnSetting = 2131230721;
        public static final int btnSwtichForecast = 2131230749;
        public static final int btnSwtichLock = 2131230746;
        public static final int btn_weight_cancel = 2131230745;
        public static final int btn_weight_sure = 2131230744;
        public static final int calendar = 2131230725;
        public static final int etCycleDay = 2131230748;
        public static final int etCycleSpan = 2131230751;
        public static final int et_cycle_day = 2131230773;
        public static final int et_cycle_span = 2131230774;
        public static final int geW = 2131230743;
        public static final int imageFace01 = 2131230730;
        public static final int imageFace02 = 2131230731;
        public static final int imageFace03 = 2131230732;
        public static final int imageFace04 = 2131230733;
        public static final int imageFace05 = 2131230735;
        public static final int imageFace06 = 2131230736;
        public static final int imageFace07 = 2131230737;
        public static final int imageFace08 = 2131230738;
        public static final int imageLayout1 = 2131230729;
        public static final int imageLayout2 = 2131230734;
        public static final int ivTitle = 2131230754;
        public static final int iv_rili_next = 2131230723;
        public static final int iv_rili_pre = 2131230722;
        public static final int selectDateTip = 2131230771;
        public static final int set_lastdate = 2131230772;
        public static final int shiW = 2131230742;
        public static final int timePicker1 = 2131230741;
        public static final int tvAverage = 2131230750;
        public static final int tvBack = 2131230770;
        public static final int tvDate = 2131230727;
        public static final int tvEight = 2131230767;
        public static final int tvFive = 2131230764;
        public static final int tvFour = 2131230763;
        public static final int tvLastdate = 2131230752;
        public static final int tvNine = 2131230768;
        public static final int tvOne = 2131230760;
        public static final int tvPass1 = 2131230755;
        public static final int tvPass2 = 2131230756;
        public static final int tvPass3 = 2131230757;
        public static final int tvPass4 = 2131230758;
        public static final int tvSeven = 2131230766;
        public static final int tvSix = 2131230765;
        public static final int tvThree = 2131230762;
        public static final int tvTip = 2131230759;
        public static final int tvTwo = 2131230761;
        public static final int tvZero = 2131230769;
        public static final int tv_rili_time = 2131230724;
        public static final int weight_title = 2131230740;
    }

    public static final class layout {
        public static final int peroid_activity_main = 2130903040;
        public static final int peroid_addinfo = 2130903041;
        public static final int peroid_commonsense = 2130903042;
        public static final int peroid_cycledaypicker = 2130903043;
        public static final int peroid_cyclespanpicker = 2130903044;
        public static final int peroid_newsetting = 2130903045;
        public static final int peroid_passwordset = 2130903046;
        public static final int peroid_selectdate = 2130903047;
        public static final int peroid_setting = 2130903048;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int peroid_hello_world = 2131099650;
        public static final int peroid_menu_settings = 2131099651;
        public static final int peroid_tip2 = 2131099654;
        public static final int peroid_tip3 = 2131099655;
        public static final int peroid_tip4 = 2131099656;
        public static final int peroid_tip6 = 2131099658;
        public static final int peroid_title = 2131099649;
        public static final int peroid_title_activity_main = 2131099652;
        public static final int peroid_title_setting = 2131099653;
        public static final int tip5 = 2131099657;
    }

    public static final class style {
        public static final int peroid_AppTheme = 2131165184;
        public static final int peroid_MyDialog = 2131165185;
        public static final int peroid_popupdialog = 2131165186;
    }
}
