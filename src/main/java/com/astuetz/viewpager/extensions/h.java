/*
 * Integer constants whose values, from the first field through abs__toast_frame, form one unbroken
 * run of 112 numbers starting at 2130837526 and rising by one per field, in the same order as the
 * names sort. The last field, background_tab, stands apart: its value lies 33 above the end of the
 * run, and it is assigned in a static initializer instead of inline. Each field is independent, so
 * editing one value changes no other.
 */
package com.astuetz.viewpager.extensions;

/**
 * Drawable resource IDs.
 */
public final class h {
    /**
     * The run starts here; each later field is one more than the one before, so
     * abs__ab_bottom_solid_light_holo, two fields on, holds 2130837528.
     */
    public static final int abs__ab_bottom_solid_dark_holo = 2130837526;
    public static final int abs__ab_bottom_solid_inverse_holo = 2130837527;
    public static final int abs__ab_bottom_solid_light_holo = 2130837528;
    public static final int abs__ab_bottom_transparent_dark_holo = 2130837529;
    public static final int abs__ab_bottom_transparent_light_holo = 2130837530;
    public static final int abs__ab_share_pack_holo_dark = 2130837531;
    public static final int abs__ab_share_pack_holo_light = 2130837532;
    /**
     * The three abs__ab_solid_ fields take 2130837533 to 2130837535, with _shadow after _light
     * because of name order.
     */
    public static final int abs__ab_solid_dark_holo = 2130837533;
    public static final int abs__ab_solid_light_holo = 2130837534;
    public static final int abs__ab_solid_shadow_holo = 2130837535;
    /**
     * The four abs__ab_stacked_ fields fill 2130837536 through 2130837539, dark before light in
     * each pair.
     */
    public static final int abs__ab_stacked_solid_dark_holo = 2130837536;
    public static final int abs__ab_stacked_solid_light_holo = 2130837537;
    public static final int abs__ab_stacked_transparent_dark_holo = 2130837538;
    public static final int abs__ab_stacked_transparent_light_holo = 2130837539;
    public static final int abs__ab_transparent_dark_holo = 2130837540;
    public static final int abs__ab_transparent_light_holo = 2130837541;
    /**
     * The switch from abs__ab_ names leaves no gap: the last of them is 2130837541 and this one is
     * 2130837542.
     */
    public static final int abs__activated_background_holo_dark = 2130837542;
    public static final int abs__activated_background_holo_light = 2130837543;
    /**
     * The six abs__btn_cab_done_ fields span 2130837544 to 2130837549.
     */
    public static final int abs__btn_cab_done_default_holo_dark = 2130837544;
    public static final int abs__btn_cab_done_default_holo_light = 2130837545;
    public static final int abs__btn_cab_done_focused_holo_dark = 2130837546;
    public static final int abs__btn_cab_done_focused_holo_light = 2130837547;
    public static final int abs__btn_cab_done_holo_dark = 2130837548;
    public static final int abs__btn_cab_done_holo_light = 2130837549;
    public static final int abs__btn_cab_done_pressed_holo_dark = 2130837550;
    public static final int abs__btn_cab_done_pressed_holo_light = 2130837551;
    /**
     * The four abs__cab_background_ fields take 2130837552 to 2130837555.
     */
    public static final int abs__cab_background_bottom_holo_dark = 2130837552;
    public static final int abs__cab_background_bottom_holo_light = 2130837553;
    public static final int abs__cab_background_top_holo_dark = 2130837554;
    public static final int abs__cab_background_top_holo_light = 2130837555;
    /**
     * The abs__ic_ fields run from 2130837556 here to 2130837579 at
     * abs__ic_voice_search_api_holo_light, twenty-four values.
     */
    public static final int abs__ic_ab_back_holo_dark = 2130837556;
    public static final int abs__ic_ab_back_holo_light = 2130837557;
    public static final int abs__ic_cab_done_holo_dark = 2130837558;
    public static final int abs__ic_cab_done_holo_light = 2130837559;
    /**
     * The six abs__ic_clear names sort before abs__ic_commit, so they take 2130837560 to
     * 2130837565.
     */
    public static final int abs__ic_clear = 2130837560;
    public static final int abs__ic_clear_disabled = 2130837561;
    public static final int abs__ic_clear_holo_light = 2130837562;
    public static final int abs__ic_clear_normal = 2130837563;
    public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837564;
    public static final int abs__ic_clear_search_api_holo_light = 2130837565;
    public static final int abs__ic_commit_search_api_holo_dark = 2130837566;
    public static final int abs__ic_commit_search_api_holo_light = 2130837567;
    public static final int abs__ic_go = 2130837568;
    public static final int abs__ic_go_search_api_holo_light = 2130837569;
    /**
     * The _holo_ pair comes before the _normal_holo_ pair because "holo" sorts before "normal".
     */
    public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837570;
    public static final int abs__ic_menu_moreoverflow_holo_light = 2130837571;
    public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837572;
    public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837573;
    public static final int abs__ic_menu_share_holo_dark = 2130837574;
    public static final int abs__ic_menu_share_holo_light = 2130837575;
    public static final int abs__ic_search = 2130837576;
    public static final int abs__ic_search_api_holo_light = 2130837577;
    public static final int abs__ic_voice_search = 2130837578;
    public static final int abs__ic_voice_search_api_holo_light = 2130837579;
    /**
     * The numbering continues straight on from the abs__ic_ run, at 2130837580.
     */
    public static final int abs__item_background_holo_dark = 2130837580;
    public static final int abs__item_background_holo_light = 2130837581;
    /**
     * The thirteen abs__list_ fields take 2130837582 through 2130837594.
     */
    public static final int abs__list_activated_holo = 2130837582;
    public static final int abs__list_divider_holo_dark = 2130837583;
    public static final int abs__list_divider_holo_light = 2130837584;
    public static final int abs__list_focused_holo = 2130837585;
    public static final int abs__list_longpressed_holo = 2130837586;
    public static final int abs__list_pressed_holo_dark = 2130837587;
    public static final int abs__list_pressed_holo_light = 2130837588;
    public static final int abs__list_selector_background_transition_holo_dark = 2130837589;
    public static final int abs__list_selector_background_transition_holo_light = 2130837590;
    public static final int abs__list_selector_disabled_holo_dark = 2130837591;
    public static final int abs__list_selector_disabled_holo_light = 2130837592;
    public static final int abs__list_selector_holo_dark = 2130837593;
    public static final int abs__list_selector_holo_light = 2130837594;
    public static final int abs__menu_dropdown_panel_holo_dark = 2130837595;
    public static final int abs__menu_dropdown_panel_holo_light = 2130837596;
    /**
     * The nine abs__progress_ fields take 2130837597 through 2130837605.
     */
    public static final int abs__progress_bg_holo_dark = 2130837597;
    public static final int abs__progress_bg_holo_light = 2130837598;
    public static final int abs__progress_horizontal_holo_dark = 2130837599;
    public static final int abs__progress_horizontal_holo_light = 2130837600;
    public static final int abs__progress_medium_holo = 2130837601;
    public static final int abs__progress_primary_holo_dark = 2130837602;
    public static final int abs__progress_primary_holo_light = 2130837603;
    public static final int abs__progress_secondary_holo_dark = 2130837604;
    public static final int abs__progress_secondary_holo_light = 2130837605;
    public static final int abs__search_dropdown_dark = 2130837606;
    public static final int abs__search_dropdown_light = 2130837607;
    /**
     * The twelve abs__spinner_ fields cover 2130837608 to 2130837619; the _48_ names lead because
     * digits sort before letters.
     */
    public static final int abs__spinner_48_inner_holo = 2130837608;
    public static final int abs__spinner_48_outer_holo = 2130837609;
    public static final int abs__spinner_ab_default_holo_dark = 2130837610;
    public static final int abs__spinner_ab_default_holo_light = 2130837611;
    public static final int abs__spinner_ab_disabled_holo_dark = 2130837612;
    public static final int abs__spinner_ab_disabled_holo_light = 2130837613;
    public static final int abs__spinner_ab_focused_holo_dark = 2130837614;
    public static final int abs__spinner_ab_focused_holo_light = 2130837615;
    public static final int abs__spinner_ab_holo_dark = 2130837616;
    public static final int abs__spinner_ab_holo_light = 2130837617;
    public static final int abs__spinner_ab_pressed_holo_dark = 2130837618;
    public static final int abs__spinner_ab_pressed_holo_light = 2130837619;
    /**
     * The five abs__tab_ fields take 2130837620 to 2130837624.
     */
    public static final int abs__tab_indicator_ab_holo = 2130837620;
    public static final int abs__tab_selected_focused_holo = 2130837621;
    public static final int abs__tab_selected_holo = 2130837622;
    public static final int abs__tab_selected_pressed_holo = 2130837623;
    public static final int abs__tab_unselected_pressed_holo = 2130837624;
    /**
     * The twelve abs__textfield_ fields end at 2130837636; the _search_ names come before
     * _searchview because the underscore sorts before "v".
     */
    public static final int abs__textfield_search_default_holo_dark = 2130837625;
    public static final int abs__textfield_search_default_holo_light = 2130837626;
    public static final int abs__textfield_search_right_default_holo_dark = 2130837627;
    public static final int abs__textfield_search_right_default_holo_light = 2130837628;
    public static final int abs__textfield_search_right_selected_holo_dark = 2130837629;
    public static final int abs__textfield_search_right_selected_holo_light = 2130837630;
    public static final int abs__textfield_search_selected_holo_dark = 2130837631;
    public static final int abs__textfield_search_selected_holo_light = 2130837632;
    public static final int abs__textfield_searchview_holo_dark = 2130837633;
    public static final int abs__textfield_searchview_holo_light = 2130837634;
    public static final int abs__textfield_searchview_right_holo_dark = 2130837635;
    public static final int abs__textfield_searchview_right_holo_light = 2130837636;
    /**
     * The run ends here at 2130837637, which is 2130837526 plus 111.
     */
    public static final int abs__toast_frame = 2130837637;
    /**
     * A blank final, so the compiler needs exactly one assignment in a static initializer; since
     * it is not a constant expression, other classes read it at run time after this class is
     * initialized instead of inlining it.
     */
    public static final int background_tab;

    static {
        // 2130837670 is 33 above the run's end, so the values 2130837638 through 2130837669 appear
        // nowhere in this class.
        background_tab = 2130837670;
    }
}
