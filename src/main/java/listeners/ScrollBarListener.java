package listeners;

/**
 * A tool screen that follows the value of its scroll bars: BottomBar hands each value a bar moves
 * to on to onProgressChanged.
 */
public interface ScrollBarListener extends FragmentCallbackC {
}
