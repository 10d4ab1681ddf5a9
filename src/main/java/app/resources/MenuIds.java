package app.resources;

/**
 * Menus.
 */
public final class MenuIds {
    public static final int textListEdit = R.menu.text_list_edit;
}
