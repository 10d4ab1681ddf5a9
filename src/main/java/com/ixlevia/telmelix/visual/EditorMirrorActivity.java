/*
 * Lets the user pick a mirror template and apply it to a copy of the current editable image, then
 * records the result as an operation. onCreate builds the template list and the bottom bar, then
 * posts restoreState, which sets the image and the first template once the view's queue runs.
 * Template clicks apply the template to the mirror view and move the list selection. The apply
 * button and the exit dialog both go through onSaveClick, which saves on a background executor
 * only when the view's state differs from the stored operation. The mirror view's cookie is the
 * shared state: it is compared, stored in the operation and kept across instance-state saves.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MirrorCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.RecyclerUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.RecyclerViewScroller;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.SimpleMirrorTemplate;
import com.ixlevia.telmelix.visual.components.MirrorTemplateRegistry;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import app.items.MirrorTemplateItem;
import app.decoration.SpacingItemDecoration;
import app.binding.EditorMirrorBinding;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.BaseItem;
import com.mikepenz.fastadapter.select.SelectExtension;
import com.mikepenz.fastadapter.select.SelectExtensionKt;
import intro.IntroListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorMirrorActivity extends BaseActivity implements View.OnClickListener {
    private EditorMirrorBinding binding;
    private MaterialIntroView helpView;
    /**
     * True while the help overlay counts as active. setupHelp loads it from preferences, and
     * disableHelp clears it when the overlay reports next or close; while it is true, Back only
     * dismisses the overlay.
     */
    private boolean helpShown;

    /**
     * Holds the template items; the FastAdapter below wraps it, and both the recycler and the
     * selection extension work on that adapter.
     */
    private final ItemAdapter<BaseItem<?>> itemList = new ItemAdapter<>();
    private final FastAdapter<BaseItem<?>> adapter = FastAdapter.with(itemList);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EditorMirrorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setOperationTitle(R.string.mirror);
        ResourceUtils.applyScreenOrientation(this);

        // Posted rather than called directly, so it runs after onCreate returns, by which point
        // setupAdapter has filled the list that selectTemplate relies on; the captured bundle
        // still tells a fresh start (null) from a recreation.
        binding.mirrorView.post(() -> restoreState(savedInstanceState));

        setupAdapter();
        setupRecycler();
        clearPanels();

        // Records that the mirror tool has been opened; the setting is only written when it is not
        // already set.
        if (!PSApplication.getInstance().getSettings().getBoolean("WAS_MIRROR_USED")) {
            PSApplication.getInstance().getSettings().putString("WAS_MIRROR_USED", "1");
        }

        setupHelp();
        setupBackHandler();
    }

    private void setupBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The help overlay takes priority: Back dismisses it if it is visible and never
                // leaves the screen in that state.
                if (helpShown) {
                    if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                        helpView.dismiss();
                    }
                    return;
                }

                // Both checks must hold, the view reporting a modification and the cookie
                // differing from the stored operation's; otherwise Back finishes without asking.
                if (binding.mirrorView.isModified() && hasUnsavedChanges()) {
                    showExitDialog();
                    return;
                }

                finish();
            }
        });
    }

    private void setupHelp() {
        helpShown = AppCore.getPreferences().getBoolean("SHOW_MIRROR_HELP");
        if (helpShown) {
            helpView = MaterialIntroView.show(this, null, R.drawable.mirror_help_screen, R.string.mirror_template_help, new IntroListener() {
                @Override
                public void onNext() { disableHelp(); }

                @Override
                public void onClose() { disableHelp(); }
            });
        }
    }

    private List<BaseItem<?>> buildTemplateItems() {
        List<BaseItem<?>> items = new ArrayList<>();
        List<SimpleMirrorTemplate> templates = MirrorTemplateRegistry.getInstance().getAllTemplates();
        for (SimpleMirrorTemplate template : templates) {
            items.add(new MirrorTemplateItem(template));
        }
        return items;
    }

    private void clearPanels() {
        binding.bottomBar.removeAllViews();
        binding.bottomBar.addEmptyLayout();
        binding.bottomBar.addApplyButton();
    }

    /**
     * An operationPosition of -1 means no stored operation is being edited, so any modification
     * counts as unsaved; otherwise the stored operation's cookie is compared with the view's
     * through equals.
     */
    private boolean hasUnsavedChanges() {
        if (operationPosition == -1) {
            return true;
        }
        Operation op = AppCore.getOperationsManager().getOperation(operationPosition);
        return !op.cookie().equals(binding.mirrorView.getCookie());
    }

    private void restoreState(Bundle savedInstanceState) {
        // The mirror view always works on a copy, so the shared editable image is untouched until
        // saveResult replaces it.
        binding.mirrorView.setBitmap(BitmapUtils2.copy(PSApplication.getEditableImage().getBitmap()));
        
        // On a fresh start the stored operation is restored when it is a mirror one; otherwise the
        // first template is selected and applied, so the view never opens without a template.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(30));
            if (!restoreFromOperation(operationPosition)) {
                selectTemplate(0);
                binding.mirrorView.applyTemplate(MirrorTemplateRegistry.getInstance().getTemplate(0));
            }
        } else {
            // After recreation the cookie saved in onSaveInstanceState is reapplied and the list
            // scrolls to its template; the selection is not reapplied in this branch.
            MirrorCookie cookie = (MirrorCookie) savedInstanceState.getSerializable("MIRROR_COOKIE");
            binding.mirrorView.applyCookie(cookie);
            int index = MirrorTemplateRegistry.getInstance().indexOf(cookie.getTemplate());
            binding.recyclerView.scrollToPosition(index);
        }
    }

    /**
     * Runs on the executor thread started by onSaveClick. The result bitmap replaces the editable
     * image, and the operation is appended when operationPosition is -1 or replaces the edited one
     * otherwise, so re-editing an earlier step adds no new entry.
     */
    private void saveResult() {
        EditableImage image = PSApplication.getEditableImage();
        final Bitmap bitmap = binding.mirrorView.getResultBitmap();
        Operation operation = new Operation(30, binding.mirrorView.getCookie());
        image.setBitmap2(bitmap, null);

        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }
        dismissProgressDialog();

        logSaveEvent(operation.name());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Scrolls the clicked template into view and applies its miniature template, then moves the
     * selection; returning false leaves the click unconsumed.
     */
    private Boolean onTemplateClick(View v, IAdapter<BaseItem<?>> adapterItem, BaseItem<?> item, Integer position) {
        if (item instanceof MirrorTemplateItem) {
            RecyclerViewScroller.scrollToPosition(binding.recyclerView, adapter.getPosition(item.getIdentifier()));
            binding.mirrorView.applyTemplate(((MirrorTemplateItem) item).getMiniature());
        }
        selectItem(position);
        return false;
    }

    private void disableHelp() {
        helpShown = false;
        AppCore.getPreferences().putString("SHOW_MIRROR_HELP", "0");
    }

    /**
     * Only operations of type 30, the type saveResult writes, are restored; their cookie is
     * applied and, when it names a template, that template is selected and scrolled to.
     */
    private boolean restoreFromOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation != null && operation.type() == 30) {
            MirrorCookie cookie = (MirrorCookie) operation.cookie();
            binding.mirrorView.applyCookie(cookie);
            if (cookie.getTemplate() != null) {
                int templateIndex = MirrorTemplateRegistry.getInstance().indexOf(cookie.getTemplate());
                selectTemplate(templateIndex);
                binding.recyclerView.scrollToPosition(templateIndex);
            }
            return true;
        }
        return false;
    }

    private void onSaveClick() {
        if (binding.mirrorView.isModified() && hasUnsavedChanges()) {
            showProgress();
            // A new single-thread executor is created for each save; calling shutdown after
            // execute lets the queued save finish and then releases the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::saveResult);
            executor.shutdown();
            return;
        }

        finish();
    }

    /**
     * Clears every current selection, then selects the item whose identifier equals the given
     * value; onTemplateClick passes the adapter position as that identifier.
     */
    private void selectItem(long position) {
        SelectExtension<BaseItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.deselect(configurator.getSelections());
        configurator.selectByIdentifier(position, false, false);
    }

    /**
     * Clears the selections, then selects by adapter position, whereas selectItem goes by
     * identifier.
     */
    private void selectTemplate(int position) {
        SelectExtension<BaseItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.deselect(configurator.getSelections());
        configurator.select(position);
    }

    private void setupRecycler() {
        int padding = getResources().getDimensionPixelSize(R.dimen.list_item_spacing);
        LinearLayoutManager layoutManager = (LinearLayoutManager) RecyclerUtils.createLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(padding, layoutManager.getOrientation(), true));
        binding.recyclerView.setAdapter(adapter);

        // With no item animator, selection changes update the items without change animations.
        binding.recyclerView.setItemAnimator(null);
    }

    private void setupAdapter() {
        itemList.set(buildTemplateItems());
        adapter.setOnClickListener((v, a, i, p) -> onTemplateClick(v, a, i, p));
    }

    private void showExitDialog() {
        // Save routes to onSaveClick, which checks for changes again before saving; cancel
        // finishes without saving.
        SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.exit_warning_title)
                .setMessageId(R.string.save_changes_question)
                .setPositiveTextId(R.string.save)
                .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
                .build()
                .setButtonListener(new SimpleDialogFragment.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        onSaveClick();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                })
                .show(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_bar_apply_button) {
            onSaveClick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current cookie so that restoreState can rebuild the view after recreation;
        // the cast requires the view's cookie to be a MirrorCookie.
        outState.putSerializable("MIRROR_COOKIE", (MirrorCookie) binding.mirrorView.getCookie());
    }
}
