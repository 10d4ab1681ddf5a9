/*
 * Tabbed browser of smart-effect packs that returns the item ids the user picks to whoever started
 * it. Tapping a pack opens its contents in a chooser fragment stacked over the tabs when it is
 * ready, and otherwise shows a pack content dialog. pendingPackId and dialogPackId record which
 * pack is waited on, so onPackInstalled can close the dialog and open that pack once it installs.
 * Ids arrive through onItemsChanged or through another activity's result, are kept in
 * selectedItems, and are returned by finish, which also saves the last tab id.
 */
package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.effects.SmartEffectStore;
import app.packs.BasePackManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.StickerPackHelper;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.SearchSmartEffectsPackagesActivity;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.PackListItem;
import com.ixlevia.telmelix.visual.components.SmartEffectItemChooserFragment;
import com.ixlevia.telmelix.visual.fragments.AddOnsSwipeyTabsFragment;
import com.ixlevia.telmelix.visual.fragments.BaseAddOnsFragment;

import java.util.ArrayList;
import java.util.Collection;

import com.ixlevia.telmelix.visual.components.PackActionListener;

public class SmartEffectsSwipeyTabsActivity extends AddOnsSwipeyTabsActivity implements StickerPackHelper.ItemsListener, PackActionListener {
    /**
     * Holds a tab id, not a position, and is shared by all instances; it keeps its starting value
     * until selectTab runs and is written to preferences in finish.
     */
    protected static int lastTabIndex = 700;
    /**
     * Null until ids are delivered; finish uses null versus non-null to choose RESULT_CANCELED or
     * RESULT_OK.
     */
    private ArrayList<Integer> selectedItems;
    /**
     * Id of a pack whose download was started from the list, so onPackInstalled knows to open it;
     * -1 means none.
     */
    private int pendingPackId = -1;
    /**
     * Id of the pack whose content dialog is showing, kept in step with packDialog by the dialog
     * callbacks; -1 when none is open.
     */
    private int dialogPackId = -1;
    private PackContentDialog packDialog;

    @Override
    protected Intent createSearchIntent() {
        return new Intent(this, SearchSmartEffectsPackagesActivity.class);
    }

    @Override
    public void showPackContent(int packId) {
        prepareContentContainer();
        // The tag check means repeated calls never stack a second chooser, though the dialog is
        // still dismissed below.
        if (getSupportFragmentManager().findFragmentByTag("SmartEffectItemChooserFragment") == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SmartEffectItemChooserFragment.newInstance(packId), "SmartEffectItemChooserFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            // The drawer stays shut while the chooser is on top; onBackPressed unlocks it again.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Runs 150 ms later on the view pager's queue and closes any content dialog found by tag,
        // whether or not a chooser was just added.
        viewPager.postDelayed(this::dismissPackDialog, 150);
    }

    @Override
    protected int getTitleResId() {
        return R.string.smart_effects;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Reads only the launching intent and ignores the saved bundle; the intent must carry
        // extras, and -1 means no pack was requested.
        packId = getIntent().getExtras().getInt("ARG_PACK_ID", -1);
    }

    @Override
    public void onPackInstalled(PackListItem packListItem) {
        final Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof AddOnsSwipeyTabsFragment) {
            final BaseAddOnsFragment fragment1 = (AddOnsSwipeyTabsFragment) fragment;
            // Adds the special pack to the visible tab first, before the superclass refreshes its
            // own state for the install.
            if (SmartEffectStore.getInstance().isSpecialPackAvailable()) {
                fragment1.addSpecialPack();
            }
        }
        super.onPackInstalled(packListItem);
        // Null or not yet installed items stop here, after the superclass has already handled
        // them.
        if (packListItem == null) return;
        final PackItem pack = packListItem.getPack();
        if (!pack.isInstalled()) return;
        final int packId = pack.getPackId();
        // Only the pack being waited on goes further. For example, with pendingPackId 12 an
        // install of 12 closes any dialog, resets both ids, and opens pack 12's contents if the
        // store lists it.
        if (packId == pendingPackId || packId == dialogPackId) {
            if (packDialog != null) {
                packDialog.dismiss();
                packDialog = null;
                dialogPackId = -1;
            }
            pendingPackId = -1;
            if (AppCore.getPackManager().isPackAvailableInStore(packId)) {
                AppCore.getPackManager().notifyIdsUpdated(packId);
                showPackContent(packId);
            }
        }
    }

    @Override
    public void onPackUninstalled(PackListItem packListItem) {
        super.onPackUninstalled(packListItem);
        // Posted to the UI thread because it changes the visible fragment, whichever thread
        // delivers the uninstall.
        runOnUiThread(this::updateChooserFragment);
    }

    private void dismissPackDialog() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("PackContentDialog");
        // Found by tag rather than through packDialog, so a dialog is closed even if the shown
        // callback never recorded it.
        if (fragment != null) ((PackContentDialog) fragment).dismiss();
    }

    private void updateChooserFragment() {
        final Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof AddOnsSwipeyTabsFragment) {
            final BaseAddOnsFragment fragment1 = (AddOnsSwipeyTabsFragment) fragment;
            // The reverse of onPackInstalled: the special pack is removed from the current tab
            // once the store stops reporting it.
            if (!SmartEffectStore.getInstance().isSpecialPackAvailable()) {
                fragment1.removeSpecialPack();
            }
        }
    }

    @Override
    public void finish() {
        // Saved on every exit, including a cancelled one.
        AppCore.getPreferences().putInt("LAST_SMART_EFFECTS_TAB", lastTabIndex);
        if (selectedItems != null) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("ITEMS", selectedItems);
            setResult(RESULT_OK, resultIntent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void selectTab(int index) {
        super.selectTab(index);
        // Negative indices are clamped to 0, and indices past the end leave the old value. For
        // example, index -1 with tabIds [5, 8] stores 5, and index 4 stores nothing.
        int index2 = Math.max(index, 0);

        if (!tabIds.isEmpty() && index2 < tabIds.size()) {
            lastTabIndex = tabIds.get(index2);
        }
    }

    @Override
    public void onPackEvent(ListItem listItem) {
        // Default items open straight away by id. Pack items open only when they are installed and
        // listed in the store; every other case goes to the content dialog.
        if (listItem instanceof ListItem.DefaultItem)
            showPackContent(((ListItem.DefaultItem) listItem).getId());
        else if (listItem instanceof ListItem.PackItem) {
            final PackItem packItem = ((ListItem.PackItem) listItem).getPack();
            if (packItem.isInstalled()) {
                if (AppCore.getPackManager().isPackAvailableInStore(packItem.getPackId())) {
                    AppCore.getPackManager().notifyIdsUpdated(packItem.getPackId());
                    showPackContent(packItem.getPackId());
                }
                else {
                    openPackDialogIfNamed(new PackDownloadRequest(packItem, 0));
                }
            }
            else {
                openPackDialogIfNamed(new PackDownloadRequest(packItem, 0));
            }
        }

    }

    @Override
    public void onItemsChanged(Collection<Integer> items) {
        // Copies into a new list and finishes at once, so finish returns these ids with RESULT_OK.
        selectedItems = new ArrayList<>();
        selectedItems.addAll(items);
        finish();
    }

    @Override
    public void onPackOptionClicked(PackListItem packListItem) {
        // With option 2, an installed pack is handed to the download manager's onItemSelected;
        // otherwise its download starts and its id is remembered, so onPackInstalled opens it when
        // done.
        if (packListItem.getOptions() == 2) {
            if (packListItem.getPack().isInstalled()) {
                downloadManager.onItemSelected(packListItem);
            }
            else if (packListItem.getOptions() == 2) {
                pendingPackId = packListItem.getPack().getPackId();
                downloadManager.startDownload(packListItem);
            }
            else {
                openPackDialogIfNamed(packListItem);
            }
        }
        else {
            openPackDialogIfNamed(packListItem);
        }
        // Runs after every branch, so the visible tab always reflects the option that was just
        // applied.
        refreshCurrentFragmentData();
    }

    @Override
    protected void openPackDialogIfNamed(PackListItem packListItem) {
        final PackItem pack = packListItem.getPack();
        // Packs whose url is null or empty get no dialog at all.
        if (!TextUtils.isEmpty(pack.getUrl())) {
            // The callbacks record which dialog is open and for which pack, so onPackInstalled can
            // close exactly that one.
            downloadManager.showPackContentDialog(packListItem, 0, false, true, showActions, new BasePackManager.PackContentCallbackAdapter() {
                @Override
                public void onDialogDismissed(PackContentDialog dialog) {
                    packDialog = null;
                    dialogPackId = -1;
                }

                @Override
                public void onDialogShown(PackContentDialog dialog) {
                    packDialog = dialog;
                    dialogPackId = pack.getPackId();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result carrying ITEMS is passed on to this activity's own caller by finishing at once;
        // any other result goes to the superclass. data must be non-null whenever the result is
        // RESULT_OK.
        if (resultCode == RESULT_OK && data.hasExtra("ITEMS")) {
            selectedItems = data.getIntegerArrayListExtra("ITEMS");
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked before the superclass handles back, because that step can remove the chooser and
        // the drawer would then stay locked.
        boolean handled = getSupportFragmentManager().findFragmentByTag("SmartEffectItemChooserFragment") != null;
        super.onBackPressed();
        if (handled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            refreshCurrentFragmentData();
            restoreMainState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        packCategory = CollectionType.SMART_EFFECTS;
        StickerPackHelper.registerCallback(packCategory, SmartEffectStore.getInstance());

        super.onCreate(savedInstanceState);

        // A pack id from the intent opens its contents only once the first draw is about to
        // happen; the listener removes itself so this runs once, and returning false cancels that
        // single frame.
        if (packId > 0 && AppCore.getPackManager().isPackOpenable(packId)) {
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    showPackContent(packId);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the chooser is shown, menu items go only to it, and its answer is returned without
        // asking the superclass.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("SmartEffectItemChooserFragment");
        if (fragment == null) {
            return super.onOptionsItemSelected(item);
        }
        return fragment.onOptionsItemSelected(item);
    }
}
