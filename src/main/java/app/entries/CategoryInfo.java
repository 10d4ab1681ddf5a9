/*
 * Holds a filter category: its id (width), icon (height), colour (depth), name (label), item ids
 * (values) and pack id (index). The values array is stored and returned by reference, not copied. Equality and hashing use depth, width,
 * height, mode and index, so two instances that differ only in label or values are equal. Nothing
 * shown assigns mode, so it stays 0.
 */
package app.entries;

public class CategoryInfo {
    private final int width;
    private final int height;
    private String label;
    private final int[] values;
    private int index;
    private int mode;
    private final int depth;

    public CategoryInfo(int width, int height, int depth, String label, int[] values) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.label = label;
        this.values = values;
    }

    /**
     * Delegates to the five-argument constructor and then sets index, which the shorter
     * constructor leaves at 0.
     */
    public CategoryInfo(int width, int height, int depth, String label, int[] values, int index) {
        this(width, height, depth, label, values);
        this.index = index;
    }

    public int[] getItemIds() {
        return values;
    }

    public int getId() {
        return width;
    }

    public int getIconResId() {
        return height;
    }

    public int getPackId() {
        return index;
    }

    public String getName() {
        return label;
    }

    /**
     * Fields are checked one by one with exact class matching, so an instance of a subclass never
     * equals a CategoryInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        CategoryInfo other = (CategoryInfo) o;
        if (depth != other.depth) return false;
        if (width != other.width) return false;
        if (height != other.height) return false;
        if (mode != other.mode) return false;
        if (index != other.index) return false;
        return true;
    }

    /**
     * Combines the same five fields as equals, so equal objects hash alike. For depth 1, width 2
     * and the rest 0, the result runs 32, 994, 30814, 955234 and ends at 29612254.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + depth;
        result = prime * result + width;
        result = prime * result + height;
        result = prime * result + mode;
        result = prime * result + index;
        return result;
    }
}
