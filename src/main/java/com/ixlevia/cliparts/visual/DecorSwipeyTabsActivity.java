/*
 * Shows installed decor packs in a pager, with a swipeable tab strip above it and, on tablets, a
 * category list beside it. It then either returns the chosen pack id to the caller or opens the
 * sticker editor for that pack. onCreate registers a local download receiver and then either opens
 * the pack store or builds the tabs. setupTabs runs again after the store returns and after a
 * decor-pack broadcast with state 3. selectedPackId is shared by the click, back and store paths:
 * finish() returns it only while it is non-negative, so paths that must not return a pack reset it
 * to -1 first.
 */
package com.ixlevia.cliparts.visual;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.cliparts.components.ClipartSwipeyTabsFragment;
import com.ixlevia.cliparts.session.DecorSessionState;
import com.ixlevia.cliparts.utils.CustomViewPager;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.cliparts.visual.adapter.ClipartCategoriesAdapter;
import com.ixlevia.cliparts.visual.adapter.ClipartSwipeyTabs;
import com.ixlevia.cliparts.visual.adapter.TabIndicatorProvider;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class DecorSwipeyTabsActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager viewPager;
    private ClipartSwipeyTabs tabs;
    private TabsPagerAdapter pagerAdapter;
    private ListView categoryList;
    private ClipartCategoriesAdapter categoryAdapter;
    private DownloadResultReceiver downloadReceiver;

    /**
     * Starts from the LAST_DECOR_ID setting, so a finish() that no path has reset returns that
     * saved id.
     */
    private int selectedPackId = -1;
    /**
     * Pack id reported by the pack store; used only when the launch intent has no packId extra.
     */
    private int requestedPackId = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cliparts_swipey_main);

        selectedPackId = PSApplication.getInstance().getSettings().getInt("LAST_DECOR_ID");

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabs = (ClipartSwipeyTabs) findViewById(R.id.swipeytabs);

        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver = new DownloadResultReceiver(),
                new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

        PSApplication.getInstance().registerActivity(this);

        // With no decor pack installed there is nothing to page through, so the store opens first
        // and the tabs are built in onActivityResult.
        if (PackagesStore.noDecorPacksInstalled()) {
            openPackStore();
        } else {
            reloadTabs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is openPackStore's request code. super.finish() bypasses the override below, so
        // closing here sets no result and saves no tab.
        if (requestCode == 1111) {
            if (PackagesStore.noDecorPacksInstalled()) {
                super.finish();
            } else {
                if (data != null) {
                    requestedPackId = data.getIntExtra("LAST_DOWNLOADED_PACK_ID", -1);
                }
                reloadTabs();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the selection means backing out sets no result.
        selectedPackId = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        DecorSessionState.getInstance().reset();
        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Rebuilds the tabs only for state 3 on a decor pack, jumping to that pack's tab. Missing
     * extras throw inside the try and the broadcast is ignored.
     */
    private class DownloadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int state = intent.getExtras().getInt("INTERNAL_CODE_KEY");
                final int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
                if (state == 3 && PackagesStore.isDecorPack(packId)) {
                    setupTabs(packId);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The download button opens the store, TextViews carry a page index as their id, and any
        // other view's id is taken as a pack id.
        if (v.getId() == R.id.download_button) {
            // запускаем экран с аддонами
            openPackStore();
        } else if (v instanceof TextView) {
            DecorSessionState.getInstance().setSelectedTab(v.getId());
            viewPager.setCurrentItem(v.getId(), false);
            if (categoryList != null) {
                categoryAdapter.selectCategory(v.getId());
                categoryAdapter.notifyDataSetChanged();
            }
        } else {
            selectedPackId = v.getId();
            // Under command 43 or 44, the id is kept and finish() hands it to the caller.
            // Otherwise the editor opens and the id is reset, so nothing is returned.
            if (!isCommand44() && !isCommand43()) {
                // start decor activity
                selectedPackId = v.getId();
                Intent intent = new Intent(this, EditorStickersActivity.class);
                intent.putExtra("id", Integer.valueOf(selectedPackId));
                intent.putExtra("IS_DECOR", 1);
                startActivity(intent);

                // сбрасываем packId для возврата
                selectedPackId = -1;
            }
            finish();
        }
    }

    /**
     * Clears the selection before leaving; the store's reply arrives in onActivityResult under
     * request code 1111.
     */
    private void openPackStore() {
        selectedPackId = -1;
        Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
        intent.putExtra("packtype", 1100);
        startActivityForResult(intent, 1111);
    }

    public boolean isCommand44() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") &&
                intent.getExtras().getInt("command") == 44;
    }

    @Override
    public void finish() {
        // A result is set only for non-negative ids.
        if (selectedPackId >= 0) {
            Intent data = new Intent();
            data.putExtra("id", Integer.valueOf(selectedPackId));
            setResult(RESULT_OK, data);
        }
        // Saved as a string under the key setupTabs reads to restore the tab.
        PSApplication.getInstance().getSettings().putString("DECOR_LAST_TAB_ID2", String.valueOf(viewPager.getCurrentItem()));
        super.finish();
    }

    private boolean isCommand43() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") &&
                intent.getExtras().getInt("command") == 43;
    }

    /**
     * A packId extra on the launch intent wins; otherwise the id from the last store result is
     * used, which is -1 when there is none.
     */
    private int getRequestedPackId() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("packId") ?
                intent.getExtras().getInt("packId") : requestedPackId;
    }

    private void reloadTabs() {
        setupTabs(getRequestedPackId());
    }

    /**
     * The page comes from packId's tab when packId is not -1, otherwise from the saved tab, and 0
     * is used when it is out of range. Example: with packs [favorites, A, B] and B's id, the page
     * is 2; with -1 and a saved tab of 5, 5 >= 3, so the page is 0.
     */
    private void setupTabs(final int packId) {
        // инициализируем pagerAdapter
        if (pagerAdapter == null) {
            pagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        } else {
            pagerAdapter.refreshPacks();
            // An empty list after the refresh closes the activity without a result, but the rest
            // of this method still runs.
            if (pagerAdapter.getCount() == 0) {
                // нужно закрыть текущую активити
                super.finish();
            }
        }

        int tab1 = -1;
        if (packId != -1) {
            // findTabPosition returns 0 for an unlisted id, so such an id selects the first page
            // instead of the saved one.
            tab1 = pagerAdapter.findTabPosition(packId);
        }

        final int lastSelectedTab = PSApplication.getInstance().getSettings().getInt("DECOR_LAST_TAB_ID2");
        int tab = tab1;
        if (tab == -1) {
            tab = lastSelectedTab;
        }

        if (tab < 0 || tab >= pagerAdapter.getCount()) {
            tab = 0;
        }
        final boolean isDisplayedOnlyDefault = pagerAdapter.getCount() == 1;

        final int pageToSelect = tab;

        // The strip gets the adapter only after its next layout, when it has a real width. The
        // listener removes itself so this runs once. setAdapter resets the strip's selection to 0,
        // so onPageSelected follows it.
        tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                tabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tabs.setAdapter(pagerAdapter);
                tabs.onPageSelected(pageToSelect);
            }
        });
        tabs.setVisibility(View.VISIBLE);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);

        if (PSApplication.isTablet()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            categoryList = (ListView) findViewById(R.id.cliparts_category_list);
            // A single page hides the category list and its separator.
            categoryList.setVisibility(isDisplayedOnlyDefault ? View.GONE : View.VISIBLE);
            RelativeLayout separatorLayout = (RelativeLayout) findViewById(R.id.separator_layout);
            separatorLayout.setVisibility(isDisplayedOnlyDefault ? View.GONE : View.VISIBLE);
            categoryAdapter = new ClipartCategoriesAdapter(this, true);

            if (!PackagesStore.noDecorPacksInstalled()) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryList.getLayoutParams();
                // The list takes a third of the screen width; for example, 1080 px gives 360.
                params.width = displaymetrics.widthPixels / 3;
                categoryList.setLayoutParams(params);
                categoryList.setAdapter(categoryAdapter);
            }
        }
        viewPager.setCurrentItem(tab);
        tabs.onPageSelected(tab);
        if (categoryList != null) {
            categoryList.setSelection(tab);
        }
    }

    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }

    /**
     * Also keeps the tablet category list highlighted and scrolled to the page under the scroll
     * position.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (categoryList != null) {
            categoryAdapter.selectCategory(position);
            categoryAdapter.notifyDataSetChanged();
            categoryList.setSelection(position);
            categoryList.invalidate();
        }
    }

    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
    }

    /**
     * Holds one page per entry in packs: a favorites entry with id -100 first when
     * FavoriteStickers is non-empty, then each installed pack in DECOR_PACKS order. It also builds
     * the strip's tab labels.
     */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter implements TabIndicatorProvider {
        private final Context context;

        private ArrayList<PackInfo> packs;

        TabsPagerAdapter(Context c, FragmentManager fm) {
            super(fm);
            context = c;

            packs = new ArrayList<PackInfo>();
            // добавляем в начале избранное
            if (!FavoriteStickers.getInstance().isEmpty()) {
                packs.add(new PackInfo(-100, "", "", 0));
            }

            for (int packId : PackagesStore.DECOR_PACKS) {
                PackInfo pack = PackagesStore.getInstance().getPack(packId);
                if (pack.isInstalled()) {
                    packs.add(pack);
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            return ClipartSwipeyTabsFragment.newInstance(packs.get(i).getId(), true);
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        /**
         * Returning null means no fragment state is saved with the pager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Failures while removing a page fragment are ignored.
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public TextView createTabView(final int position, ClipartSwipeyTabs root) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.cliparts_swipey_tab_indicator, root, false);

            final int packId = packs.get(position).getId();
            // -100 labels the favorites tab and -99 the default tab; other ids take their name
            // from PackagesStore.
            if (packId == -100) {
                textView.setText(R.string.favorites);
            } else if (packId == -99) {
                textView.setText(R.string.default_tab_text);
            } else {
                textView.setText(PackagesStore.getPackName(packId));
            }

            textView.setTextSize(20);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            return textView;
        }

        /**
         * Unlike the constructor, this also drops null lookups.
         */
        void refreshPacks() {
            packs.clear();

            // нужно ли удалить категорию Избранное
            final boolean needRemoveFavorites = FavoriteStickers.getInstance().isEmpty();
            // добавляем в начале избранное
            if (!needRemoveFavorites) {
                packs.add(new PackInfo(-100, "", "", 0));
            }

            for (int packId : PackagesStore.DECOR_PACKS) {
                packs.add(PackagesStore.getInstance().getPack(packId));
            }

            // Drops null lookups, packs that are not installed (favorites excepted), and favorites
            // when FavoriteStickers is empty.
            for (Iterator<PackInfo> iterator = packs.iterator(); iterator.hasNext(); ) {
                PackInfo info = iterator.next();
                // удаляем если пака нет или избранное (при необходимости)
                if (info == null || !info.isInstalled() && info.getId() != -100 ||
                        (info.getId() == -100 && needRemoveFavorites)) {
                    iterator.remove();
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the index of the first matching id, or 0 when none matches.
         */
        int findTabPosition(int packId) {
            int res = 0;
            for (PackInfo pack : packs) {
                if (pack.getId() == packId) {
                    return res;
                }
                res++;
            }
            return 0;
        }
    }
}
