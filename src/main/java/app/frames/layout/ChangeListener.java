package app.frames.layout;

/** Told when a frame board's content changed and its view has to be drawn again. */
public interface ChangeListener {
    void requestRedraw();
}
