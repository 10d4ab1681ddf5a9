package app.resources;

/**
 * There is a corresponding android resource. <br>
 * This class in between contains constants that hold the resource ids of the resources.
 **/
public final class ResourceIds {
	
	// // // VARIABLES // // //
	
	// UPPERCASE RESOURCES
	public static final int resourceUpperA = R.drawable.ic_black_plus;
	/**
	 * Each value is an Android resource id in the form 0xPPTTEEEE, which packs the package, type
	 * and entry. For example, 2131231712 is 0x7F0803E0: package 0x7F, type 0x08, entry 0x03E0.
	 * Every constant in this class starts with 0x7F08, so all of them are entries of one resource
	 * type.
	 */
	public static final int resourceUpperB = R.drawable.ic_blur;
	public static final int resourceUpperC = R.drawable.ic_bordure;
	public static final int resourceUpperD = R.drawable.ic_browse;
	public static final int resourceUpperE = R.drawable.ic_camera;
	public static final int resourceUpperF = R.drawable.ic_capitalize;
	public static final int resourceUpperG = R.drawable.ic_close;
	public static final int resourceUpperH = R.drawable.ic_color;
	public static final int resourceUpperI = R.drawable.ic_color_picker;
	public static final int resourceUpperJ = R.drawable.ic_corner_change_width;
	public static final int resourceUpperK = R.drawable.ic_corner_resize;
	public static final int resourceUpperL = R.drawable.ic_corner_rotate;
	public static final int resourceUpperM = R.drawable.ic_crop;
	public static final int resourceUpperN = R.drawable.ic_custom_gradient_pack;
	public static final int resourceUpperO = R.drawable.ic_delete;
	public static final int resourceUpperP = R.drawable.ic_delete_all;
	public static final int resourceUpperQ = R.drawable.ic_download;
	public static final int resourceUpperR = R.drawable.ic_drag_control;
	public static final int resourceUpperS = R.drawable.ic_drawer;
	public static final int resourceUpperT = R.drawable.ic_duplicate;
	public static final int resourceUpperU = R.drawable.ic_edit;
	public static final int resourceUpperV = R.drawable.ic_edit_new;
	public static final int resourceUpperW = R.drawable.ic_empty_check;
	public static final int resourceUpperX = R.drawable.ic_exif;
	public static final int resourceUpperY = R.drawable.ic_favorite;
	/**
	 * Within each group the values rise strictly from A to Z. No two constants in the class share
	 * a value. Any switch over these ids depends on that, because duplicate case labels do not
	 * compile.
	 */
	public static final int resourceUpperZ = R.drawable.ic_fill;
	
	// UPPERCASE RESOURCES, SET 0
	public static final int resourceUpperA0 = R.drawable.ic_mask;
	/**
	 * The groups do not rise in file order. Their ranges are ascending and do not overlap in this
	 * order: lowercase, uppercase, lowercase set 0, uppercase set 0, lowercase set 1, uppercase
	 * set 1.
	 */
	public static final int resourceUpperB0 = R.drawable.ic_menu;
	public static final int resourceUpperC0 = R.drawable.ic_merge_layer;
	public static final int resourceUpperD0 = R.drawable.ic_mirror;
	public static final int resourceUpperE0 = R.drawable.ic_music;
	public static final int resourceUpperF0 = R.drawable.ic_my_fonts;
	public static final int resourceUpperG0 = R.drawable.ic_opacity;
	public static final int resourceUpperH0 = R.drawable.ic_pause;
	public static final int resourceUpperI0 = R.drawable.ic_play;
	public static final int resourceUpperJ0 = R.drawable.ic_recent;
	public static final int resourceUpperK0 = R.drawable.ic_red_eye;
	public static final int resourceUpperL0 = R.drawable.ic_redo;
	public static final int resourceUpperM0 = R.drawable.ic_reset;
	public static final int resourceUpperN0 = R.drawable.ic_reset_fixed_text_width;
	public static final int resourceUpperO0 = R.drawable.ic_rotate_left;
	public static final int resourceUpperP0 = R.drawable.ic_rotate_right;
	public static final int resourceUpperQ0 = R.drawable.ic_save;
	public static final int resourceUpperR0 = R.drawable.ic_segmentation;
	public static final int resourceUpperS0 = R.drawable.ic_settings_with_bg;
	public static final int resourceUpperT0 = R.drawable.ic_shadow;
	public static final int resourceUpperU0 = R.drawable.ic_share;
	public static final int resourceUpperV0 = R.drawable.ic_shift_down;
	public static final int resourceUpperW0 = R.drawable.ic_shift_left;
	public static final int resourceUpperX0 = R.drawable.ic_shift_right;
	public static final int resourceUpperY0 = R.drawable.ic_shift_up;
	public static final int resourceUpperZ0 = R.drawable.ic_shuffle;
	
	// UPPERCASE RESOURCES, SET 1
	public static final int resourceUpperA1 = R.drawable.ic_texture_transform;
	public static final int resourceUpperB1 = R.drawable.ic_undo;
	public static final int resourceUpperC1 = R.drawable.ic_uppercase;
	public static final int resourceUpperD1 = R.drawable.ic_zoom_in;
	public static final int resourceUpperE1 = R.drawable.ic_zoom_out;
	public static final int resourceUpperF1 = R.drawable.item_color_category_selected;
	public static final int resourceUpperG1 = R.drawable.item_selected;
	public static final int resourceUpperH1 = R.drawable.lib_ic_add;
	public static final int resourceUpperI1 = R.drawable.lib_ic_back;
	public static final int resourceUpperJ1 = R.drawable.lib_ic_lock;
	public static final int resourceUpperK1 = R.drawable.line_divider;
	public static final int resourceUpperL1 = R.drawable.pic_empty;
	public static final int resourceUpperM1 = R.drawable.pic_up_down;
	public static final int resourceUpperN1 = R.drawable.progress_circle;
	public static final int resourceUpperO1 = R.drawable.shadow;
	public static final int resourceUpperP1 = R.drawable.start_screen_local_tag_background;
	public static final int resourceUpperQ1 = R.drawable.subscription_button_background;
	/**
	 * Uppercase set 1 stops at R, so there are no constants for S1 to Z1.
	 */
	public static final int resourceUpperR1 = R.drawable.watermark_icon;
	
	// LOWERCASE RESOURCES
	public static final int resourceLowerA = R.drawable.add_on_new;
	/**
	 * These are compile-time constants, so Java copies the numbers into every class that reads
	 * them. If the values change, every class that uses them must be recompiled too. Otherwise
	 * those classes keep the old numbers.
	 */
	public static final int resourceLowerB = R.drawable.animation_item_background;
	public static final int resourceLowerC = R.drawable.banner_sticker_generation_1;
	public static final int resourceLowerD = R.drawable.banner_sticker_generation_2;
	public static final int resourceLowerE = R.drawable.change_button_down_selector;
	public static final int resourceLowerF = R.drawable.change_button_up_selector;
	public static final int resourceLowerG = R.drawable.color_primary;
	public static final int resourceLowerH = R.drawable.color_primary_light_variant;
	public static final int resourceLowerI = R.drawable.default_item_background;
	public static final int resourceLowerJ = R.drawable.gradient_pack_1;
	public static final int resourceLowerK = R.drawable.gradient_pack_2;
	public static final int resourceLowerL = R.drawable.ic_add_in_circle;
	public static final int resourceLowerM = R.drawable.ic_addons;
	public static final int resourceLowerN = R.drawable.ic_alert_close;
	public static final int resourceLowerO = R.drawable.ic_align_horizontally;
	public static final int resourceLowerP = R.drawable.ic_align_vertically;
	public static final int resourceLowerQ = R.drawable.ic_animation_blind;
	public static final int resourceLowerR = R.drawable.ic_animation_fade;
	public static final int resourceLowerS = R.drawable.ic_animation_move;
	public static final int resourceLowerT = R.drawable.ic_animation_none;
	public static final int resourceLowerU = R.drawable.ic_animation_scale;
	public static final int resourceLowerV = R.drawable.ic_animation_type;
	public static final int resourceLowerW = R.drawable.ic_apply;
	public static final int resourceLowerX = R.drawable.ic_back;
	public static final int resourceLowerY = R.drawable.ic_back_button;
	public static final int resourceLowerZ = R.drawable.ic_base_forward_white;
	
	// LOWERCASE RESOURCES, SET 0
	public static final int resourceLowerA0 = R.drawable.ic_fill_check;
	/**
	 * The numbers must equal the ids the build assigns to the resources. When resources are added,
	 * removed or renamed, those ids can shift. The constants here must then be updated to match,
	 * or lookups resolve to a different resource or fail.
	 */
	public static final int resourceLowerB0 = R.drawable.ic_filter_content;
	public static final int resourceLowerC0 = R.drawable.ic_filters;
	public static final int resourceLowerD0 = R.drawable.ic_flip_horizontally;
	public static final int resourceLowerE0 = R.drawable.ic_flip_vertically;
	public static final int resourceLowerF0 = R.drawable.ic_font;
	public static final int resourceLowerG0 = R.drawable.ic_general_list;
	public static final int resourceLowerH0 = R.drawable.ic_glow;
	public static final int resourceLowerI0 = R.drawable.ic_histogram;
	public static final int resourceLowerJ0 = R.drawable.ic_invert;
	public static final int resourceLowerK0 = R.drawable.ic_keyboard;
	public static final int resourceLowerL0 = R.drawable.ic_lamp;
	public static final int resourceLowerM0 = R.drawable.ic_layers;
	public static final int resourceLowerN0 = R.drawable.ic_letter_spacing;
	public static final int resourceLowerO0 = R.drawable.ic_level;
	public static final int resourceLowerP0 = R.drawable.ic_line_spacing;
	public static final int resourceLowerQ0 = R.drawable.ic_list_checkbox;
	public static final int resourceLowerR0 = R.drawable.ic_list_price;
	public static final int resourceLowerS0 = R.drawable.ic_list_schedule;
	public static final int resourceLowerT0 = R.drawable.ic_list_with_bullet;
	public static final int resourceLowerU0 = R.drawable.ic_list_with_hypen;
	public static final int resourceLowerV0 = R.drawable.ic_list_with_letter;
	public static final int resourceLowerW0 = R.drawable.ic_list_with_number;
	public static final int resourceLowerX0 = R.drawable.ic_lowercase;
	public static final int resourceLowerY0 = R.drawable.ic_main_menu;
	public static final int resourceLowerZ0 = R.drawable.ic_manual_correction;
	
	// LOWERCASE RESOURCES, SET 1
	public static final int resourceLowerA1 = R.drawable.ic_simple_brush;
	public static final int resourceLowerB1 = R.drawable.ic_simple_eraser;
	public static final int resourceLowerC1 = R.drawable.ic_size;
	public static final int resourceLowerD1 = R.drawable.ic_stickers;
	public static final int resourceLowerE1 = R.drawable.ic_stickers_constructor;
	public static final int resourceLowerF1 = R.drawable.ic_switch_layers;
	public static final int resourceLowerG1 = R.drawable.ic_templates_small;
	public static final int resourceLowerH1 = R.drawable.ic_text;
	public static final int resourceLowerI1 = R.drawable.ic_text_add;
	public static final int resourceLowerJ1 = R.drawable.ic_text_align_center;
	public static final int resourceLowerK1 = R.drawable.ic_text_align_left;
	public static final int resourceLowerL1 = R.drawable.ic_text_align_right;
	public static final int resourceLowerM1 = R.drawable.ic_text_and_styles;
	public static final int resourceLowerN1 = R.drawable.ic_text_background;
	public static final int resourceLowerO1 = R.drawable.ic_text_bg_complex;
	public static final int resourceLowerP1 = R.drawable.ic_text_bg_simple;
	public static final int resourceLowerQ1 = R.drawable.ic_text_fill;
	public static final int resourceLowerR1 = R.drawable.ic_text_mask;
	public static final int resourceLowerS1 = R.drawable.ic_text_path;
	public static final int resourceLowerT1 = R.drawable.ic_text_path_alignment;
	public static final int resourceLowerU1 = R.drawable.ic_text_path_offset;
	public static final int resourceLowerV1 = R.drawable.ic_text_preset;
	public static final int resourceLowerW1 = R.drawable.ic_text_shadow;
	public static final int resourceLowerX1 = R.drawable.ic_text_size;
	public static final int resourceLowerY1 = R.drawable.ic_text_styles;
	public static final int resourceLowerZ1 = R.drawable.ic_text_vertical;
	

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
