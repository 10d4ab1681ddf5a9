/*
 * Callbacks for ready, expand, resize, close, show-complete and error events, where an error
 * carries a message.
 */
package app.mraid;

public interface MraidListener {
    public abstract void onClose();

    public abstract void onError(String str);

    public abstract void onExpand();

    public abstract void onReady();

    public abstract void onResize();

    public abstract void onShowComplete();
}
