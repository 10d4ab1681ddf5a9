package app.fenvavex;

/**
 * Maps 1 to 1 and 2 to 0; any other value throws.
 */
public abstract class BinaryFlagMapper {
    public static int toFlag(int value) {
        if (value == 1) {
            return 1;
        }
        if (value != 2) {
            // `throw null` raises a NullPointerException for any value other than 1 or 2.
            throw null;
        }
        return 0;
    }
}
