package app.resources2;

/**
 * Compile-time constants: callers inline them, so changing one needs recompiling callers.
 */
public final class KeyboardActions {
    public static final int primaryId = 2131362785;
    public static final int secondaryId = 2131362786;
}
