package com.torsazo.offlinecachelibrary;

public final class R
{
	public static final class attr
	{
		public static final int ab_divider = 2130771973;

		public static final int abs_headerBackground = 2130772057;
		public static final int actionBarDivider = 2130771982;
		public static final int actionBarItemBackground = 2130771983;
		public static final int actionBarSize = 2130771981;
		public static final int actionBarSplitStyle = 2130771979;
		public static final int actionBarStyle = 2130771978;
		public static final int actionBarTabBarStyle = 2130771975;
		public static final int actionBarTabStyle = 2130771974;
		public static final int actionBarTabTextStyle = 2130771976;
		public static final int actionBarWidgetTheme = 2130771980;
		public static final int actionButtonStyle = 2130772026;
		public static final int actionDropDownStyle = 2130772025;
		public static final int actionMenuTextAppearance = 2130771984;
		public static final int actionMenuTextColor = 2130771985;
		public static final int actionModeBackground = 2130771988;
		public static final int actionModeCloseButtonStyle = 2130771987;
		public static final int actionModeCloseDrawable = 2130771990;
		public static final int actionModePopupWindowStyle = 2130771992;
		public static final int actionModeShareDrawable = 2130771991;
		public static final int actionModeSplitBackground = 2130771989;
		public static final int actionModeStyle = 2130771986;
		public static final int actionOverflowButtonStyle = 2130771977;
		public static final int actionSpinnerItemStyle = 2130772031;
		public static final int activatedBackgroundIndicator = 2130772039;
		public static final int activityChooserViewStyle = 2130772038;
		public static final int background = 2130771970;

		public static final int backgroundSplit = 2130771971;
		public static final int backgroundStacked = 2130772047;
		public static final int buttonStyleSmall = 2130771993;
		public static final int customNavigationLayout = 2130772048;
		public static final int displayOptions = 2130772042;
		public static final int dividerVertical = 2130772024;
		public static final int dropDownHintAppearance = 2130772040;
		public static final int dropDownListViewStyle = 2130772028;
		public static final int dropdownListPreferredItemHeight = 2130772030;
		public static final int expandActivityOverflowButtonDrawable = 2130772063;
		public static final int height = 2130771972;
		public static final int homeAsUpIndicator = 2130772027;
		public static final int homeLayout = 2130772049;
		public static final int horizontalDivider = 2130772055;
		public static final int icon = 2130772045;
		public static final int iconifiedByDefault = 2130772064;
		public static final int indeterminateProgressStyle = 2130772051;
		public static final int initialActivityCount = 2130772062;
		public static final int itemBackground = 2130772058;
		public static final int itemIconDisabledAlpha = 2130772060;
		public static final int itemPadding = 2130772053;
		public static final int itemTextAppearance = 2130772054;
		public static final int listPopupWindowStyle = 2130772037;
		public static final int listPreferredItemHeightSmall = 2130772018;
		public static final int listPreferredItemPaddingLeft = 2130772019;
		public static final int listPreferredItemPaddingRight = 2130772020;
		public static final int logo = 2130772046;
		public static final int navigationMode = 2130772041;
		public static final int popupMenuStyle = 2130772029;
		public static final int preserveIconSpacing = 2130772061;
		public static final int progressBarPadding = 2130772052;
		public static final int progressBarStyle = 2130772050;
		public static final int queryHint = 2130772065;
		public static final int searchAutoCompleteTextView = 2130772004;
		public static final int searchDropdownBackground = 2130772005;
		public static final int searchResultListItemHeight = 2130772015;
		public static final int searchViewCloseIcon = 2130772006;
		public static final int searchViewEditQuery = 2130772010;
		public static final int searchViewEditQueryBackground = 2130772011;
		public static final int searchViewGoIcon = 2130772007;
		public static final int searchViewSearchIcon = 2130772008;
		public static final int searchViewTextField = 2130772012;
		public static final int searchViewTextFieldRight = 2130772013;
		public static final int searchViewVoiceIcon = 2130772009;
		public static final int selectableItemBackground = 2130771994;
		public static final int spinnerDropDownItemStyle = 2130772003;
		public static final int spinnerItemStyle = 2130772002;
		public static final int subtitle = 2130772044;
		public static final int subtitleTextStyle = 2130771969;
		public static final int textAppearanceLargePopupMenu = 2130771996;
		public static final int textAppearanceListItemSmall = 2130772021;
		public static final int textAppearanceSearchResultSubtitle = 2130772017;
		public static final int textAppearanceSearchResultTitle = 2130772016;
		public static final int textAppearanceSmall = 2130771998;
		public static final int textAppearanceSmallPopupMenu = 2130771997;
		public static final int textColorPrimary = 2130771999;
		public static final int textColorPrimaryDisableOnly = 2130772000;
		public static final int textColorPrimaryInverse = 2130772001;
		public static final int textColorSearchUrl = 2130772014;
		public static final int title = 2130772043;
		public static final int titleTextStyle = 2130771968;
		public static final int verticalDivider = 2130772056;
		public static final int windowActionBar = 2130772033;
		public static final int windowActionBarOverlay = 2130772034;
		public static final int windowActionModeOverlay = 2130772035;
		public static final int windowAnimationStyle = 2130772059;
		public static final int windowContentOverlay = 2130771995;
		public static final int windowMinWidthMajor = 2130772022;
		public static final int windowMinWidthMinor = 2130772023;
		public static final int windowNoTitle = 2130772032;
		public static final int windowSplitActionBar = 2130772036;
	}

	public static final class bool
	{
		public static final int abs__action_bar_embed_tabs = 2131165184;

		public static final int abs__action_bar_expanded_action_views_exclusive = 2131165186;
		public static final int abs__config_actionMenuItemAllCaps = 2131165188;
		public static final int abs__config_allowActionMenuItemTextWithIcon = 2131165189;
		public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131165187;
		public static final int abs__split_action_bar_is_narrow = 2131165185;
	}

	public static final class color
	{
		public static final int abs__background_holo_dark = 2131230720;
		public static final int abs__background_holo_light = 2131230721;
		public static final int abs__bright_foreground_disabled_holo_dark = 2131230724;
		public static final int abs__bright_foreground_disabled_holo_light = 2131230725;
		public static final int abs__bright_foreground_holo_dark = 2131230722;
		public static final int abs__bright_foreground_holo_light = 2131230723;
		public static final int abs__primary_text_disable_only_holo_dark = 2131230805;
		public static final int abs__primary_text_disable_only_holo_light = 2131230806;
		public static final int abs__primary_text_holo_dark = 2131230807;
		public static final int abs__primary_text_holo_light = 2131230808;
		public static final int black = 2131230727;
		public static final int green = 2131230726;
		public static final int list_item_text = 2131230730;

		public static final int transparent = 2131230729;
		public static final int white = 2131230728;
	}

	public static final class dimen
	{
		public static final int abs__action_bar_default_height = 2131296257;
		public static final int abs__action_bar_icon_vertical_padding = 2131296258;
		public static final int abs__action_bar_subtitle_bottom_margin = 2131296262;
		public static final int abs__action_bar_subtitle_text_size = 2131296260;

		public static final int abs__action_bar_subtitle_top_margin = 2131296261;
		public static final int abs__action_bar_title_text_size = 2131296259;
		public static final int abs__action_button_min_width = 2131296263;
		public static final int abs__config_prefDialogWidth = 2131296256;
		public static final int abs__dialog_min_width_major = 2131296269;
		public static final int abs__dialog_min_width_minor = 2131296270;
		public static final int abs__dropdownitem_icon_width = 2131296266;
		public static final int abs__dropdownitem_text_padding_left = 2131296264;

		public static final int abs__dropdownitem_text_padding_right = 2131296265;
		public static final int abs__search_view_preferred_width = 2131296268;
		public static final int abs__search_view_text_min_width = 2131296267;
		public static final int activity_horizontal_margin = 2131296271;

		public static final int activity_vertical_margin = 2131296272;
	}

	public static final class drawable
	{
		public static final int abs__ab_bottom_solid_dark_holo = 2130837513;
		public static final int abs__ab_bottom_solid_inverse_holo = 2130837514;
		public static final int abs__ab_bottom_solid_light_holo = 2130837515;
		public static final int abs__ab_bottom_transparent_dark_holo = 2130837516;

		public static final int abs__ab_bottom_transparent_light_holo = 2130837517;
		public static final int abs__ab_share_pack_holo_dark = 2130837518;
		public static final int abs__ab_share_pack_holo_light = 2130837519;
		public static final int abs__ab_solid_dark_holo = 2130837520;

		public static final int abs__ab_solid_light_holo = 2130837521;
		public static final int abs__ab_solid_shadow_holo = 2130837522;

		public static final int abs__ab_stacked_solid_dark_holo = 2130837523;

		public static final int abs__ab_stacked_solid_light_holo = 2130837524;
		public static final int abs__ab_stacked_transparent_dark_holo = 2130837525;
		public static final int abs__ab_stacked_transparent_light_holo = 2130837526;
		public static final int abs__ab_transparent_dark_holo = 2130837527;
		public static final int abs__ab_transparent_light_holo = 2130837528;
		public static final int abs__activated_background_holo_dark = 2130837529;
		public static final int abs__activated_background_holo_light = 2130837530;
		public static final int abs__btn_cab_done_default_holo_dark = 2130837531;
		public static final int abs__btn_cab_done_default_holo_light = 2130837532;
		public static final int abs__btn_cab_done_focused_holo_dark = 2130837533;
		public static final int abs__btn_cab_done_focused_holo_light = 2130837534;
		public static final int abs__btn_cab_done_holo_dark = 2130837535;
		public static final int abs__btn_cab_done_holo_light = 2130837536;
		public static final int abs__btn_cab_done_pressed_holo_dark = 2130837537;
		public static final int abs__btn_cab_done_pressed_holo_light = 2130837538;
		public static final int abs__cab_background_bottom_holo_dark = 2130837539;
		public static final int abs__cab_background_bottom_holo_light = 2130837540;
		public static final int abs__cab_background_top_holo_dark = 2130837541;
		public static final int abs__cab_background_top_holo_light = 2130837542;
		public static final int abs__ic_ab_back_holo_dark = 2130837543;
		public static final int abs__ic_ab_back_holo_light = 2130837544;
		public static final int abs__ic_cab_done_holo_dark = 2130837545;
		public static final int abs__ic_cab_done_holo_light = 2130837546;
		public static final int abs__ic_clear = 2130837547;
		public static final int abs__ic_clear_disabled = 2130837548;
		public static final int abs__ic_clear_holo_light = 2130837549;
		public static final int abs__ic_clear_normal = 2130837550;
		public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837551;
		public static final int abs__ic_clear_search_api_holo_light = 2130837552;
		public static final int abs__ic_commit_search_api_holo_dark = 2130837553;
		public static final int abs__ic_commit_search_api_holo_light = 2130837554;
		public static final int abs__ic_go = 2130837555;
		public static final int abs__ic_go_search_api_holo_light = 2130837556;
		public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837557;
		public static final int abs__ic_menu_moreoverflow_holo_light = 2130837558;

		public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837559;
		public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837560;
		public static final int abs__ic_menu_share_holo_dark = 2130837561;
		public static final int abs__ic_menu_share_holo_light = 2130837562;
		public static final int abs__ic_search = 2130837563;

		public static final int abs__ic_search_api_holo_light = 2130837564;
		public static final int abs__ic_voice_search = 2130837565;
		public static final int abs__ic_voice_search_api_holo_light = 2130837566;
		public static final int abs__item_background_holo_dark = 2130837567;
		public static final int abs__item_background_holo_light = 2130837568;
		public static final int abs__list_activated_holo = 2130837569;
		public static final int abs__list_divider_holo_dark = 2130837570;
		public static final int abs__list_divider_holo_light = 2130837571;
		public static final int abs__list_focused_holo = 2130837572;
		public static final int abs__list_longpressed_holo = 2130837573;
		public static final int abs__list_pressed_holo_dark = 2130837574;
		public static final int abs__list_pressed_holo_light = 2130837575;
		public static final int abs__list_selector_background_transition_holo_dark = 2130837576;
		public static final int abs__list_selector_background_transition_holo_light = 2130837577;
		public static final int abs__list_selector_disabled_holo_dark = 2130837578;
		public static final int abs__list_selector_disabled_holo_light = 2130837579;
		public static final int abs__list_selector_holo_dark = 2130837580;
		public static final int abs__list_selector_holo_light = 2130837581;
		public static final int abs__menu_dropdown_panel_holo_dark = 2130837582;
		public static final int abs__menu_dropdown_panel_holo_light = 2130837583;
		public static final int abs__progress_bg_holo_dark = 2130837584;
		public static final int abs__progress_bg_holo_light = 2130837585;
		public static final int abs__progress_horizontal_holo_dark = 2130837586;
		public static final int abs__progress_horizontal_holo_light = 2130837587;
		public static final int abs__progress_medium_holo = 2130837588;
		public static final int abs__progress_primary_holo_dark = 2130837589;
		public static final int abs__progress_primary_holo_light = 2130837590;
		public static final int abs__progress_secondary_holo_dark = 2130837591;
		public static final int abs__progress_secondary_holo_light = 2130837592;
		public static final int abs__search_dropdown_dark = 2130837593;
		public static final int abs__search_dropdown_light = 2130837594;
		public static final int abs__spinner_48_inner_holo = 2130837595;
		public static final int abs__spinner_48_outer_holo = 2130837596;
		public static final int abs__spinner_ab_default_holo_dark = 2130837597;
		public static final int abs__spinner_ab_default_holo_light = 2130837598;
		public static final int abs__spinner_ab_disabled_holo_dark = 2130837599;
		public static final int abs__spinner_ab_disabled_holo_light = 2130837600;
		public static final int abs__spinner_ab_focused_holo_dark = 2130837601;
		public static final int abs__spinner_ab_focused_holo_light = 2130837602;
		public static final int abs__spinner_ab_holo_dark = 2130837603;
		public static final int abs__spinner_ab_holo_light = 2130837604;
		public static final int abs__spinner_ab_pressed_holo_dark = 2130837605;
		public static final int abs__spinner_ab_pressed_holo_light = 2130837606;
		public static final int abs__tab_indicator_ab_holo = 2130837607;
		public static final int abs__tab_selected_focused_holo = 2130837608;
		public static final int abs__tab_selected_holo = 2130837609;
		public static final int abs__tab_selected_pressed_holo = 2130837610;
		public static final int abs__tab_unselected_pressed_holo = 2130837611;
		public static final int abs__textfield_search_default_holo_dark = 2130837612;
		public static final int abs__textfield_search_default_holo_light = 2130837613;
		public static final int abs__textfield_search_right_default_holo_dark = 2130837614;
		public static final int abs__textfield_search_right_default_holo_light = 2130837615;
		public static final int abs__textfield_search_right_selected_holo_dark = 2130837616;
		public static final int abs__textfield_search_right_selected_holo_light = 2130837617;
		public static final int abs__textfield_search_selected_holo_dark = 2130837618;
		public static final int abs__textfield_search_selected_holo_light = 2130837619;
		public static final int abs__textfield_searchview_holo_dark = 2130837620;
		public static final int abs__textfield_searchview_holo_light = 2130837621;
		public static final int abs__textfield_searchview_right_holo_dark = 2130837622;
		public static final int abs__textfield_searchview_right_holo_light = 2130837623;
		public static final int abs__toast_frame = 2130837624;

		public static final int biz_pc_list_offline_selector = 2130837662;
		public static final int cache_center_bottom_menu_bg = 2130837667;
		public static final int cache_center_cached_item_down = 2130837668;
		public static final int cache_center_cached_item_up = 2130837669;
		public static final int cache_center_cached_subitem_list_select = 2130837670;
		public static final int cache_center_cached_subitem_list_unselect = 2130837671;
		public static final int cache_center_caching_select = 2130837672;
		public static final int cache_center_caching_unselect = 2130837673;
		public static final int cache_center_download = 2130837674;
		public static final int cache_list_item = 2130837683;
		public static final int cache_status_begin = 2130837684;
		public static final int cache_status_error = 2130837685;
		public static final int cache_status_ok = 2130837686;
		public static final int cache_status_stop = 2130837687;
		public static final int cache_status_wait = 2130837688;
		public static final int cache_tips = 2130837689;
		public static final int caching_progressbar_bg = 2130837691;
		public static final int ic_launcher = 2130837829;
		public static final int no_caching_tips = 2130837964;
		public static final int notification_icon = 2130837966;
		public static final int pd_bg = 2130837989;
		public static final int pd_pic_default = 2130837998;
	}

	public static final class id
	{
		public static final int abs__action_bar = 2131099706;

		public static final int abs__action_bar_container = 2131099705;
		public static final int abs__action_bar_subtitle = 2131099691;
		public static final int abs__action_bar_title = 2131099690;
		public static final int abs__action_context_bar = 2131099707;
		public static final int abs__action_menu_divider = 2131099660;
		public static final int abs__action_menu_presenter = 2131099661;
		public static final int abs__action_mode_bar = 2131099711;
		public static final int abs__action_mode_bar_stub = 2131099710;
		public static final int abs__action_mode_close_button = 2131099694;
		public static final int abs__activity_chooser_view_content = 2131099695;
		public static final int abs__checkbox = 2131099702;
		public static final int abs__content = 2131099708;
		public static final int abs__default_activity_button = 2131099698;
		public static final int abs__expand_activities_button = 2131099696;
		public static final int abs__home = 2131099658;
		public static final int abs__icon = 2131099700;
		public static final int abs__image = 2131099697;

		public static final int abs__imageButton = 2131099692;
		public static final int abs__list_item = 2131099699;
		public static final int abs__progress_circular = 2131099662;
		public static final int abs__progress_horizontal = 2131099663;
		public static final int abs__radio = 2131099703;
		public static final int abs__search_badge = 2131099714;
		public static final int abs__search_bar = 2131099713;
		public static final int abs__search_button = 2131099715;
		public static final int abs__search_close_btn = 2131099720;
		public static final int abs__search_edit_frame = 2131099716;
		public static final int abs__search_go_btn = 2131099722;
		public static final int abs__search_mag_icon = 2131099717;
		public static final int abs__search_plate = 2131099718;
		public static final int abs__search_src_text = 2131099719;
		public static final int abs__search_voice_btn = 2131099723;
		public static final int abs__shortcut = 2131099704;
		public static final int abs__split_action_bar = 2131099709;
		public static final int abs__submit_area = 2131099721;
		public static final int abs__textButton = 2131099693;
		public static final int abs__title = 2131099701;
		public static final int abs__up = 2131099659;
		public static final int action_settings = 2131100245;
		public static final int cache_center_caching_bg_layout = 2131100022;
		public static final int cache_center_caching_download_status_img = 2131099796;
		public static final int cache_center_caching_download_status_img1 = 2131100025;
		public static final int cache_center_caching_inner_layout1 = 2131100024;
		public static final int cache_center_caching_select_status_img = 2131099794;
		public static final int cache_center_caching_select_status_img1 = 2131100023;
		public static final int disableHome = 2131099657;

		public static final int edit_query = 2131099712;
		public static final int err_text = 2131099744;
		public static final int homeAsUp = 2131099654;
		public static final int imageView = 2131099768;
		public static final int listMode = 2131099650;
		public static final int name = 2131099773;
		public static final int normal = 2131099649;
		public static final int offline_cache_center_cached_tips_img = 2131100021;
		public static final int offline_listView = 2131100019;
		public static final int offline_no_content_tips = 2131100020;
		public static final int progress = 2131100027;
		public static final int progressBar = 2131099743;
		public static final int progress_txt = 2131100026;
		public static final int showCustom = 2131099656;
		public static final int showHome = 2131099653;
		public static final int showTitle = 2131099655;

		public static final int tabMode = 2131099651;
		public static final int textView = 2131099795;
		public static final int tips = 2131100018;

		public static final int tips_logo = 2131100017;
		public static final int useLogo = 2131099652;
		public static final int wrap_content = 2131099648;
	}

	public static final class integer
	{
		public static final int abs__max_action_buttons = 2131361792;
	}

	public static final class layout
	{
		public static final int abs__action_bar_home = 2130903041;
		public static final int abs__action_bar_tab = 2130903042;
		public static final int abs__action_bar_tab_bar_view = 2130903043;
		public static final int abs__action_bar_title_item = 2130903044;
		public static final int abs__action_menu_item_layout = 2130903045;
		public static final int abs__action_menu_layout = 2130903046;
		public static final int abs__action_mode_bar = 2130903047;
		public static final int abs__action_mode_close_item = 2130903048;
		public static final int abs__activity_chooser_view = 2130903049;
		public static final int abs__activity_chooser_view_list_item = 2130903050;
		public static final int abs__list_menu_item_checkbox = 2130903051;
		public static final int abs__list_menu_item_icon = 2130903052;
		public static final int abs__list_menu_item_radio = 2130903053;
		public static final int abs__popup_menu_item_layout = 2130903054;
		public static final int abs__screen_action_bar = 2130903055;
		public static final int abs__screen_action_bar_overlay = 2130903056;
		public static final int abs__screen_simple = 2130903057;
		public static final int abs__screen_simple_overlay_action_mode = 2130903058;
		public static final int abs__search_dropdown_item_icons_2line = 2130903059;
		public static final int abs__search_view = 2130903060;
		public static final int abs__simple_dropdown_hint = 2130903061;
		public static final int sherlock_spinner_dropdown_item = 2130903197;

		public static final int sherlock_spinner_item = 2130903198;

		public static final int cache_center_cached_grid_item = 2130903081;
		public static final int notification_cache_view = 2130903148;
		public static final int offline_caching_content = 2130903149;
		public static final int offline_caching_item = 2130903150;
	}

	public static final class menu
	{
		public static final int main = 2131623942;
	}

	public static final class raw
	{
		public static final int urlcrack = 2131034125;
	}

	public static final class string
	{
		public static final int abs__action_bar_home_description = 2131427328;

		public static final int abs__action_bar_up_description = 2131427329;
		public static final int abs__action_menu_overflow_description = 2131427330;
		public static final int abs__action_mode_done = 2131427331;
		public static final int abs__activity_chooser_view_see_all = 2131427332;
		public static final int abs__activitychooserview_choose_application = 2131427333;
		public static final int abs__searchview_description_clear = 2131427338;
		public static final int abs__searchview_description_query = 2131427337;

		public static final int abs__searchview_description_search = 2131427336;
		public static final int abs__searchview_description_submit = 2131427339;

		public static final int abs__searchview_description_voice = 2131427340;

		public static final int abs__shareactionprovider_share_with = 2131427334;

		public static final int abs__shareactionprovider_share_with_application = 2131427335;

		public static final int action_settings = 2131427342;
		public static final int app_name = 2131427341;
		public static final int hello_world = 2131427343;

		public static final int cache_notification_tips = 2131427344;
		public static final int no_item_selected = 2131427345;
	}

	public static final class style
	{
		public static final int AppBaseTheme = 2131492953;
		public static final int AppTheme = 2131492954;
		public static final int NotificationText = 2131492956;

		public static final int Sherlock___TextAppearance_Small = 2131492934;

		public static final int Sherlock___Theme = 2131492945;
		public static final int Sherlock___Theme_DarkActionBar = 2131492947;

		public static final int Sherlock___Theme_Light = 2131492946;

		public static final int Sherlock___Widget_ActionBar = 2131492865;

		public static final int Sherlock___Widget_ActionMode = 2131492886;
		public static final int Sherlock___Widget_ActivityChooserView = 2131492894;

		public static final int Sherlock___Widget_Holo_DropDownItem = 2131492905;
		public static final int Sherlock___Widget_Holo_ListView = 2131492902;

		public static final int Sherlock___Widget_Holo_Spinner = 2131492899;

		public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131492915;
		public static final int TextAppearance_Sherlock = 2131492938;

		public static final int TextAppearance_Sherlock_Light_SearchResult = 2131492942;
		public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 2131492944;
		public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 2131492943;
		public static final int TextAppearance_Sherlock_Light_Small = 2131492936;
		public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131492929;
		public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131492931;
		public static final int TextAppearance_Sherlock_SearchResult = 2131492939;

		public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 2131492941;
		public static final int TextAppearance_Sherlock_SearchResult_Title = 2131492940;
		public static final int TextAppearance_Sherlock_Small = 2131492935;

		public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131492918;

		public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131492921;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131492922;

		public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131492919;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131492920;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131492925;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131492926;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131492923;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131492924;

		public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131492937;
		public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131492933;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131492927;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131492928;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131492930;

		public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131492932;
		public static final int Theme_Sherlock = 2131492948;
		public static final int Theme_Sherlock_Light = 2131492949;

		public static final int Theme_Sherlock_Light_DarkActionBar = 2131492950;
		public static final int Theme_Sherlock_Light_NoActionBar = 2131492952;
		public static final int Theme_Sherlock_NoActionBar = 2131492951;
		public static final int Widget = 2131492864;
		public static final int Widget_Sherlock_ActionBar = 2131492866;
		public static final int Widget_Sherlock_ActionBar_Solid = 2131492867;
		public static final int Widget_Sherlock_ActionBar_TabBar = 2131492874;

		public static final int Widget_Sherlock_ActionBar_TabText = 2131492877;
		public static final int Widget_Sherlock_ActionBar_TabView = 2131492871;
		public static final int Widget_Sherlock_ActionButton = 2131492880;
		public static final int Widget_Sherlock_ActionButton_CloseMode = 2131492882;
		public static final int Widget_Sherlock_ActionButton_Overflow = 2131492884;
		public static final int Widget_Sherlock_ActionMode = 2131492887;
		public static final int Widget_Sherlock_ActivityChooserView = 2131492895;
		public static final int Widget_Sherlock_Button_Small = 2131492897;

		public static final int Widget_Sherlock_DropDownItem_Spinner = 2131492906;
		public static final int Widget_Sherlock_Light_ActionBar = 2131492868;
		public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131492869;
		public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131492870;

		public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131492875;
		public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131492876;

		public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131492878;
		public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131492879;
		public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131492872;

		public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131492873;

		public static final int Widget_Sherlock_Light_ActionButton = 2131492881;
		public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131492883;
		public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131492885;
		public static final int Widget_Sherlock_Light_ActionMode = 2131492888;
		public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131492889;
		public static final int Widget_Sherlock_Light_ActivityChooserView = 2131492896;
		public static final int Widget_Sherlock_Light_Button_Small = 2131492898;
		public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131492907;
		public static final int Widget_Sherlock_Light_ListPopupWindow = 2131492891;
		public static final int Widget_Sherlock_Light_ListView_DropDown = 2131492904;
		public static final int Widget_Sherlock_Light_PopupMenu = 2131492893;
		public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131492909;
		public static final int Widget_Sherlock_Light_ProgressBar = 2131492911;

		public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131492913;
		public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131492917;
		public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131492901;
		public static final int Widget_Sherlock_ListPopupWindow = 2131492890;
		public static final int Widget_Sherlock_ListView_DropDown = 2131492903;
		public static final int Widget_Sherlock_PopupMenu = 2131492892;
		public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131492908;
		public static final int Widget_Sherlock_ProgressBar = 2131492910;
		public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131492912;
		public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131492916;
		public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131492900;
		public static final int Widget_Sherlock_TextView_SpinnerItem = 2131492914;
		public static final int progressBarHorizontal_color = 2131492955;
	}

	public static final class styleable
	{
		public static final int SherlockActionBar_ab_divider = 5;

		public static final int SherlockActionBar_background = 2;
		public static final int SherlockActionBar_backgroundSplit = 3;
		public static final int SherlockActionBar_backgroundStacked = 12;
		public static final int SherlockActionBar_customNavigationLayout = 13;
		public static final int SherlockActionBar_displayOptions = 7;
		public static final int SherlockActionBar_height = 4;
		public static final int SherlockActionBar_homeLayout = 14;
		public static final int SherlockActionBar_icon = 10;
		public static final int SherlockActionBar_indeterminateProgressStyle = 16;
		public static final int SherlockActionBar_itemPadding = 18;
		public static final int SherlockActionBar_logo = 11;
		public static final int SherlockActionBar_navigationMode = 6;
		public static final int SherlockActionBar_progressBarPadding = 17;
		public static final int SherlockActionBar_progressBarStyle = 15;
		public static final int SherlockActionBar_subtitle = 9;
		public static final int SherlockActionBar_subtitleTextStyle = 1;
		public static final int SherlockActionBar_title = 8;
		public static final int SherlockActionBar_titleTextStyle = 0;
		public static final int SherlockActionMenuItemView_android_minWidth = 0;
		public static final int SherlockActionMode_background = 2;
		public static final int SherlockActionMode_backgroundSplit = 3;
		public static final int SherlockActionMode_height = 4;
		public static final int SherlockActionMode_subtitleTextStyle = 1;
		public static final int SherlockActionMode_titleTextStyle = 0;
		public static final int SherlockActivityChooserView_android_background = 0;
		public static final int SherlockActivityChooserView_expandActivityOverflowButtonDrawable = 2;

		public static final int SherlockActivityChooserView_initialActivityCount = 1;
		public static final int SherlockMenuGroup_android_checkableBehavior = 5;
		public static final int SherlockMenuGroup_android_enabled = 0;
		public static final int SherlockMenuGroup_android_id = 1;
		public static final int SherlockMenuGroup_android_menuCategory = 3;
		public static final int SherlockMenuGroup_android_orderInCategory = 4;
		public static final int SherlockMenuGroup_android_visible = 2;
		public static final int SherlockMenuItem_android_actionLayout = 14;
		public static final int SherlockMenuItem_android_actionProviderClass = 16;
		public static final int SherlockMenuItem_android_actionViewClass = 15;
		public static final int SherlockMenuItem_android_alphabeticShortcut = 9;
		public static final int SherlockMenuItem_android_checkable = 11;
		public static final int SherlockMenuItem_android_checked = 3;
		public static final int SherlockMenuItem_android_enabled = 1;
		public static final int SherlockMenuItem_android_icon = 0;
		public static final int SherlockMenuItem_android_id = 2;
		public static final int SherlockMenuItem_android_menuCategory = 5;
		public static final int SherlockMenuItem_android_numericShortcut = 10;
		public static final int SherlockMenuItem_android_onClick = 12;
		public static final int SherlockMenuItem_android_orderInCategory = 6;
		public static final int SherlockMenuItem_android_showAsAction = 13;
		public static final int SherlockMenuItem_android_title = 7;
		public static final int SherlockMenuItem_android_titleCondensed = 8;
		public static final int SherlockMenuItem_android_visible = 4;
		public static final int SherlockMenuView_abs_headerBackground = 3;

		public static final int SherlockMenuView_horizontalDivider = 1;
		public static final int SherlockMenuView_itemBackground = 4;
		public static final int SherlockMenuView_itemIconDisabledAlpha = 6;
		public static final int SherlockMenuView_itemTextAppearance = 0;
		public static final int SherlockMenuView_preserveIconSpacing = 7;
		public static final int SherlockMenuView_verticalDivider = 2;
		public static final int SherlockMenuView_windowAnimationStyle = 5;
		public static final int SherlockSearchView_android_imeOptions = 2;

		public static final int SherlockSearchView_android_inputType = 1;

		public static final int SherlockSearchView_android_maxWidth = 0;

		public static final int SherlockSearchView_iconifiedByDefault = 3;
		public static final int SherlockSearchView_queryHint = 4;

		public static final int SherlockSpinner_android_dropDownHorizontalOffset = 5;

		public static final int SherlockSpinner_android_dropDownSelector = 1;

		public static final int SherlockSpinner_android_dropDownVerticalOffset = 6;

		public static final int SherlockSpinner_android_dropDownWidth = 4;

		public static final int SherlockSpinner_android_gravity = 0;
		public static final int SherlockSpinner_android_popupBackground = 2;
		public static final int SherlockSpinner_android_popupPromptView = 7;
		public static final int SherlockSpinner_android_prompt = 3;
		public static final int SherlockTheme_actionBarDivider = 8;
		public static final int SherlockTheme_actionBarItemBackground = 9;
		public static final int SherlockTheme_actionBarSize = 7;
		public static final int SherlockTheme_actionBarSplitStyle = 5;
		public static final int SherlockTheme_actionBarStyle = 4;
		public static final int SherlockTheme_actionBarTabBarStyle = 1;
		public static final int SherlockTheme_actionBarTabStyle = 0;
		public static final int SherlockTheme_actionBarTabTextStyle = 2;
		public static final int SherlockTheme_actionBarWidgetTheme = 6;
		public static final int SherlockTheme_actionButtonStyle = 52;
		public static final int SherlockTheme_actionDropDownStyle = 51;
		public static final int SherlockTheme_actionMenuTextAppearance = 10;
		public static final int SherlockTheme_actionMenuTextColor = 11;
		public static final int SherlockTheme_actionModeBackground = 14;
		public static final int SherlockTheme_actionModeCloseButtonStyle = 13;
		public static final int SherlockTheme_actionModeCloseDrawable = 16;
		public static final int SherlockTheme_actionModePopupWindowStyle = 18;
		public static final int SherlockTheme_actionModeShareDrawable = 17;
		public static final int SherlockTheme_actionModeSplitBackground = 15;
		public static final int SherlockTheme_actionModeStyle = 12;
		public static final int SherlockTheme_actionOverflowButtonStyle = 3;
		public static final int SherlockTheme_actionSpinnerItemStyle = 57;
		public static final int SherlockTheme_activatedBackgroundIndicator = 65;
		public static final int SherlockTheme_activityChooserViewStyle = 64;
		public static final int SherlockTheme_buttonStyleSmall = 19;
		public static final int SherlockTheme_dividerVertical = 50;
		public static final int SherlockTheme_dropDownHintAppearance = 66;
		public static final int SherlockTheme_dropDownListViewStyle = 54;
		public static final int SherlockTheme_dropdownListPreferredItemHeight = 56;

		public static final int SherlockTheme_homeAsUpIndicator = 53;
		public static final int SherlockTheme_listPopupWindowStyle = 63;
		public static final int SherlockTheme_listPreferredItemHeightSmall = 44;
		public static final int SherlockTheme_listPreferredItemPaddingLeft = 45;
		public static final int SherlockTheme_listPreferredItemPaddingRight = 46;
		public static final int SherlockTheme_popupMenuStyle = 55;
		public static final int SherlockTheme_searchAutoCompleteTextView = 30;
		public static final int SherlockTheme_searchDropdownBackground = 31;
		public static final int SherlockTheme_searchResultListItemHeight = 41;
		public static final int SherlockTheme_searchViewCloseIcon = 32;
		public static final int SherlockTheme_searchViewEditQuery = 36;
		public static final int SherlockTheme_searchViewEditQueryBackground = 37;
		public static final int SherlockTheme_searchViewGoIcon = 33;

		public static final int SherlockTheme_searchViewSearchIcon = 34;
		public static final int SherlockTheme_searchViewTextField = 38;
		public static final int SherlockTheme_searchViewTextFieldRight = 39;
		public static final int SherlockTheme_searchViewVoiceIcon = 35;
		public static final int SherlockTheme_selectableItemBackground = 20;
		public static final int SherlockTheme_spinnerDropDownItemStyle = 29;
		public static final int SherlockTheme_spinnerItemStyle = 28;
		public static final int SherlockTheme_textAppearanceLargePopupMenu = 22;
		public static final int SherlockTheme_textAppearanceListItemSmall = 47;
		public static final int SherlockTheme_textAppearanceSearchResultSubtitle = 43;
		public static final int SherlockTheme_textAppearanceSearchResultTitle = 42;
		public static final int SherlockTheme_textAppearanceSmall = 24;
		public static final int SherlockTheme_textAppearanceSmallPopupMenu = 23;
		public static final int SherlockTheme_textColorPrimary = 25;
		public static final int SherlockTheme_textColorPrimaryDisableOnly = 26;
		public static final int SherlockTheme_textColorPrimaryInverse = 27;
		public static final int SherlockTheme_textColorSearchUrl = 40;
		public static final int SherlockTheme_windowActionBar = 59;
		public static final int SherlockTheme_windowActionBarOverlay = 60;
		public static final int SherlockTheme_windowActionModeOverlay = 61;
		public static final int SherlockTheme_windowContentOverlay = 21;
		public static final int SherlockTheme_windowMinWidthMajor = 48;
		public static final int SherlockTheme_windowMinWidthMinor = 49;
		public static final int SherlockTheme_windowNoTitle = 58;
		public static final int SherlockTheme_windowSplitActionBar = 62;
		public static final int SherlockView_android_focusable = 0;
		public static final int[] SherlockActionBar =
				{ 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130772041, 2130772042,
						2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
						2130772051, 2130772052, 2130772053 };
		public static final int[] SherlockActionMenuItemView = { 16843071 };
		public static final int[] SherlockActionMode = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };

		public static final int[] SherlockActivityChooserView = { 16842964, 2130772062, 2130772063 };
		public static final int[] SherlockMenuGroup =
				{ 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
		public static final int[] SherlockMenuItem = { 16842754, 16842766, 16842960, 16843014, 16843156,
				16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
				16843481, 16843515, 16843516, 16843657 };
		public static final int[] SherlockMenuView = { 2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
				2130772059, 2130772060, 2130772061 };

		public static final int[] SherlockSearchView = { 16843039, 16843296, 16843364, 2130772064, 2130772065 };
		public static final int[] SherlockSpinner = { 16842927, 16843125, 16843126, 16843131, 16843362,
				16843436, 16843437, 16843759 };
		public static final int[] SherlockTheme = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
				2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
				2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
				2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
				2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
				2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
				2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
				2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040 };
		public static final int[] SherlockView = { 16842970 };
	}
}
