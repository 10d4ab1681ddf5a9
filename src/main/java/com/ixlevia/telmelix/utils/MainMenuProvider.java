/*
 * Supplies the main menu items for a given menu id.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.List;

public interface MainMenuProvider {

	List<MainMenuItem> getMenuItems(int menuId);
}
