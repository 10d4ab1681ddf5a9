/*
 * Hosts the clipart picker: a CustomViewPager with one page per sticker pack, a tab strip kept in
 * step with it, and on tablets a category list beside the pager. setupTabs builds or reloads the
 * pager adapter and chooses the start page from a requested pack id, a just-downloaded pack or the
 * last stored tab. It runs at creation, after returning from the add-ons screen and on each
 * packs-updated broadcast. Clicking a clip either opens the sticker editor or, when the activity
 * was launched with command 41 or 42, finishes with the clip id as the result. finish() always
 * stores the current page for the next launch.
 */
package com.ixlevia.cliparts.visual;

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

import com.ixlevia.cliparts.session.ClipartSessionState;
import com.ixlevia.cliparts.components.ClipartSwipeyTabsFragment;
import com.ixlevia.cliparts.utils.CustomViewPager;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.cliparts.visual.adapter.ClipartCategoriesAdapter;
import com.ixlevia.cliparts.visual.adapter.ClipartSwipeyTabs;
import com.ixlevia.cliparts.visual.adapter.TabIndicatorProvider;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.BroadcastActions;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Tabbed Activity Using Swipey Tabs and a ViewPager
 */
public class ClipartSwipeyTabsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ClipartSwipeyTabs swipeyTabs;
    private TabsAdapter tabsAdapter;
    private CustomViewPager viewPager;
    private ListView categoryList;
    private ClipartCategoriesAdapter categoryAdapter;
    /**
     * Clip id that finish() returns when it is zero or more. It starts as the stored
     * LAST_STICKER_ID and is reset to -1 on back press, on the download button and after opening
     * the editor, so no result is set in those cases.
     */
    private int selectedId = -1;
    private PackChangeReceiver packChangeReceiver;
    /**
     * Pack id returned by the add-ons screen; getRequestedPackId and setupTabs use it to open on
     * that pack.
     */
    private int downloadedPackId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliparts_swipey_main);

        selectedId = PSApplication.getInstance().getSettings().getInt("LAST_STICKER_ID");

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        swipeyTabs = (ClipartSwipeyTabs) findViewById(R.id.swipeytabs);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        packChangeReceiver = new PackChangeReceiver();
        // Unregistered in onDestroy; each broadcast rebuilds the tabs.
        manager.registerReceiver(packChangeReceiver, new IntentFilter(BroadcastActions.ACTION_PACKS_UPDATED));
        PSApplication.getInstance().attachActivity(this);
        setupTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1111 is the request code that onClick uses when it starts the add-ons screen.
        if (requestCode == 1111) {
            if (data != null) {
                downloadedPackId = data.getIntExtra("LAST_DOWNLOADED_PACK_ID", -1);
            }

            // The tabs are rebuilt even when no data came back, so packs installed in the meantime
            // still appear.
            setupTabs();
        }
    }


    @Override
    public void onBackPressed() {
        selectedId = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Session state, such as the category set in onClick, is cleared before teardown.
        ClipartSessionState.getInstance().clear();
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(packChangeReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Three kinds of click arrive here: the download button, a TextView whose id is a page
        // index, and any other view whose id is a clip id.
        if (v.getId() == R.id.download_button) {
            selectedId = -1;
            Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
            intent.putExtra("packtype", 100);
            startActivityForResult(intent, 1111);
        } else {
            if (v instanceof TextView) {
                ClipartSessionState.getInstance().setCategoryId(v.getId());
                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(v.getId(), false);
                // categoryList is set only on tablets, so phones skip the list update.
                if (categoryList != null) {
                    categoryAdapter.selectCategory(v.getId());
                    categoryAdapter.notifyDataSetChanged();
                }
            } else {
                selectedId = v.getId();
                // Without command 41 or 42, the clip opens in the editor and selectedId is
                // cleared, so finish() returns no result. With either command the id stays set and
                // finish() hands it back to the caller.
                if (!isStickerCommand() && !isPackCommand()) {
                    Intent intent = new Intent(this, EditorStickersActivity.class);
                    intent.putExtra("id", Integer.valueOf(selectedId));
                    startActivity(intent);
                    selectedId = -1;
                }

                finish();
            }
        }
    }

    public boolean isStickerCommand() {

        Intent intent = getIntent();
        // True only when the launch intent carries a command extra equal to 42; isPackCommand
        // checks for 41 the same way.
        return (intent != null) && (intent.getExtras() != null) && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 42;
    }

    @Override
    public void finish() {

        if (selectedId >= 0) {
            Intent intent = new Intent();
            intent.putExtra("id", Integer.valueOf(selectedId));
            setResult(RESULT_OK, intent);
        }

        // Stored as a string under CLIPART_LAST_TAB_ID; setupTabs reads it back and clamps it to
        // the current tab count.
        PSApplication.getInstance().getSettings().putString("CLIPART_LAST_TAB_ID", String.valueOf(viewPager.getCurrentItem()));

        super.finish();
    }

    private boolean isPackCommand() {

        Intent intent = getIntent();
        return (intent != null) && (intent.getExtras() != null) && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 41;
    }

    private int getRequestedPackId() {

        int packId;
        Intent intent = getIntent();
        // An explicit packId extra takes precedence over a just-downloaded pack; -1 from either
        // source means no pack was requested.
        if ((intent != null) && (intent.getExtras() != null) && (intent.getExtras().containsKey("packId"))) {
            packId = intent.getExtras().getInt("packId");
        } else {
            packId = downloadedPackId;
        }

        return packId;
    }

    private void setupTabs() {

        // The first call creates the adapter, which loads packs in its constructor; later calls
        // reload packs in place, so the pager keeps the same adapter instance.
        if (tabsAdapter == null) {
            tabsAdapter = new TabsAdapter(this, getSupportFragmentManager());
        } else {
            tabsAdapter.reloadPacks();
        }

        int tabId;

        // Example: with packs [-100, -99, 5, 7] and packId 7, the tab is 3. If the pack is absent,
        // indexOfPack gives -1 and the stored tab is used. A stored tab out of range, such as 9
        // with four tabs, falls back to page 0.
        int savedTabId = getRequestedPackId();
        if (savedTabId != -1) {
            tabId = tabsAdapter.indexOfPack(savedTabId);
        } else {
            tabId = tabsAdapter.indexOfPack(downloadedPackId);
        }

        int currentItem = PSApplication.getInstance().getSettings().getInt("CLIPART_LAST_TAB_ID");
        final int currentTabId = tabId != -1 ? tabId : currentItem;
        if (currentTabId < 0 || currentTabId >= tabsAdapter.getCount()) {
            currentItem = 0;
        } else {
            currentItem = currentTabId;
        }

        final int page = currentItem;
        final boolean isDisplayedOnlyDefault = tabsAdapter.getCount() == 1;
        // The tab strip receives its adapter only after the next layout pass; the listener removes
        // itself, so this runs once per setupTabs call.
        swipeyTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                swipeyTabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                swipeyTabs.setAdapter(tabsAdapter);
                swipeyTabs.onPageSelected(page);
            }
        });
        swipeyTabs.setVisibility(View.VISIBLE);
        viewPager.setAdapter(tabsAdapter);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, so nearby grids are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(2);

        // Tablets show a category list beside the pager; the list and its separator are hidden
        // when only the default tab exists.
        if (PSApplication.isTablet()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            categoryList = (ListView) findViewById(R.id.cliparts_category_list);
            categoryList.setVisibility(isDisplayedOnlyDefault ? View.GONE : View.VISIBLE);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.separator_layout);
            layout.setVisibility(isDisplayedOnlyDefault ? View.GONE : View.VISIBLE);
            categoryAdapter = new ClipartCategoriesAdapter(this, false);
            if (!PackagesStore.noStickerPacksInstalled()){
                RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) categoryList.getLayoutParams();
                // The list takes a third of the screen width, for example 400 px on a 1200 px
                // display; its adapter is attached only when sticker packs are installed.
                listViewParams.width = metrics.widthPixels / 3;
                categoryList.setLayoutParams(listViewParams);
                categoryList.setAdapter(categoryAdapter);
            }
        }
        // The page is applied to the pager and the tab strip right away; the layout listener
        // repeats the selection on the tab strip once its adapter is set.
        viewPager.setCurrentItem(page);
        swipeyTabs.onPageSelected(page);

        if (categoryList != null) {
            categoryList.setSelection(page);
        }
    }

    /**
     * Pager adapter that supplies a clipart fragment and a tab indicator for each pack.
     * Pack id -100 is the favorites tab, -99 the default tab.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter implements TabIndicatorProvider {
        private final Context context;
        /**
         * Current tabs in page order, indexed by getItem, getCount, createTabView and indexOfPack;
         * the list changes only through reloadPacks, which notifies the pager afterwards.
         */
        private ArrayList<PackInfo> packs;

        TabsAdapter(Context context, FragmentManager fm) {
            super(fm);

            this.context = context;
            packs = new ArrayList<>();
            // Packs are loaded and filtered during construction, so getCount is already correct
            // when the pager first asks.
            reloadPacks();
        }

        /**
         * Rebuilds the list in this order: favorites (-100) only when FavoriteStickers is not empty,
         * default (-99) always, then installed packs in STICKER_PACKS order. Returns true when
         * favorites were left out.
         */
        private boolean loadPacks() {
            packs.clear();
            boolean needRemoveFavorites = FavoriteStickers.getInstance().isEmpty();
            if (!needRemoveFavorites) {
                packs.add(new PackInfo(-100, "", "", 0));
            }
            packs.add(new PackInfo(-99, "", "", 0));
            for (int id : PackagesStore.STICKER_PACKS) {
                final PackInfo p = PackagesStore.getInstance().getPack(id);
                if (p.isInstalled()) {
                    packs.add(p);
                }
            }
            return needRemoveFavorites;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a non-decor fragment for the pack id; -100 and -99 take the fragment's
            // grid branch.
            return ClipartSwipeyTabsFragment.newInstance(packs.get(position).getId(), false);
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no fragment states, so after recreation getItem
            // builds the pages anew.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Any exception from the base removal is swallowed.
                super.destroyItem(container, position, object);
            } catch (Exception ignored) {
            }
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        @Override
        public TextView createTabView(final int position, ClipartSwipeyTabs root) {
            TextView tabIndicator = (TextView) LayoutInflater.from(context).inflate(R.layout.cliparts_swipey_tab_indicator, root, false);
            final int packId = packs.get(position).getId();
            // -100 and -99 are synthetic entries with empty names, so they are labelled from
            // string resources; real packs are named through PackagesStore.
            if (packId == -100) {
                tabIndicator.setText(R.string.favorites);
            } else if (packId == -99) {
                tabIndicator.setText(R.string.default_tab_text);
            } else {
                tabIndicator.setText(PackagesStore.getPackName(packId));
            }
            tabIndicator.setTextSize(20);
            tabIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each tab, so a click jumps to the page that this
                    // tab was created for.
                    viewPager.setCurrentItem(position);
                }
            });

            return tabIndicator;
        }

        void reloadPacks() {
            // loadPacks already leaves out uninstalled packs and, when FavoriteStickers is empty,
            // favorites; the iterator pass then also removes installed free packs.
            boolean needRemoveFavorites = loadPacks();
            Iterator<PackInfo> iterator = packs.iterator();
            while (iterator.hasNext()) {
                PackInfo p = iterator.next();
                // Because && binds tighter than ||, this removes null entries, real packs that are
                // not installed or are free, and favorites when FavoriteStickers is empty. An
                // installed free pack is removed; an installed paid pack stays.
                if (p == null || (!p.isInstalled() || p.isFree()) && (p.getId() != -100 && p.getId() != -99) || (p.getId() == -100 && needRemoveFavorites)) {
                    iterator.remove();
                }
            }
            // Tells the pager that the page list changed, so it queries getCount and getItem
            // again.
            notifyDataSetChanged();
        }

        int indexOfPack(int id) {
            int i = 0;
            for (PackInfo p : packs) {
                // A linear scan that returns the first position with a matching id, or -1 when
                // none matches.
                if (p.getId() == id) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        swipeyTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        swipeyTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // On tablets the category list follows every scroll callback, where position is the left
        // page during a drag, so the highlight moves while the pager scrolls.
        if (categoryList != null) {
            categoryAdapter.selectCategory(position);
            categoryAdapter.notifyDataSetChanged();
            categoryList.setSelection(position);
            categoryList.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        swipeyTabs.onPageSelected(position);
    }

    private class PackChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception from the rebuild is swallowed, so onReceive never passes an error
                // on.
                setupTabs();
            } catch (Exception ignored) {
            }
        }
    }
}
