package app.resources;

/**
 * These are also literal compile-time constants, inlined into callers.
 */
public final class LayoutResources {
	public static final int LAYOUT_A = 2131427330;
	public static final int LAYOUT_B = 2131427344;
	public static final int LAYOUT_C = 2131427422;
	public static final int LAYOUT_D = 2131427425;
}
