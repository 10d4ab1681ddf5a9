/*
 * Holds one mutable int, which is zero until it is set.
 */
package ui.grouped;

public class MutableIntHolder {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
