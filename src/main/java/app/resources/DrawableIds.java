package app.resources;

/**
 * Preview images of the text list types.
 */
public final class DrawableIds {
    public static final int textListDefaultPreview = R.drawable.text_list_default_preview;
    public static final int textListPricePreview = R.drawable.text_list_price_preview;
    public static final int textListSchedulePreview = R.drawable.text_list_schedule_preview;
    public static final int textListWithBulletPreview = R.drawable.text_list_with_bullet_preview;
    public static final int textListWithCheckboxPreview = R.drawable.text_list_with_checkbox_preview;
    public static final int textListWithHyphenPreview = R.drawable.text_list_with_hyphen_preview;
    public static final int textListWithLetterPreview = R.drawable.text_list_with_letter_preview;
    public static final int textListWithNumberPreview = R.drawable.text_list_with_number_preview;
}
