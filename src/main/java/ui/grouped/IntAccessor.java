/*
 * Abstraction for reading and writing a single int value.
 */
package ui.grouped;

public interface IntAccessor {
    int getValue();

    void setValue(int value);
}
