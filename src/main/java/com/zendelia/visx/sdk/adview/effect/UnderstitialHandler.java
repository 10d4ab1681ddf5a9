/*
 * Produces the understitial effect: as the host list scrolls, the ad container's first child is
 * moved so it stays anchored to the scrolling element's bounds captured at construction.
 * setUnderstitial2 creates a handler, gives it to the container, and registers scroll listeners
 * for a RecyclerView with a LinearLayoutManager or for a ScrollView. Listeners from all handlers
 * live in two static maps keyed by container hash code, so several ads can share one scrolling
 * view. Every scroll callback ends in updateViewPosition, which moves the child by the STANDARD,
 * MINI or UNIVERSAL rule. removeScrollListener undoes the registration for one handler.
 */
package com.zendelia.visx.sdk.adview.effect;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelia.visx.sdk.adview.VisxAdViewContainer;

import views.CompatScrollView;
import views.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import listeners.UnderstitialScrollListener;

/**
 * Class that makes the effect of understitial inside an adCell, this effect making the ad slide up or down with the rest of the content
 * in case we scroll on RecyclerView or ScrollView.
 *
 */
public final class UnderstitialHandler {
    /**
     * Shared by all handlers and keyed by container hashCode, so a newer handler for the same
     * container replaces the older entry. ScrollView holds only one OnScrollChangeListener, so the
     * dispatcher set in attachScrollListener forwards each event to every entry here.
     */
    public static final Map<Integer, View.OnScrollChangeListener> scrollChangeListeners = new HashMap<>();
    /**
     * On registration, every entry in this map is added to the RecyclerView being set up,
     * including entries put there for other containers.
     */
    public static final Map<Integer, RecyclerView.OnScrollListener> recyclerScrollListeners = new HashMap<>();
    public VisxAdViewContainer container;
    public CompatScrollView.ScrollListener appCompatScrollListener;
    public View.OnScrollChangeListener scrollChangeListener;
    public ViewTreeObserver.OnScrollChangedListener treeScrollListener;
    public RecyclerView.OnScrollListener recyclerListener;
    public UnderstitialType type;
    /**
     * When true, attachScrollListener registers nothing on API 23 and above.
     */
    public boolean fixedPosition;
    /**
     * Bounds of the scrolling element taken once in the constructor; every later position is
     * measured against these two values.
     */
    public int top;
    public int bottom;
    /**
     * Set after UNIVERSAL has resized the container, so the resize happens only on the first move.
     */
    public boolean expanded = false;

    public UnderstitialHandler(VisxAdViewContainer container, View viewElement, UnderstitialType type, boolean fixedPosition) {
        Rect rect = ViewUtil.getRect(viewElement);
        top = rect.top;
        bottom = rect.bottom;
        this.container = container;
        this.type = type;
        this.fixedPosition = fixedPosition;
    }


    /**
     * In this case the event from scroll is forwarded by the compat scroll view.
     */
    private void onCompatScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateViewPosition(type);
    }

    private void onCompatScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateViewPosition(type);
    }

    private void onTreeScroll() {
        updateViewPosition(type);
    }


    /**
     * Sets the Understitial effect on the {@link VisxAdViewContainer} for the given View
     *
     * @param visxAdViewContainer   container that holds the ad content
     * @param viewElement           the scrolling element that holds the container
     * @param type                  the type of Understitial
     * @param supportScrollListener when true, no scroll listener is registered on a ScrollView from API 23 on
     * @throws RuntimeException     if the visxAdViewContainer or viewElement is NULL
     *                              or if the elementType is neither {@link ScrollView} or {@link RecyclerView}
     */
    public static void setUnderstitial2(VisxAdViewContainer visxAdViewContainer, View viewElement, UnderstitialType type, boolean supportScrollListener) throws RuntimeException {
        if (visxAdViewContainer == null || viewElement == null) {
            Log.e("Error", "setUnderstitial() Some required property is null");
            throw new RuntimeException("Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value");
        }
        // The supportScrollListener argument becomes fixedPosition on the handler.
        UnderstitialHandler handler = new UnderstitialHandler(visxAdViewContainer, viewElement, type, supportScrollListener);
        // The handler is stored on the container before the type checks below, so it stays set
        // even when one of them throws.
        visxAdViewContainer.setUnderstitialHandler(handler);

        if (viewElement instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) viewElement;

            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                handler.recyclerListener = new UnderstitialScrollListener(handler);
                Map<Integer, RecyclerView.OnScrollListener> listeners = recyclerScrollListeners;
                // The entry is keyed first, then all map entries are added as listeners on this
                // RecyclerView.
                listeners.put(handler.container.hashCode(), handler.recyclerListener);
                for (Map.Entry<Integer, RecyclerView.OnScrollListener> entry : listeners.entrySet()) {
                    recyclerView.addOnScrollListener(entry.getValue());
                }
            } else {
                Log.e("RecyclerType", "Unhandled LayoutManager");
                throw new RuntimeException("Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager");
            }
        } else if (viewElement instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) viewElement;
            handler.attachScrollListener(scrollView);
        } else {
            Log.e("ViewType", "Unsupported View Type");
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    /**
     * Chooses the listening mechanism by API level: the platform scroll listener from 23 on, and
     * below that the compat listener or the view tree observer.
     */
    public final void attachScrollListener(final ScrollView scrollView) {
        //for the API over 23 the ScrollView class has the listener defined
        if (Build.VERSION.SDK_INT >= 23) {
            if (!fixedPosition) {
                scrollChangeListener = (view, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChange2(view, scrollX, scrollY, oldScrollX, oldScrollY);
                scrollChangeListeners.put(container.hashCode(), scrollChangeListener);
                // This single dispatcher replaces any listener already on the ScrollView and fans
                // each event out to every handler in the map.
                scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    for (Map.Entry<Integer, View.OnScrollChangeListener> entry : scrollChangeListeners.entrySet()) {
                        entry.getValue().onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }

        } else {
            // below API 23 use the compat listener when available, otherwise the view tree observer
            if (scrollView instanceof CompatScrollView) {
                // This field is what removeScrollListener checks; the view itself receives a
                // separate lambda that routes to onCompatScrollChange.
                appCompatScrollListener = (view, scrollX, scrollY, oldScrollX, oldScrollY) -> onCompatScroll(view, scrollX, scrollY, oldScrollX, oldScrollY);
                CompatScrollView actualView = (CompatScrollView) scrollView;
                actualView.setAppCompatOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onCompatScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY));
            } else {
                treeScrollListener = () -> onTreeScroll();
                // The tree observer reports scrolls anywhere in the view tree, not just in this
                // ScrollView, so each of them triggers a reposition.
                scrollView.getViewTreeObserver().addOnScrollChangedListener(treeScrollListener);
            }
        }
    }

    private void onScrollChange2(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateViewPosition(type);
    }

    /**
     * Moves the child of the container according to the understitial type.
     *
     * @param type type used for the understitial
     */
    public final void updateViewPosition(UnderstitialType type) {
        // STANDARD and UNIVERSAL share moveChild, differing only in the one-time resize; MINI
        // positions the child from the container's visibility.
        switch (type) {
            case STANDARD:
                moveChild(false);
                break;
            case MINI:
                boolean containerValid = container != null && container.getChildAt(0) != null;
                if (containerValid) {
                    View childAt = container.getChildAt(0);
                    final int[] location = new int[2];
                    // location[1] is the container's top in window coordinates; it falls as the
                    // content scrolls up.
                    container.getLocationInWindow(location);
                    int y = location[1];

                    Rect rect = new Rect();
                    double percent = 0;
                    if (container.getGlobalVisibleRect(rect)) {
                        double rectArea = rect.height() * rect.width();
                        double areaView = childAt.getHeight() * childAt.getWidth();
                        // Visible share of the child's area: a visible rect of 1080x300 over a
                        // 1080x600 child gives 50. If getGlobalVisibleRect returns false, percent
                        // stays 0.
                        percent = (rectArea / areaView) * 100;
                    }
                    // When fully visible, the child sits at its natural place. Otherwise, above
                    // top it is pinned to top; between top and bottom its bottom edge is pinned to
                    // bottom; below bottom it is left where it is.
                    if(percent >= 100) {
                        childAt.setY(0);
                    } else {
                        //current position is above the initial one
                        if (y - top < 0) {
                            //here the logic will be to keep it like this
                            childAt.setY(-y + top);
                        } else if(y <= bottom) {//if current position is lower than initial one, then keep it till bottom
                            // With top 200, bottom 1000, y 600 and a child 300 high, setY gives
                            // 100, so the child spans window y 700 to 1000 and its bottom meets
                            // the element's bottom edge.
                            childAt.setY(-y + bottom - childAt.getHeight());
                        }
                    }
                } else {
                    Log.e("Error", "AdView OR Child in AdView is NULL");
                }
                break;
            case UNIVERSAL:
                moveChild(true);
                break;
        }
    }

    public final void moveChild(boolean expand) {
        boolean containerValid = container != null && container.getChildAt(0) != null;
        if (containerValid) {
            int[] location = new int[2];
            container.getLocationInWindow(location);
            // resize the container to the scrolling element's height only once
            if (expand && !expanded) {
                expanded = true;
                // This is bottom minus top, the element's height at construction: top 200 and
                // bottom 1000 give a height of 800 with match-parent width.
                int size = -(top - bottom);
                container.setSize(ViewGroup.LayoutParams.MATCH_PARENT, size);
            }
            int y = location[1];
            View childAt = container.getChildAt(0);
            // This pins the child to the element's original top: with the container at y 500 and
            // top 200, the child moves to -300 inside it, which is window y 200.
            childAt.setY(-y + top);
            Log.i("under--->", " " + (-y + top) + " location in window: " +location[1]);
        } else {
            Log.e("Error", "AdView OR Child in AdView is NULL");
        }
    }

    /**
     * Map entries are removed only while they still point to this handler's listener, so an entry
     * replaced by a newer handler for the same container is kept.
     */
    public void removeScrollListener(View viewElement) {
        if (viewElement instanceof RecyclerView) {
            if (recyclerListener != null) {
                ((RecyclerView) viewElement).removeOnScrollListener(recyclerListener);
                if (recyclerScrollListeners.get(container.hashCode()) == recyclerListener)
                    recyclerScrollListeners.remove(container.hashCode());
            }
        } else if (viewElement instanceof ScrollView) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (scrollChangeListener != null) {
                    // This clears the single dispatcher set in attachScrollListener, which also
                    // stops events for other handlers still in the map.
                    viewElement.setOnScrollChangeListener(null);
                    if (scrollChangeListeners.get(container.hashCode()) == scrollChangeListener)
                        scrollChangeListeners.remove(container.hashCode());
                }
            } else {
                if (viewElement instanceof CompatScrollView) {
                    if (appCompatScrollListener != null)
                        ((CompatScrollView) viewElement).setAppCompatOnScrollChangeListener(null);
                } else {
                    if (treeScrollListener != null)
                        viewElement.getViewTreeObserver().removeOnScrollChangedListener(treeScrollListener);
                }
            }
        } else {
            Log.e("ViewType", "Unsupported View Type");
            // Rejects the same view types that setUnderstitial2 rejects.
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    /**
     * STANDARD pins the child to the initial top, and UNIVERSAL does the same after first resizing
     * the container to the element's height. MINI pins the child between top and bottom according
     * to how much of it is visible.
     */
    public enum UnderstitialType {
        STANDARD,
        MINI,
        UNIVERSAL
    }
}
