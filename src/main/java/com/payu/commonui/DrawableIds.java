/*
 * Holds one int per drawable name as public static fields that callers read where a drawable
 * resource ID is needed. The fields are not final, so they are not compile-time constants: every
 * read fetches the current value at run time, and an assignment anywhere changes what all later
 * readers see. The class is abstract and has only static members, so it cannot be instantiated
 * directly, and its fields are reached through the class name.
 */
package com.payu.commonui;

/**
 * Static references to the IDs defined in this module's resources.
 */
public abstract class DrawableIds {

    /**
     * From here to the last field, the values rise strictly in the same order as the names sort
     * alphabetically. So no two fields in this class share a value, and looking a name up by its
     * value gives at most one answer.
     */
    public static /* non-final */ int abc_ab_share_pack_mtrl_alpha = 2131230871;

    public static /* non-final */ int abc_action_bar_item_background_material = 2131230872;

    public static /* non-final */ int abc_btn_borderless_material = 2131230878;

    public static /* non-final */ int abc_btn_check_material = 2131230879;

    public static /* non-final */ int abc_btn_check_material_anim = 2131230880;

    /**
     * Names that differ only in a numeric suffix, such as _000 and _015, are separate fields with
     * their own values; each must be read by its full name.
     */
    public static /* non-final */ int abc_btn_check_to_on_mtrl_000 = 2131230881;

    public static /* non-final */ int abc_btn_check_to_on_mtrl_015 = 2131230882;

    public static /* non-final */ int abc_btn_colored_material = 2131230883;

    public static /* non-final */ int abc_btn_default_mtrl_shape = 2131230884;

    public static /* non-final */ int abc_btn_radio_material = 2131230885;

    public static /* non-final */ int abc_btn_radio_material_anim = 2131230886;

    public static /* non-final */ int abc_btn_radio_to_on_mtrl_000 = 2131230887;

    public static /* non-final */ int abc_btn_radio_to_on_mtrl_015 = 2131230888;

    public static /* non-final */ int abc_btn_switch_to_on_mtrl_00001 = 2131230889;

    public static /* non-final */ int abc_btn_switch_to_on_mtrl_00012 = 2131230890;

    public static /* non-final */ int abc_cab_background_internal_bg = 2131230891;

    public static /* non-final */ int abc_cab_background_top_material = 2131230892;

    public static /* non-final */ int abc_cab_background_top_mtrl_alpha = 2131230893;

    public static /* non-final */ int abc_control_background_material = 2131230894;

    public static /* non-final */ int abc_dialog_material_background = 2131230895;

    public static /* non-final */ int abc_edit_text_material = 2131230896;

    public static /* non-final */ int abc_ic_ab_back_material = 2131230897;

    public static /* non-final */ int abc_ic_arrow_drop_right_black_24dp = 2131230898;

    public static /* non-final */ int abc_ic_clear_material = 2131230899;

    public static /* non-final */ int abc_ic_commit_search_api_mtrl_alpha = 2131230900;

    public static /* non-final */ int abc_ic_go_search_api_material = 2131230901;

    public static /* non-final */ int abc_ic_menu_copy_mtrl_am_alpha = 2131230902;

    public static /* non-final */ int abc_ic_menu_cut_mtrl_alpha = 2131230903;

    public static /* non-final */ int abc_ic_menu_overflow_material = 2131230904;

    public static /* non-final */ int abc_ic_menu_paste_mtrl_am_alpha = 2131230905;

    public static /* non-final */ int abc_ic_menu_selectall_mtrl_alpha = 2131230906;

    public static /* non-final */ int abc_ic_menu_share_mtrl_alpha = 2131230907;

    public static /* non-final */ int abc_ic_search_api_material = 2131230908;

    public static /* non-final */ int abc_ic_voice_search_api_material = 2131230909;

    public static /* non-final */ int abc_item_background_holo_dark = 2131230910;

    public static /* non-final */ int abc_item_background_holo_light = 2131230911;

    public static /* non-final */ int abc_list_divider_material = 2131230912;

    public static /* non-final */ int abc_list_divider_mtrl_alpha = 2131230913;

    public static /* non-final */ int abc_list_focused_holo = 2131230914;

    public static /* non-final */ int abc_list_longpressed_holo = 2131230915;

    public static /* non-final */ int abc_list_pressed_holo_dark = 2131230916;

    public static /* non-final */ int abc_list_pressed_holo_light = 2131230917;

    public static /* non-final */ int abc_list_selector_background_transition_holo_dark = 2131230918;

    public static /* non-final */ int abc_list_selector_background_transition_holo_light = 2131230919;

    public static /* non-final */ int abc_list_selector_disabled_holo_dark = 2131230920;

    public static /* non-final */ int abc_list_selector_disabled_holo_light = 2131230921;

    public static /* non-final */ int abc_list_selector_holo_dark = 2131230922;

    public static /* non-final */ int abc_list_selector_holo_light = 2131230923;

    public static /* non-final */ int abc_menu_hardkey_panel_mtrl_mult = 2131230924;

    public static /* non-final */ int abc_popup_background_mtrl_mult = 2131230925;

    public static /* non-final */ int abc_ratingbar_indicator_material = 2131230926;

    public static /* non-final */ int abc_ratingbar_material = 2131230927;

    public static /* non-final */ int abc_ratingbar_small_material = 2131230928;

    public static /* non-final */ int abc_scrubber_control_off_mtrl_alpha = 2131230929;

    public static /* non-final */ int abc_scrubber_control_to_pressed_mtrl_000 = 2131230930;

    public static /* non-final */ int abc_scrubber_control_to_pressed_mtrl_005 = 2131230931;

    public static /* non-final */ int abc_scrubber_primary_mtrl_alpha = 2131230932;

    public static /* non-final */ int abc_scrubber_track_mtrl_alpha = 2131230933;

    public static /* non-final */ int abc_seekbar_thumb_material = 2131230934;

    public static /* non-final */ int abc_seekbar_tick_mark_material = 2131230935;

    public static /* non-final */ int abc_seekbar_track_material = 2131230936;

    public static /* non-final */ int abc_spinner_mtrl_am_alpha = 2131230937;

    public static /* non-final */ int abc_spinner_textfield_background_material = 2131230938;

    public static /* non-final */ int abc_star_black_48dp = 2131230939;

    public static /* non-final */ int abc_star_half_black_48dp = 2131230940;

    public static /* non-final */ int abc_switch_thumb_material = 2131230941;

    public static /* non-final */ int abc_switch_track_mtrl_alpha = 2131230942;

    public static /* non-final */ int abc_tab_indicator_material = 2131230943;

    public static /* non-final */ int abc_tab_indicator_mtrl_alpha = 2131230944;

    public static /* non-final */ int abc_text_cursor_material = 2131230945;

    public static /* non-final */ int abc_text_select_handle_left_mtrl = 2131230946;

    public static /* non-final */ int abc_text_select_handle_middle_mtrl = 2131230947;

    public static /* non-final */ int abc_text_select_handle_right_mtrl = 2131230948;

    public static /* non-final */ int abc_textfield_activated_mtrl_alpha = 2131230949;

    public static /* non-final */ int abc_textfield_default_mtrl_alpha = 2131230950;

    public static /* non-final */ int abc_textfield_search_activated_mtrl_alpha = 2131230951;

    public static /* non-final */ int abc_textfield_search_default_mtrl_alpha = 2131230952;

    public static /* non-final */ int abc_textfield_search_material = 2131230953;

    public static /* non-final */ int abc_vector_test = 2131230954;

    /**
     * Because none of these fields is a constant, a switch cannot use them as case labels, so code
     * choosing between, for example, the hide and show password drawables has to compare with if
     * or equals.
     */
    public static /* non-final */ int avd_hide_password = 2131230969;

    public static /* non-final */ int avd_show_password = 2131230970;

    public static /* non-final */ int bg_bottom_sheet_handle = 2131230985;

    public static /* non-final */ int btn_checkbox_checked_mtrl = 2131231002;

    public static /* non-final */ int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231003;

    public static /* non-final */ int btn_checkbox_unchecked_mtrl = 2131231004;

    public static /* non-final */ int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231005;

    public static /* non-final */ int btn_radio_off_mtrl = 2131231006;

    public static /* non-final */ int btn_radio_off_to_on_mtrl_animation = 2131231007;

    public static /* non-final */ int btn_radio_on_mtrl = 2131231008;

    public static /* non-final */ int btn_radio_on_to_off_mtrl_animation = 2131231009;

    public static /* non-final */ int custom_radio_button = 2131231198;

    public static /* non-final */ int design_fab_background = 2131231209;

    public static /* non-final */ int design_ic_visibility = 2131231210;

    public static /* non-final */ int design_ic_visibility_off = 2131231211;

    public static /* non-final */ int design_password_eye = 2131231212;

    public static /* non-final */ int design_snackbar_background = 2131231213;

    /**
     * Like every field here, this can be reassigned at run time. Code that copied the value into
     * its own field or a collection keeps the old number and will not see a later change.
     */
    public static /* non-final */ int ic_clock_black_24dp = 2131231469;

    public static /* non-final */ int ic_keyboard_black_24dp = 2131231525;

    public static /* non-final */ int ic_m3_chip_check = 2131231534;

    public static /* non-final */ int ic_m3_chip_checked_circle = 2131231535;

    public static /* non-final */ int ic_m3_chip_close = 2131231536;

    public static /* non-final */ int ic_mtrl_checked_circle = 2131231553;

    public static /* non-final */ int ic_mtrl_chip_checked_black = 2131231554;

    public static /* non-final */ int ic_mtrl_chip_checked_circle = 2131231555;

    public static /* non-final */ int ic_mtrl_chip_close_circle = 2131231556;

    public static /* non-final */ int m3_popupmenu_background_overlay = 2131231923;

    public static /* non-final */ int m3_radiobutton_ripple = 2131231924;

    public static /* non-final */ int m3_selection_control_ripple = 2131231925;

    public static /* non-final */ int m3_tabs_background = 2131231926;

    public static /* non-final */ int m3_tabs_line_indicator = 2131231927;

    public static /* non-final */ int m3_tabs_rounded_line_indicator = 2131231928;

    public static /* non-final */ int m3_tabs_transparent_background = 2131231929;

    public static /* non-final */ int material_cursor_drawable = 2131231930;

    public static /* non-final */ int material_ic_calendar_black_24dp = 2131231931;

    public static /* non-final */ int material_ic_clear_black_24dp = 2131231932;

    public static /* non-final */ int material_ic_edit_black_24dp = 2131231933;

    public static /* non-final */ int material_ic_keyboard_arrow_left_black_24dp = 2131231934;

    public static /* non-final */ int material_ic_keyboard_arrow_next_black_24dp = 2131231935;

    public static /* non-final */ int material_ic_keyboard_arrow_previous_black_24dp = 2131231936;

    public static /* non-final */ int material_ic_keyboard_arrow_right_black_24dp = 2131231937;

    public static /* non-final */ int material_ic_menu_arrow_down_black_24dp = 2131231938;

    public static /* non-final */ int material_ic_menu_arrow_up_black_24dp = 2131231939;

    public static /* non-final */ int mtrl_dialog_background = 2131231978;

    public static /* non-final */ int mtrl_dropdown_arrow = 2131231979;

    public static /* non-final */ int mtrl_ic_arrow_drop_down = 2131231980;

    public static /* non-final */ int mtrl_ic_arrow_drop_up = 2131231981;

    public static /* non-final */ int mtrl_ic_cancel = 2131231982;

    public static /* non-final */ int mtrl_ic_error = 2131231986;

    public static /* non-final */ int mtrl_navigation_bar_item_background = 2131231988;

    public static /* non-final */ int mtrl_popupmenu_background = 2131231989;

    public static /* non-final */ int mtrl_popupmenu_background_overlay = 2131231990;

    public static /* non-final */ int mtrl_tabs_default_indicator = 2131232003;

    public static /* non-final */ int navigation_empty_icon = 2131232006;

    public static /* non-final */ int notification_action_background = 2131232018;

    public static /* non-final */ int notification_bg = 2131232020;

    public static /* non-final */ int notification_bg_low = 2131232021;

    public static /* non-final */ int notification_bg_low_normal = 2131232022;

    public static /* non-final */ int notification_bg_low_pressed = 2131232023;

    public static /* non-final */ int notification_bg_normal = 2131232024;

    public static /* non-final */ int notification_bg_normal_pressed = 2131232025;

    public static /* non-final */ int notification_icon_background = 2131232026;

    public static /* non-final */ int notification_template_icon_bg = 2131232028;

    public static /* non-final */ int notification_template_icon_low_bg = 2131232029;

    public static /* non-final */ int notification_tile_bg = 2131232030;

    public static /* non-final */ int notify_panel_notification_icon_bg = 2131232031;

    /**
     * The payu_ fields below work the same way as the others: plain mutable ints that hold their
     * ascending values until something assigns a new one.
     */
    public static /* non-final */ int payu_bottom_sheet_rounded_corner = 2131232077;

    public static /* non-final */ int payu_cancel = 2131232082;

    public static /* non-final */ int payu_circle_selected = 2131232093;

    public static /* non-final */ int payu_circle_unselected = 2131232094;

    public static /* non-final */ int payu_otp_ic_lock = 2131232195;

    public static /* non-final */ int payu_otp_pay_u_logo = 2131232197;

    public static /* non-final */ int payu_rounded_corner = 2131232223;

    public static /* non-final */ int payu_rounded_corner_btn = 2131232225;

    public static /* non-final */ int payu_rounded_corner_light_blue_background = 2131232246;

    public static /* non-final */ int payu_rounded_corner_white_background = 2131232250;

    public static /* non-final */ int payu_selector_proceed_to_pay = 2131232268;

    /**
     * A checked and unchecked pair, with values one apart; each is still read by name, and nothing
     * in the class ties the two together.
     */
    public static /* non-final */ int radio_button_checked = 2131232326;

    public static /* non-final */ int radio_button_unchecked = 2131232327;

    public static /* non-final */ int test_level_drawable = 2131232389;

    public static /* non-final */ int tooltip_frame_dark = 2131232394;

    /**
     * Holds the largest value in the class, which keeps the ascending order that runs from the
     * first field to here.
     */
    public static /* non-final */ int tooltip_frame_light = 2131232395;

}
