package intro;

/**
 * Told what becomes of a help overlay: closed, moved on to the next hint, or its target tapped.
 * A help with no next hint or no target leaves those as they are.
 */
public interface IntroListener {
    void onClose();

    default void onNext() {
    }

    default void onTargetClick() {
    }
}
