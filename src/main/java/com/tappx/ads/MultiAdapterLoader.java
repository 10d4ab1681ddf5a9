/*
 * Loads an ad through the first adapter factory, in list order, that accepts it, and keeps at most
 * one pending and one shown adapter, each with its own AdapterCallbacks holder. Callbacks compare
 * their holder with the current pending or shown one, so events from replaced or destroyed
 * adapters are dropped. When the pending adapter loads, it destroys the old shown adapter and
 * detaches its view, becomes the shown one, and passes the ad and view to the listener.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class MultiAdapterLoader extends BaseAdLoader implements AdLoader {

    /**
     * Holds AdAdapter.AdAdapterFactory items despite the raw type; loadAdapter casts each one.
     */
    private final List adapters;
    private AdapterCallbacks pendingHolder;
    private AdLoader.AdLoaderListener listener;
    private AdapterCallbacks shownHolder;

    private AdAdapter pendingAdapter;
    private AdAdapter shownAdapter;

    public MultiAdapterLoader(final List adapters) {
        this.adapters = adapters;
    }

    @Override
    public void setListener(final AdLoader.AdLoaderListener listener) {
        this.listener = listener;
    }

    private AdapterCallbacks wrap(final AdAdapter adapter) {
        return new AdapterCallbacks(adapter);
    }

    private void detachFromParent(final View view) {
        final ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(view);
        }
    }

    @Override
    protected void notifyError(final AdError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    protected boolean loadAdapter(final Context context, final Ad ad) {
        // The holder is stored as pending before load is called, so a callback fired during load
        // already passes the staleness check. Returns false, changing nothing, when no factory
        // accepts the ad.
        final Iterator it = adapters.iterator();
        while (it.hasNext()) {
            final AdAdapter.AdAdapterFactory factory = (AdAdapter.AdAdapterFactory) it.next();
            if (factory.accepts(ad)) {
                pendingAdapter = factory.create();
                pendingHolder = wrap(pendingAdapter);
                pendingAdapter.load(context, pendingHolder, ad);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void destroyShown() {
        if (shownAdapter != null) {
            // The view is read through a weak reference and may already be gone; when present it
            // is detached so the old ad leaves the layout before its adapter is destroyed.
            final View view = shownHolder.getView();
            if (view != null) {
                detachFromParent(view);
            }
            shownAdapter.destroy();
            shownAdapter = null;
            shownHolder = null;
        }
    }

    @Override
    protected void destroyPending() {
        // Clearing the holder makes any later callback from the destroyed adapter count as stale
        // and be ignored.
        if (pendingAdapter != null) {
            pendingAdapter.destroy();
            pendingAdapter = null;
            pendingHolder = null;
        }
    }

    // Callbacks
    private final class AdapterCallbacks implements AdAdapter.AdAdapterListener {

        private final AdAdapter adapter;
        private WeakReference viewRef;

        private AdapterCallbacks(AdAdapter adapter) {
            this.adapter = adapter;
        }

        // Returns true if this is not the current pending holder
        private boolean isStalePending() {
            return this != pendingHolder;
        }

        // Returns true if this is not the current shown holder
        private boolean isStaleShown() {
            return this != shownHolder;
        }

        // AdAdapterListener interface
        @Override
        public void onAdFailed(AdError error) {
            if (isStalePending()) {
                return;
            }
            onLoadFailed();
        }

        @Override
        public void onAdLoaded(View view) {
            if (isStalePending()) {
                return;
            }
            onLoadSucceeded();

            // The pending adapter becomes the shown one
            pendingAdapter = null;
            pendingHolder = null;

            // Destroy whatever was there
            destroyShown();

            // Preserve the new view and publish it
            viewRef = new WeakReference(view);
            // Only a weak reference to the view is kept, so getView returns null once nothing else
            // holds the view.
            shownHolder = this;
            shownAdapter = getAdapter();
            // The listener is not null-checked here, so setListener must be called before any load
            // completes.
            listener.onAdLoaded(getAd(), view);
        }

        @Override
        public void onImpression() {
            // Impressions from the current shown adapter are accepted but not forwarded.
            if (isStaleShown()) {
                return;
            }
        }

        @Override
        public void onClicked() {
            if (isStaleShown()) {
                return;
            }
            // Forward to listener
            listener.onAdClicked(getAd());
        }

        @Override
        public void onClosed() {
            if (isStaleShown()) {
                return;
            }
            // Forward to listener
            listener.onAdClosed(getAd());
        }

        @Override
        public void onCompleted() {
            if (isStaleShown()) {
                return;
            }
            // Forward to listener
            listener.onAdCompleted(getAd());
        }

        // Useful methods
        public AdAdapter getAdapter() {
            return adapter;
        }

        public Ad getAd() {
            return adapter.getAd();
        }

        protected View getView() {
            final Reference ref = viewRef;
            return ref != null ? (View) ref.get() : null;
        }
    }
}
