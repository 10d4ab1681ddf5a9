package listeners;

/**
 * Told the list position of the brush the user picks.
 */
public interface BrushChangeListener {
    void onBrushSelected(int position);
}
