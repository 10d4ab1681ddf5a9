package app.resources;

/**
 * Names of the text list types.
 */
public final class StringIds {
    public static final int textListDefault = R.string.text_list_default;
    public static final int textListPrice = R.string.text_list_price;
    public static final int textListSchedule = R.string.text_list_schedule;
    public static final int textListWithBullet = R.string.text_list_with_bullet;
    public static final int textListWithCheckbox = R.string.text_list_with_checkbox;
    public static final int textListWithHyphen = R.string.text_list_with_hyphen;
    public static final int textListWithLetter = R.string.text_list_with_letter;
    public static final int textListWithNumber = R.string.text_list_with_number;
}
