package app.resources3;

public final class StringIds {
    /**
     * This is a compile-time constant, so it is inlined into callers. Changing it means
     * recompiling them.
     */
    public static final int stringId = 2132083035;
}
