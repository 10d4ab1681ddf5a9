/*
 * Builds one page of the clipart picker from its arguments bundle: a category list, a clipart grid
 * for a pack id, or a decor grid when decor is set. Each view creation registers a local receiver
 * for pack updates, and each view teardown unregisters it. On a broadcast, every visible and
 * resumed fragment in the same manager is detached and reattached so its view is rebuilt. Visible
 * fragments that are not yet resumed are refreshed on this fragment's next onResume instead. The
 * grid adapter calls back through DownloadButtonListener to slide the download button in and out.
 */
package com.ixlevia.cliparts.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlevia.cliparts.visual.adapter.ClipartCategoriesAdapter;
import com.ixlevia.cliparts.visual.adapter.ClipartGridAdapter;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.BroadcastActions;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.TouchFeedbackListener;

import java.util.List;

public class ClipartSwipeyTabsFragment extends Fragment implements ClipartGridAdapter.DownloadButtonListener {

    /**
     * The fragment must be created through this factory, or be given both keys, because
     * onCreateView reads packId and decor from the bundle without a check.
     */
    public static Fragment newInstance(int id, boolean decor) {
        Fragment f = new ClipartSwipeyTabsFragment();

        Bundle args = new Bundle();
        args.putInt("packId", id);
        args.putBoolean("decor", decor);
        f.setArguments(args);

        return f;
    }

    /**
     * Replaced on every onCreateView and unregistered in onDestroyView, so one receiver is
     * registered per live view.
     */
    private ReloadReceiver reloadReceiver;
    /**
     * Set when a refresh finds a visible fragment that is not yet resumed; the next onResume of
     * this fragment consumes it.
     */
    private boolean reloadOnResume = false;
    private View downloadButton;
    /**
     * Pixel offset, read from a dimension resource, that hideDownloadButton moves the button to; a
     * translation of 0 is the shown position.
     */
    private int downloadButtonTranslateY;
    /**
     * Guards show and hide: while one animation runs, further requests are dropped rather than
     * queued, so a hide that arrives mid-show is lost.
     */
    private boolean isAnimating;

    public ClipartSwipeyTabsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        reloadReceiver = new ReloadReceiver();
        // Registered here so that pack updates arriving while the page is shown trigger a rebuild;
        // it is paired with the unregister in onDestroyView.
        manager.registerReceiver(reloadReceiver, new IntentFilter(BroadcastActions.ACTION_PACKS_UPDATED));
        int packId = getArguments().getInt("packId");
        downloadButtonTranslateY = getResources().getDimensionPixelOffset(R.dimen.download_btn_translate_y);
        return getArguments().getBoolean("decor") ? createDecorView(inflater, container, packId) : createContentView(inflater, container, packId);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, int packId) {
        ViewGroup view;
        ClipartGridAdapter adapter;

        // On phones, pack id -1 shows the category list. On tablets the case falls into default
        // and builds a grid for -1 like any other pack, while the activity shows its own category
        // list beside the pager.
        switch (packId) {
            case -1:
				if(!PSApplication.isTablet()) {
					view = (ViewGroup) inflater.inflate(R.layout.cliparts_categories_list_view, (ViewGroup) null);
					ListView listView = view.findViewById(R.id.cliparts_category_list);
					ClipartCategoriesAdapter categoryAdapter = new ClipartCategoriesAdapter(getActivity(), false);
					listView.setAdapter(categoryAdapter);
					break;
				}
                //break statement purposely omitted
            default:
                view = (ViewGroup) inflater.inflate(R.layout.cliparts_grid_activity_fragment, (ViewGroup) null);
                downloadButton = view.findViewById(R.id.download_button);
                downloadButton.setOnTouchListener(new TouchFeedbackListener());
                downloadButton.setVisibility(View.VISIBLE);
                adapter = new ClipartGridAdapter(getActivity(), view, packId, false);
                // Registering this fragment lets the adapter drive the show and hide animations of
                // the download button.
                adapter.setDownloadButtonListener(this);
        }
        return view;

    }

    /**
     * When no decor pack is installed nothing is inflated, and no view is returned.
     */
    private View createDecorView(LayoutInflater inflater, ViewGroup container, int packId) {
        ViewGroup view = null;
        if (!PackagesStore.noDecorPacksInstalled()) {
            view = (ViewGroup) inflater.inflate(R.layout.cliparts_grid_activity_fragment, (ViewGroup) null);
            downloadButton = view.findViewById(R.id.download_button);
            downloadButton.setOnTouchListener(new TouchFeedbackListener());
            downloadButton.setVisibility(View.VISIBLE);
            ClipartGridAdapter adapter = new ClipartGridAdapter(getActivity(), view, packId, true);
            adapter.setDownloadButtonListener(this);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is not saved.
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so the refresh can set it again if another
        // visible fragment is still not resumed.
        if (reloadOnResume) {
            reloadOnResume = false;
            refreshVisibleFragments();
        }
    }

    /**
     * Detaching and reattaching in one transaction tears down and recreates each fragment's view,
     * so onCreateView runs again and builds new adapters from current pack data.
     */
    public void refreshVisibleFragments() {
        // The parent manager holds this fragment and its sibling pages; the child manager is used
        // only when this fragment has no parent manager.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        if (fragment.isVisible() && fragment.isResumed()) {
                            fm.beginTransaction().detach(fragment).attach(fragment).commit();
                        } else if (fragment.isVisible() && !fragment.isResumed()) {
                            // The flag is stored on this fragment, so the deferred refresh happens
                            // on this fragment's next onResume, which runs the loop over all
                            // fragments again.
                            reloadOnResume = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from unregistering is swallowed, so view teardown always completes.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
        } catch (Exception ignored) {
        }
    }

    private void showDownloadButton(boolean animate) {
        // Runs only when the button is not already at 0. With animate false the duration is 0, but
        // the end listener still runs and re-enables the button.
        if (downloadButton.getTranslationY() != 0 && !isAnimating) {
            isAnimating = true;
            // The button is disabled while it moves so taps cannot land mid-slide; onAnimationEnd
            // enables it again.
            downloadButton.setEnabled(false);
            downloadButton.animate()
                    .translationY(0)
                    .setDuration(animate ? 200 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            downloadButton.setEnabled(true);
                            downloadButton.setVisibility(View.VISIBLE);
                            isAnimating = false;
                        }
                    });
        }
    }

    private void hideDownloadButton(boolean animate) {
        // Mirrors showDownloadButton, with downloadButtonTranslateY as the target; the button
        // stays VISIBLE, so hiding is only a translation and not a visibility change.
        if (downloadButton.getTranslationY() != downloadButtonTranslateY && !isAnimating) {
            isAnimating = true;
            downloadButton.setEnabled(false);
            downloadButton.animate()
                    .translationY(downloadButtonTranslateY)
                    .setDuration(animate ? 200 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            downloadButton.setEnabled(true);
                            downloadButton.setVisibility(View.VISIBLE);
                            isAnimating = false;
                        }
                    });
        }
    }

    @Override
    public void onShowDownloadButton(boolean animate) {
        showDownloadButton(animate);
    }

    @Override
    public void onHideDownloadButton(boolean animate) {
        hideDownloadButton(animate);
    }

    /**
     * LocalBroadcastManager delivers ACTION_PACKS_UPDATED here on the main thread, and each
     * delivery rebuilds the visible pages.
     */
    private class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVisibleFragments();
        }
    }
}
