/*
 * Shows sticker packs as swipeable tabs backed by a pager and returns or forwards the sticker id
 * the user taps. The pager adapter builds its pack list from the pack manager and also serves as
 * the tab-title provider, so the pager and tab strip share one list. Tab selection is rebuilt by
 * setupTabs on create, after the add-ons screen returns and when a download finishes. Page-change
 * callbacks are passed to the tab strip so it follows the pager. The chosen id and the last pager
 * index are saved in finish.
 */
package com.ixlevia.telmelix.visual.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.constants.DownloadConstants;
import com.ixlevia.telmelix.data.PackData;
import ui.geometry.DownloadEvent;
import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.PurchaseHelper;
import com.ixlevia.telmelix.utils.ResourceManager;
import com.ixlevia.telmelix.visual.fragments.ClipartPageFragment;
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs;
import com.ixlevia.telmelix.visual.components.CustomViewPager;
import com.ixlevia.telmelix.visual.components.TabViewProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClipartSwipeyTabsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager viewPager;
    private ClipartSwipeyTabs tabsView;
    private TabsAdapter adapter;
    /**
     * Sticker id to return as the result when the activity finishes; -1 means no result is set.
     */
    private int currentId = -1;
    /**
     * Pack id reported by the add-ons screen, used to preselect that pack's tab.
     */
    private int downloadedPackId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clipart_swipey_tabs);

        // Starts from the last stored sticker id, so finishing without a tap still returns it.
        currentId = AppCore.getPreferences().getIntWithDefault("LAST_STICKER_ID", 0);

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        tabsView = (ClipartSwipeyTabs) findViewById(R.id.swipey_tabs);
        ActivityThemeHelper.apply(this);
        // Needs both views found above, because setupTabs uses them straight away.
        setupTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is the request code used when opening the add-ons screen; the tabs are rebuilt so
        // new or removed packs appear.
        if (requestCode == 1111) {
            if (data != null) {
                downloadedPackId = data.getIntExtra("LAST_DOWNLOADED_PACK_ID", -1);
            }
            setupTabs();
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the id means finish sets no result, so going back returns nothing to the
        // caller.
        currentId = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ResourceManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The add-ons button opens the add-ons screen for a result; every other clicked view's id
        // is taken as the sticker id.
        if (v.getId() == R.id.add_ons_button) {
            currentId = -1;
            Intent i = new Intent(this, AddOnsSwipeyTabsActivity.class);
            i.putExtra("packtype", 100);
            startActivityForResult(i, 1111);
        } else {
            currentId = v.getId();
            Intent intent = getIntent();
            boolean isNoAraseClicked = intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 42;
            Intent i = getIntent();
            boolean isAreaClicked = i != null && i.getExtras() != null && i.getExtras().containsKey("command") && i.getExtras().getInt("command") == 41;

            // With command 42 or 41 in the extras, the activity only finishes and finish returns
            // the id. Otherwise the editor is started with the caller's extras plus "id".
            // FLAG_ACTIVITY_FORWARD_RESULT sends the editor's result to this activity's caller.
            if (!isNoAraseClicked && !isAreaClicked) {
                i = new Intent(this, EditorStickersActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                Bundle b = new Bundle();
                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    b.putAll(extras);
                }

                b.putInt("id", currentId);
                i.putExtras(b);

                startActivity(i);

                // Reset so finish does not set its own result over the forwarded one.
                currentId = -1;
            }

            finish();
        }
    }

    @Override
    public void finish() {
        // Attaches the chosen id only when a sticker was picked (id >= 0).
        if (currentId >= 0) {
            Intent i = new Intent();
            i.putExtra("id", Integer.valueOf(currentId));
            setResult(RESULT_OK, i);
        }

        // Saves the pager index so setupTabs can reopen the same tab.
        AppCore.getPreferences().putString("CLIPART_LAST_TAB_ID", String.valueOf(viewPager.getCurrentItem()));

        super.finish();
    }

    private int getRequestedPackId() {
        int requestedPackId;

        Intent intent = getIntent();
        // A "packId" extra from the launching intent takes priority over a pack id returned by the
        // add-ons screen.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("packId")) {
            requestedPackId = intent.getExtras().getInt("packId");
        } else {
            requestedPackId = downloadedPackId;
        }
        return requestedPackId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so download events arriving while stopped do not rebuild
        // the tabs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onDownloadEventFinished(DownloadEvent event) {
        // Only finished downloads matter, since a pack becomes visible once it is installed and no
        // longer downloading. Errors during the rebuild are swallowed.
        if (DownloadConstants.ACTION_FINISHED.equals(event.getAction())) {
            try {
                setupTabs();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Setup the tabs and pager
     */
    private void setupTabs() {
        // The first call creates the adapter, which loads the packs. Later calls reload the
        // existing adapter's list in place.
        if (adapter == null) {
            adapter = new TabsAdapter(this, getSupportFragmentManager());
        }  else {
            adapter.loadPacks();
        }

        int selected;

        int requestedPackId = getRequestedPackId();
        if (requestedPackId != -1) {
            selected = adapter.indexOfPack(requestedPackId);
        } else {
            selected = adapter.indexOfPack(downloadedPackId);
        }

        int last = AppCore.getPreferences().getIntWithDefault("CLIPART_LAST_TAB_ID", 0);

        // Falls back to the saved tab index, then clamps it. Example: packs [-100, -99, 5, 7] with
        // requested id 7 gives index 3. If id 9 is not found, the saved index is used. A saved
        // index of 10 is out of range for 4 tabs, so tab 0 is chosen.
        if (selected == -1) {
            selected = last;
        }
        if (selected < 0 || selected >= adapter.getCount()) {
            selected = 0;
        }

        final int tab = selected;

        // One-shot layout listener: it removes itself first so it runs once, then gives the tab
        // strip its provider and selection after the strip has been laid out.
        tabsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public final void onGlobalLayout() {
                tabsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tabsView.setTabViewProvider(adapter);
                tabsView.onPageSelected(tab);
            }
        });
        tabsView.setVisibility(View.VISIBLE);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setCurrentItem(selected);
        tabsView.onPageSelected(selected);

    }

    @Override
    public void onPageScrollStateChanged(int position) {
        tabsView.onPageScrollStateChanged(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabsView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabsView.onPageSelected(position);
    }

    /**
     * Pager adapter and tab provider over one pack list. Page index i and tab i always refer to
     * the same pack.
     */
    private final class TabsAdapter extends FragmentStatePagerAdapter implements TabViewProvider {
        private final Context context;
        private ArrayList<PackData> packs;

        TabsAdapter(Context c, FragmentManager fm) {
            super(fm);
            context = c;
            packs = new ArrayList<PackData>();

            loadPacks();
        }

        @Override
        public final Parcelable saveState() {
            // Returning null saves no fragment state, so pages are rebuilt from the pack list
            // instead of restored.
            return null;
        }

        @Override
        public final Fragment getItem(int position) {
            return ClipartPageFragment.newInstance(packs.get(position).getId());
        }

        @Override
        public final int getCount() {
            return packs.size();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Exceptions from removing a page are ignored.
                super.destroyItem(container, position, object);
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public final TextView createTabView(final int position, ClipartSwipeyTabs tabsView) {
            TextView tabView = (TextView)LayoutInflater.from(context).inflate(R.layout.clipart_tab_title, tabsView, false);
            int packId = packs.get(position).getId();
            // -100 and -99 are the special cart and organiser entries added by loadPacks; they
            // have no pack title.
            if (packId == -100) {
                tabView.setText(R.string.add_to_cart_tab);
            } else if (packId == -99) {
                tabView.setText(R.string.my_organiser_tab);
            } else {
                tabView.setText(AppCore.getPackManager().getPackTitle(packId));
            }
            
            tabView.setTextSize(20);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab title moves the pager to that page.
                    viewPager.setCurrentItem(position);
                }
            });

            return tabView;
        }

        final void loadPacks() {
            // Rebuilds the list in order: cart entry (non-premium only), organiser entry, then all
            // packs from the pack manager.
            packs.clear();

            final boolean isPremium = PurchaseHelper.getInstance().isPremium();
            if (!isPremium) {
                packs.add(AppCore.getPackManager().createPack(-100, "", ""));
            }

            packs.add(AppCore.getPackManager().createPack(-99, "", ""));
            packs.addAll(AppCore.getPackManager().getAllPacks());

            // keep the special tabs and the packs that are installed and not downloading
            for (Iterator<PackData> iterator = packs.iterator(); iterator.hasNext();) {
                PackData pack = iterator.next();
                // Removes nulls, packs not installed, and packs still downloading. The special ids
                // are kept, except -100 for premium users.
                if (pack == null || !(pack.isInstalled() && !pack.isDownloading() || pack.getId() == -100 || pack.getId() == -99) || (pack.getId() == -100 && isPremium)) {
                    iterator.remove();
                }
            }

            // Tells the pager that the page count and contents may have changed.
            notifyDataSetChanged();
        }

        /**
         * Linear search that returns the index of the first pack with this id, or -1 if there is
         * none.
         */
        final int indexOfPack(int packId) {
            int i = 0;

            for (PackData pack : packs) {
                if (pack.getId() == packId) {
                    return i;
                }
                i++;
            }

            return -1;
        }
    }
}
