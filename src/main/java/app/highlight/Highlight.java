/*
 * Highlight records one hint by container id, target id and position, plus a visible flag stored
 * in a private preferences file. The constructor builds the storage key and reads the saved flag,
 * so each new instance starts with the last stored visibility. dismiss and reset write the flag
 * back, and setVisible changes only memory. The sticky flag is set by subclasses, and both sticky
 * and visible are part of equality and hashing.
 */
package app.highlight;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevia.telmelix.core.AppCore;

public class Highlight {

    /**
     * One preferences file is shared by every instance and by
     * HighlightManager2.setHighlightsEnabled. It is opened at class initialization, so AppCore's
     * context must already exist when the class is first used.
     */
    public static final SharedPreferences preferences =
            AppCore.getAppContext().getSharedPreferences("highlights", Context.MODE_PRIVATE);
    private final int targetId;
    private final String key;
    protected boolean sticky;
    /**
     * Starts at -1, meaning no overlay view yet; the manager stores a generated id here, or
     * View.NO_ID after it removes the overlay.
     */
    private int viewId = -1;
    private final int containerId;
    private final int position;
    private int count;
    private boolean visible;

    public Highlight(int position) {
        this(0, 0, position);
    }

    public Highlight(int containerId, int targetId, int position) {
        this(containerId, targetId, position, "Highlight");
    }

    protected Highlight(int containerId, int targetId, int position, String prefix) {
        this.containerId = containerId;
        this.targetId = targetId;
        this.position = position;

        // Example: prefix "Highlight", targetId 0, position 5 gives "Highlight_0_5". containerId
        // is not in the key, so highlights that differ only by container share one stored flag.
        key = prefix + "_" + targetId + "_" + position;
        loadState();
    }

    private void loadState() {
        // A key that was never written reads as true, so a new highlight starts visible.
        visible = preferences.getBoolean(key, true);
    }

    public void dismiss() {
        // Writes only on the first dismissal; later calls change nothing.
        if (visible) {
            visible = false;
            preferences.edit().putBoolean(key, false).apply();
        }
    }

    public int getViewId() {
        return viewId;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    int getTargetId() {
        return targetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Highlight highlight = (Highlight) o;

        // Because visible is compared, two highlights with the same ids are equal only while their
        // visibility matches.
        return containerId == highlight.containerId
                && targetId == highlight.targetId
                && position == highlight.position
                && sticky == highlight.sticky
                && visible == highlight.visible;
    }

    int getContainerId() {
        return containerId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int hashCode() {
        int result = containerId;
        result = 31 * result + targetId;
        result = 31 * result + position;
        result = 31 * result + (sticky ? 1 : 0);
        result = 31 * result + (visible ? 1 : 0);
        return result;
    }

    boolean isSticky() {
        return sticky;
    }

    public void reset() {
        // Always writes true, even when the highlight is already visible.
        preferences.edit().putBoolean(key, true).apply();
        visible = true;
    }

    public void setVisible(boolean visible) {
        // Changes the in-memory flag only; setHighlightsEnabled does the matching write.
        this.visible = visible;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
