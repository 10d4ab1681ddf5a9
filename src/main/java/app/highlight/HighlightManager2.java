/*
 * HighlightManager2 is a singleton that holds highlights in four string-keyed maps and connects
 * them to views. Callers load the maps through the add methods, and registerActivity attaches a
 * global layout listener that runs updateHighlights on every layout pass to create, move or remove
 * overlay views in RelativeLayout containers. The bind methods show or hide an existing view,
 * depending on whether a matching visible highlight exists, and tag it with that highlight and its
 * key. onClick reads those tags, forwards the click to the underlying item and then dismisses the
 * matching highlight, which stores its hidden state.
 */
package app.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.HighlightStyles;
import app.resources.IdResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightManager2 implements View.OnClickListener, View.OnTouchListener {
    /**
     * Created eagerly; the static helpers reach the maps through this instance.
     */
    private static final HighlightManager2 INSTANCE = new HighlightManager2();
    /**
     * Keyed by an activity's simple class name, as registerActivity looks it up.
     */
    private final Map<String, ArrayList<Highlight>> activityHighlights;
    private final Map<String, ArrayList<Highlight>> pageHighlights;
    /**
     * Looked up by key plus targetId in the bind and dismissKeyed methods, but by the bare key in
     * getHighlight.
     */
    private final Map<String, Highlight> singleHighlights;
    private final Map<String, ArrayList<Highlight>> fragmentHighlights;

    private HighlightManager2() {
        activityHighlights = new HashMap<>();
        pageHighlights = new HashMap<>();
        singleHighlights = new HashMap<>();
        fragmentHighlights = new HashMap<>();
    }

    /**
     * On the first pass this only creates the overlay, and a later layout pass positions it.
     * Example: a target at screen (100, 400) with height 60, in a container at screen (0, 0), puts
     * the overlay at translation (100, 370).
     */
    private void alignHighlight(View container, View target, Highlight highlight, String key) {
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        int[] containerLoc = new int[2];
        container.getLocationOnScreen(containerLoc);
        View overlay = container.findViewById(highlight.getViewId());
        if (overlay == null) {
            createHighlightView(container.getContext(), container, highlight, key);
        } else {
            int x = loc[0] - containerLoc[0];
            int y = loc[1] - containerLoc[1] - target.getHeight() / 2;

            float currentX = overlay.getTranslationX();
            float currentY = overlay.getTranslationY();

            // Sets the translation only when it has changed, so repeated layout callbacks leave an
            // aligned overlay alone.
            if (currentX != x || currentY != y) {
                overlay.setTranslationX(x);
                overlay.setTranslationY(y);
            }
        }
    }

    private View createHighlightView(Context context, View container, Highlight highlight, String key) {
        // The cast requires a RelativeLayout container; updateHighlights checks this before
        // reaching here.
        ViewGroup parent = (RelativeLayout) container;
        int viewId = View.generateViewId();
        // The id is stored before the view is added, so the next layout pass finds this overlay
        // with findViewById and positions it.
        highlight.setViewId(viewId);

        View view = new TextView(context, null, HighlightStyles.highlightViewStyle);
        view.setId(viewId);
        // These tags let onClick recover the highlight and its map key.
        view.setTag(IdResources.highlightTag, highlight);
        view.setTag(IdResources.highlightKeyTag, key);
        view.setOnClickListener(this);

        // Adding at index childCount appends the overlay as the last child, so it draws above its
        // siblings.
        parent.addView(view, parent.getChildCount());

        return view;
    }

    public static void dismissHighlight(String key) {
        // Only singleHighlights is searched, using the bare key.
        Highlight highlight = getHighlight(key);

        if (highlight != null && highlight.isVisible()) {
            highlight.dismiss();
        }
    }

    private void removeHighlight(String key, Highlight highlight) {
        // Each of the four maps is searched under the same key, and in each list only the first
        // entry equal to the given highlight is dismissed. Because equality includes visibility,
        // an entry whose visible flag differs is not matched.
        ArrayList<Highlight> pageHighlights = this.pageHighlights.get(key);
        if (pageHighlights != null) {
            for (Highlight item : pageHighlights) {
                if (item.equals(highlight)) {
                    item.dismiss();
                    break;
                }
            }
        }

        ArrayList<Highlight> activityHighlights = this.activityHighlights.get(key);
        if (activityHighlights != null) {
            for (Highlight item : activityHighlights) {
                if (item.equals(highlight)) {
                    item.dismiss();
                    break;
                }
            }
        }

        Highlight singleHighlight = singleHighlights.get(key);
        if (singleHighlight != null) {
            if (singleHighlight.equals(highlight)) {
                singleHighlight.dismiss();
            }
        }

        ArrayList<Highlight> fragmentHighlights = this.fragmentHighlights.get(key);
        if (fragmentHighlights != null) {
            for (Highlight item : fragmentHighlights) {
                if (item.equals(highlight)) {
                    item.dismiss();
                    break;
                }
            }
        }
    }

    public static String getHighlightKey(int highlightId) {
        // Example: 7 gives "AddOnHighlight_7", 19 gives "AddOnHighlight_3" (the same key as 3),
        // and 6 gives null; a null key finds nothing, so isHighlightVisible reports false.
        switch (highlightId) {
            case 1:
            case 2:
            case 7:
            case 8:
                return "AddOnHighlight_" + highlightId;
            case 3:
            case 19:
                return "AddOnHighlight_3";
            case 4:
            case 5:
            case 10:
            case 11:
                return "AddOnHighlight_" + highlightId;
            default:
                return null;
        }
    }

    public static Highlight getHighlight(String key) {
        return INSTANCE.singleHighlights.get(key);
    }

    public static HighlightManager2 getInstance() {
        return INSTANCE;
    }


    public static boolean isHighlightVisible(int highlightId) {
        Highlight highlight = getHighlight(getHighlightKey(highlightId));
        return highlight != null && highlight.isVisible();
    }

    public static boolean isHighlightedById(int id) {
        HighlightManager2 manager = getInstance();
        // Returns the visibility of the first page highlight whose position equals id, and later
        // matches are never checked. Which match comes first depends on HashMap iteration order.
        for (ArrayList<Highlight> highlights : manager.pageHighlights.values()) {
            for (Highlight highlight : highlights) {
                if (highlight.getPosition() == id) {
                    return highlight.isVisible();
                }
            }
        }

        return false;
    }

    public static void setHighlightsEnabled(List<Highlight> highlights, boolean enabled) {
        // All keys go into one editor and are applied once, while the in-memory flags change
        // immediately.
        SharedPreferences.Editor editor = Highlight.preferences.edit();
        for (Highlight highlight : highlights) {
            editor.putBoolean(highlight.getKey(), enabled);
            highlight.setVisible(enabled);
        }
        editor.apply();
    }

    /**
     * For each visible highlight whose container is a RelativeLayout: if the target view is shown,
     * the descendant whose id equals the position gets an aligned overlay; otherwise any overlay
     * belonging to the highlight is removed.
     */
    private void updateHighlights(ArrayList<Highlight> highlights, Activity activity, String key) {
        for (Highlight highlight : highlights) {
            if (!highlight.isVisible()) {
                continue;
            }

            View container = activity.findViewById(highlight.getContainerId());

            if (container instanceof RelativeLayout) {
                View item = activity.findViewById(highlight.getTargetId());

                if (item != null && item.getVisibility() == View.VISIBLE) {
                    item = item.findViewById(highlight.getPosition());

                    // A width of 0 means the item is not laid out yet, so alignment waits for a
                    // later pass; a selected item gets no overlay.
                    if (item != null && !item.isSelected() && item.getWidth() != 0) {
                        alignHighlight(container, item, highlight, key);
                    }
                } else {
                    View overlay = container.findViewById(highlight.getViewId());

                    // When the lookup returns anything other than an ImageView, including null,
                    // the container's direct children are scanned from last to first for the
                    // highlight's view id.
                    if (!(overlay instanceof ImageView)) {
                        ViewGroup parent = (RelativeLayout) container;

                        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                            View child = parent.getChildAt(i);

                            if (child != null && child.getId() == highlight.getViewId()) {
                                overlay = child;
                                break;
                            }
                        }
                    }

                    // The overlay is removed only if its tag equals this highlight. The id reset
                    // to NO_ID makes the next visible pass create a fresh overlay.
                    if (overlay != null && highlight.equals((Highlight) overlay.getTag(IdResources.highlightTag))) {
                        highlight.setViewId(View.NO_ID);
                        ((ViewGroup) container).removeView(overlay);
                    }
                }
            }
        }
    }

    public void dismissKeyed(String prefix, int targetId, int position) {
        // The lookup key is prefix followed by targetId, so "Tab" and 3 give "Tab3"; the highlight
        // is dismissed only if its position also matches.
        Highlight highlight = singleHighlights.get(prefix + targetId);
        if (highlight != null && highlight.getPosition() == position) {
            highlight.dismiss();
        }
    }

    public boolean dismissById(int id) {
        // Takes the first page highlight with that position, whether or not it is visible, so true
        // is returned even if it was already dismissed.
        for (ArrayList<Highlight> highlights : pageHighlights.values()) {
            for (Highlight highlight : highlights) {
                if (highlight.getPosition() == id) {
                    highlight.dismiss();
                    return true;
                }
            }
        }

        return false;
    }

    public Map<String, ArrayList<Highlight>> getPackageHighlights() {
        return pageHighlights;
    }

    public void bindSingleHighlight(View target, String key, int targetId) {
        Highlight highlight = singleHighlights.get(key + targetId);

        // Only the tags are set here, with no click or touch listeners, so taps on this view do
        // not reach onClick.
        if (highlight != null && highlight.isVisible()) {
            target.setVisibility(View.VISIBLE);
            target.setTag(IdResources.highlightTag, highlight);
            target.setTag(IdResources.highlightKeyTag, key);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    public void bindHighlight(View target, String key, int targetId) {
        bindHighlightFiltered(target, key, targetId, 0);
    }

    public void bindHighlightFiltered(View target, String key, int targetId, int position) {
        ArrayList<Highlight> highlights = pageHighlights.get(key);

        Highlight highlight = null;
        if (highlights != null) {
            for (Highlight item : highlights) {
                // The targetId argument is compared with each highlight's position. A count of 0
                // accepts any position. For example, a count of 2 with position 3 leaves highlight
                // null, so the view is hidden.
                if (item.getPosition() == targetId && item.isVisible() && !item.isSticky()) {
                    // Only the first matching highlight is considered
                    if (item.getCount() == 0 || item.getCount() == position) {
                        highlight = item;
                    }
                    break;
                }
            }
        }

        if (highlight != null) {
            target.setVisibility(View.VISIBLE);
            // Both listeners are set: onTouch consumes ACTION_DOWN and calls performClick on
            // ACTION_UP, which then reaches onClick.
            target.setOnClickListener(this);
            target.setOnTouchListener(this);
            target.setTag(IdResources.highlightTag, highlight);
            target.setTag(IdResources.highlightKeyTag, key);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    public void bindStickyHighlight(View target, String key, int targetId) {
        ArrayList<Highlight> highlights = pageHighlights.get(key);

        Highlight highlight = null;
        if (highlights != null) {
            for (Highlight item : highlights) {
                // Works like bindHighlightFiltered, but only sticky highlights match, and the
                // count is not checked.
                if (item.getPosition() == targetId && item.isVisible() && item.isSticky()) {
                    highlight = item;
                    break;
                }
            }
        }

        if (highlight != null) {
            target.setVisibility(View.VISIBLE);
            target.setOnClickListener(this);
            target.setOnTouchListener(this);
            target.setTag(IdResources.highlightTag, highlight);
            target.setTag(IdResources.highlightKeyTag, key);
        } else {
            target.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Highlight highlight = (Highlight) v.getTag(IdResources.highlightTag);

        if (highlight != null) {
            ViewParent parent = v.getParent();

            // With containerId 0, the code walks up the parents to the first AdapterView or
            // RecyclerView and forwards the click there. Otherwise the overlay is removed from its
            // parent and the view whose id equals the position is clicked.
            if (highlight.getContainerId() == 0) {
                while (parent != null) {
                    if (parent instanceof AdapterView) {
                        AdapterView adapterView = (AdapterView) parent;
                        View view = adapterView.findViewById(highlight.getPosition());
                        if (view != null) {
                            // performItemClick runs only when the adapter reports a position, but
                            // the adapter, which must be a BaseAdapter, is refreshed either way.
                            int pos = adapterView.getPositionForView(view);
                            if (pos > -1) {
                                adapterView.performItemClick(view, pos, view.getId());
                            }
                            ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                        }
                        removeHighlight((String) v.getTag(IdResources.highlightKeyTag), highlight);
                        return;
                    } else if (parent instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        View itemView = recyclerView.findContainingItemView(v);
                        if (itemView != null) {
                            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
                            if (holder != null) {
                                View view = holder.itemView;
                                if (view instanceof ViewGroup) {
                                    boolean executed = false;
                                    ViewGroup itemViewGroup = (ViewGroup) view;
                                    int viewIndex = itemViewGroup.indexOfChild(v);

                                    // The sibling just before the overlay in the item layout is
                                    // clicked first. If the overlay is the first child,
                                    // getChildAt(-1) returns null. If there is no such sibling, or
                                    // its performClick returns false, the whole item is clicked
                                    // instead.
                                    if (itemViewGroup.getChildAt(viewIndex - 1) != null) {
                                        executed = itemViewGroup.getChildAt(viewIndex - 1).performClick();
                                    }

                                    v.setVisibility(View.GONE);
                                    if (!executed) {
                                        holder.itemView.performClick();
                                    }
                                } else {
                                    holder.itemView.performClick();
                                }
                            }
                        }
                        removeHighlight((String) v.getTag(IdResources.highlightKeyTag), highlight);
                        return;
                    }
                    // If no AdapterView or RecyclerView is found, the walk ends without dismissing
                    // anything.
                    parent = parent.getParent();
                }
            } else {
                if (parent instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) parent;
                    container.removeView(v);
                    // The target is looked up by the position id inside the overlay's former
                    // parent.
                    container.findViewById(highlight.getPosition()).performClick();
                    removeHighlight((String) v.getTag(IdResources.highlightKeyTag), highlight);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener, and
        // selecting the parent gives pressed feedback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.setSelected(true);
            }
            return true;
        }

        if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                || (event.getAction() == MotionEvent.ACTION_UP)) {

            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.setSelected(false);
            }

            // Only ACTION_UP clicks; ACTION_CANCEL just clears the selection.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
        }

        return false;
    }

    public void registerActivity(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // Activities with no list under their simple class name get no listener.
        ArrayList<Highlight> highlights = activityHighlights.get(simpleName);

        if (highlights == null) {
            return;
        }

        View rootView = activity.findViewById(android.R.id.content);
        // Each call adds another listener, and updateHighlights runs on every global layout of the
        // content view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateHighlights(highlights, activity, simpleName));
    }

    public void addSingleHighlights(Map<String, Highlight> highlights) {
        // putAll replaces an existing entry under the same key instead of merging it; this applies
        // to all three add methods.
        singleHighlights.putAll(highlights);
    }

    public void addPackageHighlights(Map<String, ArrayList<Highlight>> highlights) {
        pageHighlights.putAll(highlights);
    }

    public void addActivityHighlights(Map<String, ArrayList<Highlight>> highlights) {
        activityHighlights.putAll(highlights);
    }

    public void enableAllHighlights() {
        // Collects highlights from all four maps, then marks each visible and stores true under
        // each key.
        List<Highlight> result = new ArrayList<>();

        for (ArrayList<Highlight> highlights : activityHighlights.values()) {
            result.addAll(highlights);
        }

        for (ArrayList<Highlight> highlights : pageHighlights.values()) {
            result.addAll(highlights);
        }

        for (ArrayList<Highlight> highlights : fragmentHighlights.values()) {
            result.addAll(highlights);
        }

        result.addAll(singleHighlights.values());

        HighlightManager2.setHighlightsEnabled(result, true);
    }
}
