/*
 * Sticker screen built on the add-ons tab screen: it lists sticker packs, opens a pack's stickers
 * in a StickersFragment on the content frame, and on finish returns the chosen sticker id and pack
 * id as its result. A sticker can also come from the system image picker, where the image must
 * load as PNG or SVG before StickersStore adds it, from the decor editor or generator (request
 * 1112), or from results under requests 910 and 2002. The launching "command" extra (41 select, 42
 * create) and OPEN_STICKERS_EDITOR decide whether a sticker is only returned or also opened in
 * EditorStickersActivity, which then forwards its result to this screen's caller.
 * pendingDownloadPackId and dialogPackId track the pack being downloaded or shown in a dialog, so
 * that once it installs the dialog closes and its stickers open.
 */
package com.ixlevia.telmelix.visual.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.StickerPackHelper;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity;
import com.ixlevia.telmelix.visual.GenerateStickerActivity;
import com.ixlevia.telmelix.visual.components.AppToast;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.PackListItem;
import com.ixlevia.telmelix.visual.fragments.StickersFragment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;

import app.packs.BasePackManager;
import com.ixlevia.telmelix.R;
import svg.SvgLoader;

import kotlin.Unit;

import callbacks.ListItemClickListener;

public class StickersSwipeyTabsActivity extends AddOnsSwipeyTabsActivity implements StickersFragment.StickersFragmentListener, ListItemClickListener {

    /**
     * The dialog opened through openPackDialogIfNamed; its show and dismiss callbacks keep this
     * and dialogPackId in step.
     */
    private PackContentDialog packDialog;
    private boolean showCreateButton;
    private boolean openStickersEditor;
    /**
     * Set when a download starts from the pack option, reset to -1 once that pack installs.
     */
    private int pendingDownloadPackId = -1;
    private int dialogPackId = -1;
    /**
     * -1 means no sticker chosen; finish builds a result only when it is set.
     */
    private int stickerId = -1;

    /**
     * Created in the constructor so it exists before onCreate; picked uris arrive in
     * onPacksPicked.
     */
    private final ImagePickRequest systemImagePicker;

    public StickersSwipeyTabsActivity() {
        super();
        systemImagePicker = new ImagePickRequest(this,
                117,
                false,
                true,
                this::onPacksPicked);
    }

    /**
     * Runs on the executor thread from processPickedUriAsync. On success it calls super.finish
     * directly, so the result holds only the id, without packId or the preferences written by this
     * class's finish. On failure the toast is posted to the UI thread.
     */
    private void handlePickedPhoto(PhotoPath photo) {
        if (isSupportedSticker(photo)) {
            AppCore.getPreferences().putInt("LAST_STICKERS_TAB", AddOnsSwipeyTabsActivity.defaultTabId);
            stickerId = StickersStore.getInstance().addRemoteSticker(photo.getPath(), photo.getUri()).getId();
            Intent intent = new Intent();
            intent.putExtra("id", Integer.valueOf(stickerId));
            setResult(RESULT_OK, intent);
            // The editor opens when neither command 41 nor 42 was given, or when
            // OPEN_STICKERS_EDITOR is set; e.g. command 41 alone only returns the id.
            if ((!isStickerCreateCommand() && !isStickerSelectCommand()) || openStickersEditor) {
                openStickerEditor();
            }
            super.finish();
        } else {
            runOnUiThread(this::showInvalidStickerToast);
        }
    }
    /**
     * True only when a "command" extra exists and equals 42; no intent or no extras gives false.
     */
    private boolean isStickerCreateCommand() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command")
                && intent.getExtras().getInt("command") == 42;
    }


    /**
     * Decided by extension, case-insensitively: a PNG must report positive width and height, an
     * SVG must load through SvgLoader, with the uri as fallback when it is non-empty. An unknown
     * or missing extension is rejected.
     */
    private boolean isSupportedSticker(PhotoPath photo) {
        String name = ResourceUtils.getPhotoExtension(this, photo);
        if (name != null) {
            name = name.toLowerCase();
            if (name.endsWith("png")) {
                int[] size = BitmapLoader.getImageBounds(photo, 0);
                return size[0] > 0 && size[1] > 0;
            }
            if (name.endsWith("svg")) {
                Uri fallbackUri = TextUtils.isEmpty(photo.getUri()) ? null : Uri.parse(photo.getUri());
                return SvgLoader.load(this, photo.getPath(), fallbackUri, 0) != null;
            }
        }
        return false;
    }


    private boolean isStickerSelectCommand() {
        Intent intent = getIntent();
        return intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("command")
                && intent.getExtras().getInt("command") == 41;
    }

    private boolean isDecorDesignAvailable() {
        // Touching the class tells whether the editor can be loaded
        try {
            EditorDecorDesignActivity.Companion companion = EditorDecorDesignActivity.Companion;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showInvalidStickerToast() {
        AppToast.show(this, R.string.unsupported_sticker, AppToast.Duration.LONG);
    }

    private void loadPickedUri(Uri uri) {
        PhotoPath photo = StickersStore.resolvePhotoPath(this, uri);
        handlePickedPhoto(photo);
    }

    /**
     * Registered in onCreate only when the content frame was empty, so StickersFragments added
     * later get the click listener.
     */
    private void onFragmentAttached(FragmentManager fm, Fragment f) {
        if (f instanceof StickersFragment) {
            bindStickersFragment((StickersFragment) f);
        }
    }


    /**
     * Expects the fragment under the dialog tag to be a PackContentDialog; null is skipped.
     */
    private static void dismissPackDialog(Fragment prev) {
        if (prev != null) {
            ((PackContentDialog) prev).dismiss();
        }
    }

    private Boolean onEditorStickerSelected(View itemView, IAdapter adapter, IItem listItem, Integer position) {
        // The adapter identifier is the sticker id; finish then returns it with the current
        // packId. Returns false.
        stickerId = (int) listItem.getIdentifier();
        if ((!isStickerCreateCommand() && !isStickerSelectCommand()) || openStickersEditor) {
            openStickerEditor();
        }
        finish();
        return Boolean.FALSE;
    }

    private void processPickedUriAsync(Uri uri) {
        // A new single-thread executor per pick; shutdown lets the queued task finish and then
        // ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadPickedUri(uri));
        executor.shutdown();
    }

    /**
     * The editor's result comes back under request 1112; any exception while starting it leaves
     * the screen as it was.
     */
    private void openDecorDesignEditor() {
        try {
            EditorDecorDesignActivity.Companion companion = EditorDecorDesignActivity.Companion;
            Intent decorIntent = new Intent(this, EditorDecorDesignActivity.class);
            decorIntent.putExtra("source_screen", "Stickers");
            startActivityForResult(decorIntent, 1112);
        } catch (Exception e) {
            // noop
        }
    }

    private void openStickerGenerator() {
        try {
            Intent genIntent = new Intent(this, GenerateStickerActivity.class);
            startActivityForResult(genIntent, 1112);
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT hands the editor's result to this screen's caller. All
     * launching extras are added after id and packId, so a launching extra with either key
     * replaces the value set here.
     */
    private void openStickerEditor() {
        Intent intent = new Intent(StickersSwipeyTabsActivity.this, EditorStickersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("id", Integer.valueOf(stickerId));
        intent.putExtra("packId", packId);
        intent.putExtra("RETURN_RESULT_WITH_COOKIES",
                getIntent().getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false));

        Bundle extraBundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extraBundle.putAll(extras);
        }
        intent.putExtras(extraBundle);
        startActivity(intent);
    }

    /**
     * Only the first uri is used; an empty list does nothing. Returns null for the Kotlin Unit
     * callback.
     */
    private Unit onPacksPicked(List<? extends Uri> uris) {
        if (!uris.isEmpty()) {
            processPickedUriAsync(uris.get(0));
        }
        return null;
    }


    private void bindStickersFragment(StickersFragment f) {
        f.setItemClickListener(this::onEditorStickerSelected);
    }

    /**
     * DefaultItem opens its id, GallaTecItem opens the generator, and a PackItem opens its
     * stickers only when installed and available in the store; any other pack gets the dialog.
     * Other item types are ignored.
     */
    @Override
    public void onPackEvent(ListItem packEvent) {
        if (packEvent instanceof ListItem.DefaultItem) {
            showPackContent(((ListItem.DefaultItem) packEvent).getId());
        } else if (packEvent instanceof ListItem.GallaTecItem) {
            openStickerGenerator();
        } else if (packEvent instanceof ListItem.PackItem) {
            PackItem pack = ((ListItem.PackItem) packEvent).getPack();
            if (pack.isInstalled()) {
                if (AppCore.getPackManager().isPackAvailableInStore(pack.getPackId())) {
                    AppCore.getPackManager().notifyIdsUpdated(pack.getPackId());
                    showPackContent(pack.getPackId());
                } else {
                    openPackDialogIfNamed(new PackDownloadRequest(pack, 0));
                }
            } else {
                openPackDialogIfNamed(new PackDownloadRequest(pack, 0));
            }
        }
    }

    @Override
    public void onPackInstalled(PackListItem pack) {
        super.onPackInstalled(pack);
        if (pack != null) {
            int id = pack.getPack().getPackId();
            // Reacts only when the installed pack is the one being downloaded or shown in the
            // dialog; the dialog is closed and both ids reset before its stickers open.
            if (pack.getPack().isInstalled() && (id == pendingDownloadPackId || id == dialogPackId)) {
                if (packDialog != null) {
                    packDialog.dismiss();
                    packDialog = null;
                    dialogPackId = -1;
                }

                pendingDownloadPackId = -1;
                if (AppCore.getPackManager().isPackAvailableInStore(id)) {
                    AppCore.getPackManager().notifyIdsUpdated(id);
                    showPackContent(id);
                }
            }
        }
    }

    @Override
    protected Intent createSearchIntent() {
        return new Intent(this, SearchStickersPackagesActivity.class);
    }

    @Override
    public void showPackContent(final int packId) {
        // When no StickersFragment is shown, any pack dialog is removed, the back stack popped,
        // packId set and the fragment added on the back stack with the drawer locked closed. If
        // one is already shown, packId is not changed. Either way the previous dialog is dismissed
        // 150 ms later.
        FragmentManager fm = getSupportFragmentManager();
        final Fragment prev = fm.findFragmentByTag("PackContentDialog");
        Fragment fragment = fm.findFragmentByTag("StickersFragment");

        if (fragment == null) {
            if (prev != null) {
                fm.beginTransaction().remove(prev).commit();
                fm.popBackStack();
            }
            this.packId = packId;
            prepareContentContainer();
            fm.beginTransaction()
                    .add(R.id.content_frame, StickersFragment.newInstance(packId, showCreateButton), "StickersFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        viewPager.postDelayed(() -> dismissPackDialog(prev), 150);
    }

    @Override
    protected int getTitleResId() {
        return R.string.stickers;
    }

    /**
     * Ignores the saved bundle: packId always comes from the launching intent, -1 when absent.
     */
    @Override
    protected void restoreState(final Bundle savedInstanceState) {
        packId = getIntent().getIntExtra("packId", -1);
    }

    @Override
    public void finish() {
        // Example: sticker 12 chosen in pack -100 stores IS_LAST_CATEGORY_FAVORITE true, saves the
        // last tab and returns id 12 with packId -100.
        if (stickerId != -1) {
            AppCore.getPreferences().putBoolean("IS_LAST_CATEGORY_FAVORITE", packId == -100);
            AppCore.getPreferences().putInt("LAST_STICKERS_TAB", AddOnsSwipeyTabsActivity.defaultTabId);
            Intent intent = new Intent();
            intent.putExtra("id", Integer.valueOf(stickerId));
            intent.putExtra("packId", packId);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void selectTab(int tabPosition) {
        super.selectTab(tabPosition);
        // Kept in the static defaultTabId so it is stored as LAST_STICKERS_TAB when a sticker is
        // returned.
        AddOnsSwipeyTabsActivity.defaultTabId = tabIds.get(tabPosition);
    }

    @Override
    public void onPackOptionClicked(final PackListItem item) {
        // Options other than 2 open the dialog; option 2 downloads an uninstalled pack and
        // remembers its id, or removes an installed one. The list is refreshed in every case.
        if (item.getOptions() != 2) {
            openPackDialogIfNamed(item);
        } else if (!item.getPack().isInstalled()) {
            if (item.getOptions() == 2) {
                pendingDownloadPackId = item.getPack().getPackId();
                downloadManager.startDownload(item);
            }
            else {
                openPackDialogIfNamed(item);
            }
        } else {
            AppCore.getPackManager().removePack(item.getPack());
        }

        refreshCurrentFragmentData();
    }

    @Override
    protected void openPackDialogIfNamed(final PackListItem packListItem) {
        PackItem pack = packListItem.getPack();
        // Only packs with a non-empty url get a dialog; the callbacks let onPackInstalled find and
        // close it.
        if (!TextUtils.isEmpty(pack.getUrl())) {
            downloadManager.showPackContentDialog(packListItem, 0, false, true, showActions, new BasePackManager.PackContentCallbackAdapter() {
                @Override
                public void onDialogShown(PackContentDialog dialog) {
                    packDialog = dialog;
                    dialogPackId = pack.getPackId();
                }

                @Override
                public void onDialogDismissed(PackContentDialog dialog) {
                    // clear current dialog information
                    packDialog = null;
                    dialogPackId = -1;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2002 marks a return from the system, but a "command" extra in the result decides
        // instead, e.g. request 2002 with command 5 gives false.
        boolean backFromSystem = requestCode == 2002;
        if (data != null && data.hasExtra("command")) {
            backFromSystem = data.getIntExtra("command", -1) == 2002;
        }

        if (requestCode == 1112 && resultCode == RESULT_OK) {
            // For commands 41 and 42 the returned id becomes the result; otherwise the editor
            // opens with the launching extras plus the returned ones. Both paths finish.
            if (isStickerSelectCommand() || isStickerCreateCommand()) {
                stickerId = data.getIntExtra("id", 0);
            } else {
                Intent intent = new Intent(StickersSwipeyTabsActivity.this, EditorStickersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                Bundle extraBundle = new Bundle();
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    extraBundle.putAll(extras);
                }
                intent.putExtras(extraBundle);
                intent.putExtras(data.getExtras());
                intent.putExtra("RETURN_RESULT_WITH_COOKIES", getIntent().getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false));
                startActivity(intent);
            }
            finish();
        } else if (backFromSystem && resultCode == RESULT_OK) {
            if (data != null) {
                packId = -1;
                // packId is reset so the result carries -1; after the editor opens stickerId is
                // reset, so finish sets no result here and the editor's result is forwarded
                // instead.
                stickerId = data.getIntExtra("id", -1);
                if ((!isStickerCreateCommand() && !isStickerSelectCommand()) || openStickersEditor) {
                    openStickerEditor();
                    stickerId = -1;
                }
            }
            finish();
        } else if (requestCode == 910) {
            // A cancelled or empty result keeps the screen open and refreshes the tabs.
            if (resultCode == RESULT_OK && data != null) {
                stickerId = data.getIntExtra("id", -1);
                if ((!isStickerCreateCommand() && !isStickerSelectCommand()) || openStickersEditor) {
                    openStickerEditor();
                }
                finish();
            } else {
                refreshTabs();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked before super, which pops the fragment; only then are the drawer unlocked and the
        // main state restored.
        boolean showStickers = getSupportFragmentManager().findFragmentByTag("StickersFragment") != null;
        super.onBackPressed();
        if (showStickers) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            refreshCurrentFragmentData();
            restoreMainState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the category and store callback are in place while the
        // parent sets up.
        packCategory = CollectionType.STICKERS;
        StickerPackHelper.registerCallback(packCategory, StickersStore.getInstance());
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showCreateButton = !extras.getBoolean("HIDE_CREATE_BUTTON") && isDecorDesignAvailable();
            openStickersEditor = extras.getBoolean("OPEN_STICKERS_EDITOR", false);

            // With command 41 or 42 and the pack available in the store, its stickers open at
            // once.
            if (AppCore.getPackManager().isPackAvailableInStore(packId) && (extras.getInt("command", -1) == 41
                    || extras.getInt("command", -1) == 42)) {
                showPackContent(packId);
            }

            if (extras.getBoolean("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM", false)) {
                // The picker opens 1.5 s later while the toast shows now. The generator opens only
                // on first creation, so recreating the screen does not launch it again.
                new Handler().postDelayed(systemImagePicker::pickMedia, 1500);
                AppToast.show(this, R.string.choose_image_from_gallery, AppToast.Duration.LONG);
            } else if (extras.getBoolean("OPEN_STICKER_GENERATION", false) && savedInstanceState == null) {
                openStickerGenerator();
            }
        } else {
            showCreateButton = isDecorDesignAvailable();
        }


        // A StickersFragment restored after recreation is already attached, so it is bound
        // directly instead of through the attach listener.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current == null) {
            getSupportFragmentManager().addFragmentOnAttachListener(this::onFragmentAttached);
        } else if (current instanceof StickersFragment) {
            bindStickersFragment((StickersFragment) current);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        StickersFragment stickersFragment =
                (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");
        // The stickers fragment gets the menu item first; only unhandled items reach the create
        // and gallery actions.
        if (stickersFragment != null && stickersFragment.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.menu_create_sticker || id == R.id.create_sticker) {
            openDecorDesignEditor();
            return true;
        } else if (id == R.id.menu_add_from_gallery) {
            systemImagePicker.pickMedia();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem createItem = menu.findItem(R.id.menu_create_sticker);
        if (createItem != null) {
            // The create item follows showCreateButton; the gallery item is always shown.
            createItem.setVisible(showCreateButton);
        }

        MenuItem pickImageItem = menu.findItem(R.id.menu_add_from_gallery);
        if (pickImageItem != null) {
            pickImageItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /** The shown stickers ran out (the last favourite or custom sticker removed): back to the tabs. */
    @Override
    public void onStickersEmpty() {
        // Goes back to the tab list, then refreshes it so the emptied category is reloaded.
        onBackPressed();
        refreshCurrentFragmentData();
    }
}
