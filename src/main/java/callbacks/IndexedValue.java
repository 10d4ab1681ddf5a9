/*
 * Contract for an object holding one int that callers read and replace.
 */
package callbacks;

public interface IndexedValue {
    public void setValue(int value);

    public int getValue();
}
