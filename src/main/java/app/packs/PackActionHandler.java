/*
 * Concrete pack manager that reacts to taps on pack rows: depending on the pack id, install state,
 * lock and the row's options value it opens a store page, starts a download or shows the pack
 * content dialog as a fragment tagged PackContentDialog. Selecting a row instead asks for
 * confirmation and, on yes, runs a PackageRemover pipeline with this handler as its progress
 * listener. Progress callbacks pass through the base fan-out, then update the row held in
 * selectedView through posts to the main looper, and on finish can mark the pack uninstalled and
 * notify state listeners. The dialog-showing methods check the weakly held activity and return
 * early when it is gone.
 */
package app.packs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import billing.BillingAware;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.utils.PackRemovalHandler;
import com.ixlevia.telmelix.utils.PackageRemover;
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.PackListItem;
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import listeners.DownloadProgressListener;
import logging.Logger2;

public class PackActionHandler extends BasePackManager {

    /**
     * Time in ms of the last accepted dialog open; it starts at 0, so the first open always passes
     * the 500 ms guard.
     */
    private long lastDialogOpenTime;

    /**
     * Protected so outside code goes through init, which builds one only while no instance exists.
     */
    protected PackActionHandler(Context context) {
        super(context);
    }

    private PackListItem getSelectedView() {
        return this.selectedView;
    }

    private PSPackContentDialog findPackContentDialog() {
        Activity activity;
        if ((activity = this.getActivity()) == null) {
            return null;
        } else {
            // Assumes the activity is an AppCompatActivity; the tag matches the one used when
            // adding the dialog in showPackContentDialog and showPackContentWithAction.
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            return (PSPackContentDialog) fragmentManager.findFragmentByTag("PackContentDialog");
        }
    }

    /**
     * Does nothing once any BasePackManager subclass has been constructed, because the base
     * constructor sets instance.
     */
    public static void init(Context context) {
        if (instance == null)
            new PackActionHandler(context);
    }

    /**
     * Three reserved pack ids are routed to store pages instead of the in-app flow; true means one
     * matched and the caller should stop there.
     */
    private boolean openStoreForSpecialPack(Activity activity, PackListItem packListItem) {
        if (packListItem.getPack().getPackId() == 0) {
            ActivityNavigationHelper.openMarketPage(activity, "com.ixlevia.telmelix_pro");
            return true;
        } else if (packListItem.getPack().getPackId() == -10) {
            ActivityNavigationHelper.openMarketPage(activity, "com.ixlevia.avatars");
            return true;
        } else if (packListItem.getPack().getPackId() == -11) {
            ActivityNavigationHelper.openMarketPage(activity, "com.ixlevia.pipcamera");
            return true;
        }
        return false;
    }

    @Override
    public boolean startDownload(PackListItem packListItem) {
        Activity activity;
        if ((activity = this.getActivity()) == null)
            return false;
        // The network check is skipped while a SimpleDialogFragment is showing; otherwise an
        // offline device gets an error dialog and false.
        if (SimpleDialogFragment.isShowing() || ThemeUtils.isNetworkAvailable(activity)) {
            if (packListItem.getPack() == null)
                return false;
            // Returning true only means the pack was handed to the downloader singleton, not that
            // the download finished.
            PacksSystemDownloader.getInstance().download(packListItem.getPack());
        } else {
            SimpleDialogFragment.newBuilder().setTitleId(R.string.pack_dialog_error_title).setMessageId(R.string.pack_no_internet_message).setNegativeTextId(R.string.pack_dialog_close).build().show(activity);
            return false;
        }
        return true;
    }

    @Override
    public void onItemChanged(PackListItem packListItem) {
        Activity activity = getActivity();
        // Order matters: reserved ids first, then packs not installed (options 2 downloads
        // directly, any other value shows content), then installed packs.
        if (openStoreForSpecialPack(activity, packListItem)) {
            return;
        }

        if (!packListItem.getPack().isInstalled()) {
            if (packListItem.getOptions() == 2) {
                this.startDownload(packListItem);
            } else {
                showPackContent(packListItem);
            }
            return;
        }

        if (packListItem.getPack().isInstalled()) {
            // A locked installed pack goes through tryOpenProPack unless options is 3, which shows
            // content as for an unlocked pack; if tryOpenProPack returns false the pro store page
            // opens.
            if (packListItem.getPack().isLocked() && packListItem.getOptions() != 3) {
                if (!tryOpenProPack(packListItem.getPack())) {
                    ActivityNavigationHelper.openMarketPage(activity, "com.ixlevia.telmelix_pro");
                }
            } else {
                showPackContent(packListItem);
            }
        }
    }

    /**
     * Runs on the main looper through onDownloadProgress; with no selected row there is nothing to
     * update.
     */
    private void updateDownloadProgress(int progress) {
        PackListItem selectedView = this.getSelectedView();
        if (selectedView == null) {
            return;
        }
        selectedView.onProgress(progress);
    }

    private void showUninstallProgress() {
        PackListItem selectedView = this.getSelectedView();
        if (selectedView == null) {
            return;
        }
        selectedView.setUninstallingState(true);
        // Progress is reset to 0 so the row starts empty while the operation runs.
        selectedView.onProgress(0);
    }

    private void onUninstallFinished() {
        PackListItem selectedView = this.getSelectedView();
        if (selectedView == null) {
            return;
        }
        selectedView.setUninstallingState(false);
        selectedView.invalidate();
        // Looked up by fragment tag; null when no content dialog is attached.
        PSPackContentDialog selectedDialog = findPackContentDialog();
        if (selectedDialog != null) {
            // Is the current dialog showing this pack?
            if (selectedDialog.getPackListItem() == selectedView) {
                selectedDialog.refresh();
            }
        }
    }

    @Override
    public void onDownloadStart() {
        // Base fan-out runs first, so progress listeners hear the start even when no row is
        // selected.
        super.onDownloadStart();
        PackListItem selectedView = this.getSelectedView();
        if (selectedView == null) {
            return;
        }
        PackItem pack = selectedView.getPack();
        // setEnabled(true) here and setEnabled(false) in onDownloadFinished bracket the operation
        // on the pack.
        pack.setEnabled(true);
        // Posted rather than called directly so the view change runs on the main thread.
        uiHandler.post(this::showUninstallProgress);
    }

    @Override
    public void onDownloadProgress(int progress) {
        super.onDownloadProgress(progress);
        uiHandler.post(() -> updateDownloadProgress(progress));
    }

    @Override
    public void onDownloadFinished(boolean uninstall) {
        super.onDownloadFinished(uninstall);
        PackListItem selectedView = this.getSelectedView();
        if (selectedView == null) {
            return;
        }
        PackItem pack = selectedView.getPack();
        pack.setEnabled(false);
        // With true, install state and version are cleared, the cached element view for this pack
        // id is dropped and an analytics event is logged; with false only the disable above and
        // the UI reset below happen.
        if (uninstall) {
            pack.setInstalled(false);
            pack.setVersion(0);
            CustomAddOnElementView.removeFromCache(pack.getPackId());
            Hashtable<String, String> parameters = new Hashtable<>();
            parameters.put("packName", pack.getName());
            parameters.put("packId", String.valueOf(pack.getPackId()));
            AppCore.logEventWithArgs("Uninstalled pack", parameters);
        }
        // State listeners get onPackUninstalled on the calling thread whatever the flag was, while
        // the row reset is queued on the main looper.
        uiHandler.post(this::onUninstallFinished);
        for (WeakReference<PackStateListener> reference : stateListeners) {
            if (reference != null) {
                PackStateListener listener = reference.get();
                if (listener != null) {
                    listener.onPackUninstalled(selectedView);
                }
            }
        }
    }

    /**
     * Opens the pack in-app only when its SKU is reported as a default name and the activity
     * implements BillingAware. On false, onItemChanged opens the store page instead.
     */
    private boolean tryOpenProPack(PackItem mPackItem) {
        if (AppCore.getPackManager().isDefaultName(mPackItem.getSku())) {
            if (getActivity() instanceof BillingAware) {
                // check receives a callback that opens content for a new PackDownloadRequest built
                // from the pack id.
                AppCore.getOrCreateVisualView().check(getActivity(), mPackItem.getPackId(), -1,
                        () -> showPackContent(new PackDownloadRequest(mPackItem.getPackId())));
                return true;
            }
        }
        return false;
    }

    /**
     * Null when attach was never called or the activity has been collected.
     */
    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void downloadPack(PackItem pack, DownloadProgressListener listener) {
        // The progress listener goes into the pipeline's constructor, separately from the
        // PackRemovalHandler attached through setListener before start4.
        PackageRemover pipeline = new PackageRemover(pack, listener);
        PackRemovalHandler handler = new PackRemovalHandler();
        pipeline.setListener(handler);
        pipeline.start4();
    }

    @Override
    public void onItemSelected(PackListItem mPackListItem) {
        // Selecting a row always goes through the confirmation dialog rather than acting at once.
        confirmDownload(mPackListItem);
    }

    public void confirmDownload(PackListItem mPackListItem) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        // Stored before the dialog shows; onPositiveClick reads selectedView again, so it acts on
        // whichever row is selected at click time.
        this.selectedView = mPackListItem;
        SimpleDialogFragment dialog = SimpleDialogFragment.newBuilder()
                .setMessage(PackNameFormatter.format(mPackListItem.getPack().getName()))
                .setMessageId(R.string.pack_remove_confirm_message)
                .setPositiveTextId(R.string.yes)
                .setNegativeTextId(R.string.no)
                .build();
        dialog.setButtonListener(new SimpleDialogFragment.ButtonListener() {
            @Override
            public void onPositiveClick() {
                PackListItem selected = getSelectedView();
                if (selected == null) return;
                // Passing this handler routes the pipeline's progress through the overridden
                // onDownload methods, which fan out to listeners and update the row.
                downloadPack(selected.getPack(), PackActionHandler.this);
            }

            @Override
            public void onNegativeClick() {
            }
        });

        dialog.show(activity);
    }

    @Override
    public void showErrorMessage(int errorMessageRes) {
        Activity activity = getActivity();
        // Skipped while a SimpleDialogFragment is already showing, so error dialogs do not stack.
        if (activity != null && !activity.isFinishing() && !SimpleDialogFragment.isShowing()) {
            SimpleDialogFragment.newBuilder()
                    .setTitleId(R.string.pack_dialog_error_title)
                    .setMessageId(errorMessageRes)
                    .setPositiveTextId(R.string.ok)
                    .build()
                    .show(activity);
        }
    }

    @Override
    public void onDownloadError(String packName, int packId, int receivedBytes, String stream) {
        Activity activity = getActivity();
        // Replaces the base behaviour: no onDownloadFinished(false) is sent; a dialog reports the
        // failure instead, worded by whether the network is reachable, with the pack name in
        // parentheses.
        if (activity != null && !activity.isFinishing() && !SimpleDialogFragment.isShowing()) {
            boolean networkAlive = ThemeUtils.isNetworkAvailable(activity);
            String message;
            if (networkAlive) {
                message = resources.getString(R.string.pack_download_failed) + "(" + packName + ")\n" + resources.getString(R.string.pack_send_report_message);
            } else {
                message = resources.getString(R.string.pack_no_internet_message) + "(" + packName + ")";
            }

            SimpleDialogFragment dialog = SimpleDialogFragment.newBuilder()
                    .setTitleId(R.string.pack_dialog_error_title)
                    .setMessage(message)
                    .setPositiveTextId(R.string.pack_send_report)
                    .setNegativeTextId(R.string.cancel)
                    .build();
            dialog.setButtonListener(new SimpleDialogFragment.ButtonListener() {
                @Override
                public void onPositiveClick() {
                    // Report body carries name, id, received byte count and the stream value, e.g.
                    // name X, id 5, 1024 bytes and stream s give X, a newline, then Pack id: 5
                    // Received bytes: 1024 Server: s.
                    String string = packName +
                            "\nPack id: " + packId +
                            " Received bytes: " + receivedBytes + " Server: " + stream;
                    ActivityNavigationHelper.sendSupportEmail(activity, string);
                }
            });
            dialog.show(activity);
        }
    }

    @Override
    public PackContentDialog showPackContentDialog(final PackListItem item, final int isCounted, final boolean showDeleteDialog, final boolean isReplace, final boolean showContinueButton, final PackContentCallback callback) {
        Logger2.debug("::::Select pack ID: %s", item.getPack().getPackId());
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (openStoreForSpecialPack(activity, item)) {
            return null;
        }
        // Set before the click guard, so a rapid tap that gets rejected still changes the selected
        // row.
        this.selectedView = item;
        // Prevent multiple clicks
        if ((System.currentTimeMillis() - lastDialogOpenTime) < 500) {
            // E.g. a call 300 ms after the last accepted open returns null; one at 500 ms or later
            // passes and resets the timer.
            return null;
        }
        lastDialogOpenTime = System.currentTimeMillis();
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // With a callback: delete dialog gives CHECKBOX, else continue button gives GALLERY, else
        // replace gives RECOMMENDED, else OFFER_TO_CLOSE. Without one: a type-five purchase gives
        // OFFER_TO_CLOSE first, then GALLERY, then RECOMMENDED, then OFFER_TO_CLOSE for ids below
        // the user range, else DISMISS. E.g. showPackContent(item) has no callback and isReplace
        // true, so it gets RECOMMENDED unless the pack is a type-five purchase.
        PSPackContentDialog dialog = PSPackContentDialog.newInstance(item,
                callback != null ? (showDeleteDialog ? PackContentDialog.PackContentDialogContinueAction.CHECKBOX :
                        (showContinueButton ? PackContentDialog.PackContentDialogContinueAction.GALLERY :
                                (isReplace ? PackContentDialog.PackContentDialogContinueAction.RECOMMENDED :
                                        PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE))) :
                        (TelmeLixPackCatalog.isPurchasedOfTypeFive(item.getPack().getPackId()) ? PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE :
                                (showContinueButton ? PackContentDialog.PackContentDialogContinueAction.GALLERY :
                                        (isReplace ? PackContentDialog.PackContentDialogContinueAction.RECOMMENDED :
                                                (TextureRepository.isBelowUserRange(item.getPack().getPackId()) ? PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE : PackContentDialog.PackContentDialogContinueAction.DISMISS)))),
                isCounted, callback);
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that the added dialog can be lost when that state is restored.
        fm.beginTransaction()
                .setReorderingAllowed(true)
                .add(dialog, "PackContentDialog").commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public PackContentDialog showPackContentWithAction(PackListItem item, PackContentDialog.PackContentDialogContinueAction action, int counted, PackContentCallback callback) {
        // Unlike showPackContentDialog there is no reserved-id check, no click guard and no
        // selectedView update, and the caller chooses the action directly.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PSPackContentDialog dialog = PSPackContentDialog.newInstance(item, action, counted, callback);
        // Shown under the same tag that findPackContentDialog looks up.
        dialog.show(fm, "PackContentDialog");
        return dialog;
    }

}
