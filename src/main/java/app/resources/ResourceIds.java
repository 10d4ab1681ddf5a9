package app.resources;

/**
 * There is a corresponding android resource. <br>
 * This class in between contains constants that hold the resource ids of the resources.
 **/
public final class ResourceIds {
	
	// // // VARIABLES // // //
	
	// UPPERCASE RESOURCES
	public static final int resourceUpperA = 2131231710;
	/**
	 * Each value is an Android resource id in the form 0xPPTTEEEE, which packs the package, type
	 * and entry. For example, 2131231712 is 0x7F0803E0: package 0x7F, type 0x08, entry 0x03E0.
	 * Every constant in this class starts with 0x7F08, so all of them are entries of one resource
	 * type.
	 */
	public static final int resourceUpperB = 2131231712;
	public static final int resourceUpperC = 2131231714;
	public static final int resourceUpperD = 2131231718;
	public static final int resourceUpperE = 2131231730;
	public static final int resourceUpperF = 2131231733;
	public static final int resourceUpperG = 2131231755;
	public static final int resourceUpperH = 2131231760;
	public static final int resourceUpperI = 2131231762;
	public static final int resourceUpperJ = 2131231767;
	public static final int resourceUpperK = 2131231769;
	public static final int resourceUpperL = 2131231770;
	public static final int resourceUpperM = 2131231774;
	public static final int resourceUpperN = 2131231780;
	public static final int resourceUpperO = 2131231783;
	public static final int resourceUpperP = 2131231784;
	public static final int resourceUpperQ = 2131231786;
	public static final int resourceUpperR = 2131231790;
	public static final int resourceUpperS = 2131231792;
	public static final int resourceUpperT = 2131231795;
	public static final int resourceUpperU = 2131231796;
	public static final int resourceUpperV = 2131231797;
	public static final int resourceUpperW = 2131231805;
	public static final int resourceUpperX = 2131231807;
	public static final int resourceUpperY = 2131231811;
	/**
	 * Within each group the values rise strictly from A to Z. No two constants in the class share
	 * a value. Any switch over these ids depends on that, because duplicate case labels do not
	 * compile.
	 */
	public static final int resourceUpperZ = 2131231814;
	
	// UPPERCASE RESOURCES, SET 0
	public static final int resourceUpperA0 = 2131231897;
	/**
	 * The groups do not rise in file order. Their ranges are ascending and do not overlap in this
	 * order: lowercase, uppercase, lowercase set 0, uppercase set 0, lowercase set 1, uppercase
	 * set 1.
	 */
	public static final int resourceUpperB0 = 2131231902;
	public static final int resourceUpperC0 = 2131231908;
	public static final int resourceUpperD0 = 2131231910;
	public static final int resourceUpperE0 = 2131231922;
	public static final int resourceUpperF0 = 2131231924;
	public static final int resourceUpperG0 = 2131231932;
	public static final int resourceUpperH0 = 2131231940;
	public static final int resourceUpperI0 = 2131231949;
	public static final int resourceUpperJ0 = 2131231966;
	public static final int resourceUpperK0 = 2131231968;
	public static final int resourceUpperL0 = 2131231969;
	public static final int resourceUpperM0 = 2131231973;
	public static final int resourceUpperN0 = 2131231974;
	public static final int resourceUpperO0 = 2131231979;
	public static final int resourceUpperP0 = 2131231980;
	public static final int resourceUpperQ0 = 2131231982;
	public static final int resourceUpperR0 = 2131231985;
	public static final int resourceUpperS0 = 2131232005;
	public static final int resourceUpperT0 = 2131232006;
	public static final int resourceUpperU0 = 2131232011;
	public static final int resourceUpperV0 = 2131232014;
	public static final int resourceUpperW0 = 2131232015;
	public static final int resourceUpperX0 = 2131232017;
	public static final int resourceUpperY0 = 2131232018;
	public static final int resourceUpperZ0 = 2131232020;
	
	// UPPERCASE RESOURCES, SET 1
	public static final int resourceUpperA1 = 2131232079;
	public static final int resourceUpperB1 = 2131232096;
	public static final int resourceUpperC1 = 2131232098;
	public static final int resourceUpperD1 = 2131232117;
	public static final int resourceUpperE1 = 2131232120;
	public static final int resourceUpperF1 = 2131232129;
	public static final int resourceUpperG1 = 2131232133;
	public static final int resourceUpperH1 = 2131232139;
	public static final int resourceUpperI1 = 2131232143;
	public static final int resourceUpperJ1 = 2131232159;
	public static final int resourceUpperK1 = 2131232171;
	public static final int resourceUpperL1 = 2131232286;
	public static final int resourceUpperM1 = 2131232287;
	public static final int resourceUpperN1 = 2131232320;
	public static final int resourceUpperO1 = 2131232407;
	public static final int resourceUpperP1 = 2131232444;
	public static final int resourceUpperQ1 = 2131232453;
	/**
	 * Uppercase set 1 stops at R, so there are no constants for S1 to Z1.
	 */
	public static final int resourceUpperR1 = 2131232576;
	
	// LOWERCASE RESOURCES
	public static final int resourceLowerA = 2131230867;
	/**
	 * These are compile-time constants, so Java copies the numbers into every class that reads
	 * them. If the values change, every class that uses them must be recompiled too. Otherwise
	 * those classes keep the old numbers.
	 */
	public static final int resourceLowerB = 2131230924;
	public static final int resourceLowerC = 2131231236;
	public static final int resourceLowerD = 2131231237;
	public static final int resourceLowerE = 2131231359;
	public static final int resourceLowerF = 2131231362;
	public static final int resourceLowerG = 2131231379;
	public static final int resourceLowerH = 2131231381;
	public static final int resourceLowerI = 2131231408;
	public static final int resourceLowerJ = 2131231646;
	public static final int resourceLowerK = 2131231647;
	public static final int resourceLowerL = 2131231661;
	public static final int resourceLowerM = 2131231665;
	public static final int resourceLowerN = 2131231672;
	public static final int resourceLowerO = 2131231673;
	public static final int resourceLowerP = 2131231674;
	public static final int resourceLowerQ = 2131231675;
	public static final int resourceLowerR = 2131231676;
	public static final int resourceLowerS = 2131231677;
	public static final int resourceLowerT = 2131231678;
	public static final int resourceLowerU = 2131231679;
	public static final int resourceLowerV = 2131231680;
	public static final int resourceLowerW = 2131231681;
	public static final int resourceLowerX = 2131231701;
	public static final int resourceLowerY = 2131231702;
	public static final int resourceLowerZ = 2131231705;
	
	// LOWERCASE RESOURCES, SET 0
	public static final int resourceLowerA0 = 2131231815;
	/**
	 * The numbers must equal the ids the build assigns to the resources. When resources are added,
	 * removed or renamed, those ids can shift. The constants here must then be updated to match,
	 * or lookups resolve to a different resource or fail.
	 */
	public static final int resourceLowerB0 = 2131231816;
	public static final int resourceLowerC0 = 2131231818;
	public static final int resourceLowerD0 = 2131231820;
	public static final int resourceLowerE0 = 2131231821;
	public static final int resourceLowerF0 = 2131231822;
	public static final int resourceLowerG0 = 2131231834;
	public static final int resourceLowerH0 = 2131231835;
	public static final int resourceLowerI0 = 2131231841;
	public static final int resourceLowerJ0 = 2131231851;
	public static final int resourceLowerK0 = 2131231853;
	public static final int resourceLowerL0 = 2131231857;
	public static final int resourceLowerM0 = 2131231867;
	public static final int resourceLowerN0 = 2131231872;
	public static final int resourceLowerO0 = 2131231873;
	public static final int resourceLowerP0 = 2131231877;
	public static final int resourceLowerQ0 = 2131231878;
	public static final int resourceLowerR0 = 2131231879;
	public static final int resourceLowerS0 = 2131231880;
	public static final int resourceLowerT0 = 2131231881;
	public static final int resourceLowerU0 = 2131231882;
	public static final int resourceLowerV0 = 2131231883;
	public static final int resourceLowerW0 = 2131231884;
	public static final int resourceLowerX0 = 2131231886;
	public static final int resourceLowerY0 = 2131231890;
	public static final int resourceLowerZ0 = 2131231892;
	
	// LOWERCASE RESOURCES, SET 1
	public static final int resourceLowerA1 = 2131232021;
	public static final int resourceLowerB1 = 2131232022;
	public static final int resourceLowerC1 = 2131232023;
	public static final int resourceLowerD1 = 2131232041;
	public static final int resourceLowerE1 = 2131232042;
	public static final int resourceLowerF1 = 2131232048;
	public static final int resourceLowerG1 = 2131232051;
	public static final int resourceLowerH1 = 2131232053;
	public static final int resourceLowerI1 = 2131232057;
	public static final int resourceLowerJ1 = 2131232058;
	public static final int resourceLowerK1 = 2131232059;
	public static final int resourceLowerL1 = 2131232060;
	public static final int resourceLowerM1 = 2131232061;
	public static final int resourceLowerN1 = 2131232062;
	public static final int resourceLowerO1 = 2131232063;
	public static final int resourceLowerP1 = 2131232064;
	public static final int resourceLowerQ1 = 2131232065;
	public static final int resourceLowerR1 = 2131232066;
	public static final int resourceLowerS1 = 2131232067;
	public static final int resourceLowerT1 = 2131232068;
	public static final int resourceLowerU1 = 2131232069;
	public static final int resourceLowerV1 = 2131232070;
	public static final int resourceLowerW1 = 2131232072;
	public static final int resourceLowerX1 = 2131232073;
	public static final int resourceLowerY1 = 2131232074;
	public static final int resourceLowerZ1 = 2131232075;
	

	// Named drawables (and one layout) that the code reads from this class; aapt makes their values.
	public static final int addTextIcon = R.drawable.add_text_icon;
	public static final int backArrow = R.drawable.back_arrow;
	public static final int backIcon = R.drawable.back_icon;
	public static final int bannerImageFirst = R.drawable.banner_image_first;
	public static final int bannerImageSecond = R.drawable.banner_image_second;
	public static final int blindAnimationLabel = R.drawable.blind_animation_label;
	public static final int checkIcon = R.drawable.check_icon;
	public static final int colorIcon = R.drawable.color_icon;
	public static final int content_type_image = R.drawable.content_type_image;
	public static final int content_type_layout = R.layout.content_type_layout;
	public static final int deleteIcon = R.drawable.delete_icon;
	public static final int downloadIcon = R.drawable.download_icon;
	public static final int emptyCheckIcon = R.drawable.empty_check_icon;
	public static final int homeAsUpIcon = R.drawable.home_as_up_icon;
	public static final int icBack = R.drawable.ic_back;
	public static final int ic_add = R.drawable.ic_add;
	public static final int ic_apply = R.drawable.ic_apply;
	public static final int ic_back = R.drawable.ic_back;
	public static final int ic_brush = R.drawable.ic_brush;
	public static final int ic_camera = R.drawable.ic_camera;
	public static final int ic_clone = R.drawable.ic_clone;
	public static final int ic_color = R.drawable.ic_color;
	public static final int ic_color_picker = R.drawable.ic_color_picker;
	public static final int ic_cross = R.drawable.ic_cross;
	public static final int ic_delete = R.drawable.ic_delete;
	public static final int ic_download = R.drawable.ic_download;
	public static final int ic_eraser = R.drawable.ic_eraser;
	public static final int ic_export = R.drawable.ic_export;
	public static final int ic_favorite = R.drawable.ic_favorite;
	public static final int ic_filter = R.drawable.ic_filter;
	public static final int ic_flip_horizontal = R.drawable.ic_flip_horizontal;
	public static final int ic_flip_vertical = R.drawable.ic_flip_vertical;
	public static final int ic_font = R.drawable.ic_font;
	public static final int ic_frame = R.drawable.ic_frame;
	public static final int ic_grid = R.drawable.ic_grid;
	public static final int ic_keyboard = R.drawable.ic_keyboard;
	public static final int ic_lasso = R.drawable.ic_lasso;
	public static final int ic_left_offset = R.drawable.ic_left_offset;
	public static final int ic_line = R.drawable.ic_line;
	public static final int ic_lock = R.drawable.ic_lock;
	public static final int ic_mask = R.drawable.ic_mask;
	public static final int ic_menu = R.drawable.ic_menu;
	public static final int ic_mirror = R.drawable.ic_mirror;
	public static final int ic_open_file = R.drawable.ic_open_file;
	public static final int ic_option = R.drawable.ic_option;
	public static final int ic_red_eye = R.drawable.ic_red_eye;
	public static final int ic_redo = R.drawable.ic_redo;
	public static final int ic_reset = R.drawable.ic_reset;
	public static final int ic_rotate_left = R.drawable.ic_rotate_left;
	public static final int ic_rotate_right = R.drawable.ic_rotate_right;
	public static final int ic_save = R.drawable.ic_save;
	public static final int ic_settings = R.drawable.ic_settings;
	public static final int ic_shape = R.drawable.ic_shape;
	public static final int ic_share = R.drawable.ic_share;
	public static final int ic_size = R.drawable.ic_size;
	public static final int ic_sticker = R.drawable.ic_sticker;
	public static final int ic_text = R.drawable.ic_text;
	public static final int ic_text_register = R.drawable.ic_text_register;
	public static final int ic_text_size = R.drawable.ic_text_size;
	public static final int ic_transform = R.drawable.ic_transform;
	public static final int ic_undo = R.drawable.ic_undo;
	public static final int ic_vertical_align = R.drawable.ic_vertical_align;
	public static final int ic_vertical_text = R.drawable.ic_vertical_text;
	public static final int ic_zoom_in = R.drawable.ic_zoom_in;
	public static final int ic_zoom_out = R.drawable.ic_zoom_out;
	public static final int iconDefault = R.drawable.icon_default;
	public static final int iconSelected = R.drawable.icon_selected;
	public static final int itemBackground = R.drawable.item_background;
	public static final int itemDivider = R.drawable.item_divider;
	public static final int letterAnimationLabel = R.drawable.letter_animation_label;
	public static final int lockBadge = R.drawable.lock_badge;
	public static final int lockOverlay = R.drawable.lock_overlay;
	public static final int moveAnimationLabel = R.drawable.move_animation_label;
	public static final int musicPlaceholder = R.drawable.music_placeholder;
	public static final int noAnimationLabel = R.drawable.no_animation_label;
	public static final int opacityIcon = R.drawable.opacity_icon;
	public static final int otherAnimationLabel = R.drawable.other_animation_label;
	public static final int percent_progress_drawable = R.drawable.percent_progress_drawable;
	public static final int previewPlaceholder = R.drawable.preview_placeholder;
	public static final int selected_overlay = R.drawable.selected_overlay;
	public static final int selectionOverlayBackground = R.drawable.selection_overlay_background;
	public static final int settingsOverlayBackground = R.drawable.settings_overlay_background;
	public static final int sizeIcon = R.drawable.size_icon;
	public static final int subscription_button_background = R.drawable.subscription_button_background;
	public static final int swatchSelector = R.drawable.swatch_selector;
	public static final int tagBackground = R.drawable.tag_background;
	public static final int text_templates = R.drawable.text_templates;
	public static final int thumb = R.drawable.thumb;
	public static final int watermarkLogo = R.drawable.watermark_logo;
	public static final int zoomAnimationLabel = R.drawable.zoom_animation_label;
}
