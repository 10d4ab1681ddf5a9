package lifecycle;

/**
 * Told when the collage layout it was added to is detached (after its last layout pass).
 */
public interface DetachListener {
    void onDetached();
}
