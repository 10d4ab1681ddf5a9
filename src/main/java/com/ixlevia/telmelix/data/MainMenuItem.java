/*
 * Describes one main-menu entry: title and icon resources, group, category, flags and pack, plus
 * three user settings (position, position within its category, and whether it is checked) kept in
 * AppCore preferences under keys suffixed with the item id. The full constructor loads those
 * settings and seeds a missing position with the item id. setChecked and setOrderInCategory write
 * back only when the value changes. The shorter constructors read nothing from preferences and
 * leave id at 0, so their writes go to keys ending in 0.
 */
package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

public class MainMenuItem {
    public enum Category {
        NONE,
        BEAUTY,
        AI_TOOLS,
        MAGIC_TOOLS,
        TRANSFORM,
        TUNE,
    }

    private final int titleRes;
    private final int iconRes;
    private int packId;
    private int order;
    private int id;
    private int flags;
    private Category category = Category.NONE;
    private int groupId;
    private boolean checked;
    private boolean isNew;
    /**
     * -1 means no position within the category has been saved.
     */
    private int orderInCategory = -1;

    public MainMenuItem(int titleRes, int iconRes, int groupId) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.groupId = groupId;
    }

    public MainMenuItem(int titleRes, int iconRes, int groupId, boolean isNew) {
        this(titleRes, iconRes, groupId);
        this.isNew = isNew;
    }

    public MainMenuItem(int itemId, int titleRes, int iconRes, int gId, MainMenuItem.Category category, int packId, int flags, boolean isNew) {
        this.id = itemId;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.groupId = gId;
        this.flags = flags;
        this.category = category;
        this.isNew = isNew;

        // Saved values are read as strings and parsed, so a non-numeric entry throws
        // NumberFormatException. With nothing saved, item 7 gets order 7, and that value is stored
        // at once so later runs read it back.
        int savedOrder = Integer.parseInt(AppCore.getPreferences().getStringWithDefault("KEY_ORDER" + itemId, "-1"));
        if (savedOrder > -1) {
            order = savedOrder;
        } else {
            order = itemId;
            AppCore.getPreferences().putInt("KEY_ORDER" + itemId, order);
        }

        // Left at -1 when nothing is saved; no default is written here, unlike order.
        int savedOrderInCategory = Integer.parseInt(AppCore.getPreferences().getStringWithDefault("KEY_ORDER_IN_CATEGORY" + itemId, "-1"));
        if (savedOrderInCategory > -1) {
            orderInCategory = savedOrderInCategory;
        }
        checked = AppCore.getPreferences().getBooleanByDefault("KEY_CHECKED" + itemId, "1");
        this.packId = packId;
    }

    public Category getCategory() {
        return category;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }

    public int getOrder() {
        return order;
    }

    public int getOrderInCategory() { return orderInCategory; }

    public int getIconRes() {
        return iconRes;
    }

    public int getFlags() { return flags; }

    public boolean isChecked() {
        return checked;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Persists only on a change, under the key built from id.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            AppCore.getPreferences().putBoolean("KEY_CHECKED" + id, checked);
        }
    }

    public void setOrderInCategory(int orderInCategory) {
        if (this.orderInCategory != orderInCategory) {
            this.orderInCategory = orderInCategory;
            AppCore.getPreferences().putInt("KEY_ORDER_IN_CATEGORY" + id, orderInCategory);
        }
    }
}
