/*
 * Shared base for the pack screen controller: the most recently constructed instance is kept in a
 * static field and bound to the current activity through attach, which stores only a weak
 * reference. It fans download progress events out to registered progress listeners and keeps a
 * second registry of pack state listeners, both held as weak references so registering never keeps
 * a listener alive. The showPackContent overloads and showGalleryPackContent fill in defaults and
 * end in the abstract showPackContentDialog, while startDownload and showErrorMessage are left to
 * subclasses. The main-looper handler and the resources are captured once in the constructor for
 * subclasses to use.
 */
package app.packs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listeners.DownloadProgressListener;

public abstract class BasePackManager implements PackActionListener, DownloadProgressListener {

    /**
     * Last constructed manager; assigned in the constructor, so each later construction replaces
     * it.
     */
    protected static BasePackManager instance;

    protected Resources resources;
    /**
     * Bound to the main looper so subclasses can post view updates onto the UI thread whichever
     * thread reports an event.
     */
    protected Handler uiHandler;

    /**
     * Weak so the manager does not keep a destroyed activity alive; null before attach, and get()
     * returns null once the activity is collected.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Pack row that the current dialog or download applies to; subclasses set it and read it when
     * progress or completion arrives.
     */
    protected PackListItem selectedView;

    /**
     * Entries can be cleared by the garbage collector; the add and remove methods prune cleared
     * entries, while the dispatch loops only skip them.
     */
    protected List<WeakReference<PackStateListener>> stateListeners;
    protected List<WeakReference<DownloadProgressListener>> progressListeners;

    /**
     * An instance must already exist, since a constructor is what sets it; before that, instance
     * is null and this call fails. The shared instance is returned so callers can chain.
     */
    public static BasePackManager attach(Activity activity) {
        instance.setActivity(new WeakReference<>(activity));
        return instance;
    }

    public BasePackManager(Context context) {
        // Publishing from the constructor makes the static field point at whichever subclass was
        // built last.
        instance = this;
        uiHandler = new Handler(Looper.getMainLooper());
        resources = context.getResources();
        stateListeners = new ArrayList<>();
        progressListeners = new ArrayList<>();
    }

    @Override
    public void onItemChanged(PackListItem packListItem) {

    }

    @Override
    public void onItemSelected(PackListItem packListItem) {

    }

    @Override
    public void onDownloadStart() {
        // Null and cleared references are skipped but left in the list; only the add and remove
        // methods prune them.
        for (WeakReference<DownloadProgressListener> reference : progressListeners) {
            if (reference != null) {
                DownloadProgressListener listener = reference.get();
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(int i) {
        for (WeakReference<DownloadProgressListener> reference : progressListeners) {
            if (reference != null) {
                DownloadProgressListener listener = reference.get();
                if (listener != null) {
                    listener.onDownloadProgress(i);
                }
            }
        }
    }

    @Override
    public void onDownloadFinished(boolean b) {
        for (WeakReference<DownloadProgressListener> reference : progressListeners) {
            if (reference != null) {
                DownloadProgressListener listener = reference.get();
                if (listener != null) {
                    listener.onDownloadFinished(b);
                }
            }
        }
    }

    /**
     * A failed download ends without success for every progress listener.
     */
    public void onDownloadError(String packName, int packId, int fileSize, String stream) {
        onDownloadFinished(false);
    }

    /**
     * Registers by identity: the scan drops cleared entries it passes and stops at the first entry
     * already holding this listener, so adding the same object twice keeps one entry. Entries
     * after that match are not pruned on that call.
     */
    public void addStateListener(PackStateListener listener) {
        boolean listenerExist = false;
        for (Iterator<WeakReference<PackStateListener>> iterator = stateListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<PackStateListener> reference = iterator.next();

            if (reference == null || reference.get() == null) {
                iterator.remove();
                continue;
            }

            if (reference.get() == listener) {
                listenerExist = true;
                break;
            }
        }

        if (!listenerExist) {
            stateListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Same identity and pruning rules as addStateListener, applied to the progress registry.
     */
    public void addProgressListener(DownloadProgressListener listener) {
        boolean isExist = false;
        for (Iterator<WeakReference<DownloadProgressListener>> iterator = progressListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<DownloadProgressListener> reference = iterator.next();

            if (reference == null || reference.get() == null) {
                iterator.remove();
                continue;
            }

            if (reference.get() == listener) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            progressListeners.add(new WeakReference<>(listener));
        }
    }

    public abstract boolean startDownload(PackListItem packItem);

    /**
     * Unlike the add methods, this scan always runs to the end, removing every cleared entry and
     * every entry holding this listener.
     */
    public void removeStateListener(PackStateListener listener) {

        for (Iterator<WeakReference<PackStateListener>> iterator = stateListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<PackStateListener> reference = iterator.next();

            if (reference == null || reference.get() == null || reference.get() == listener) {
                iterator.remove();
            }
        }
    }

    public void removeProgressListener(DownloadProgressListener listener) {

        for (Iterator<WeakReference<DownloadProgressListener>> iterator = progressListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<DownloadProgressListener> reference = iterator.next();

            if (reference == null || reference.get() == null || reference.get() == listener) {
                iterator.remove();
            }
        }
    }

    public void setActivity(WeakReference<Activity> activityWeakReference) {
        activityRef = activityWeakReference;
    }

    public abstract void showErrorMessage(int resId);

    /**
     * Notified by subclasses; PackActionHandler calls onPackUninstalled after each finished
     * download.
     */
    public interface PackStateListener {

        void onPackInstalled(PackListItem packItem);

        void onPackUpdated(PackListItem packItem);

        void onPackUninstalled(PackListItem packItem);
    }

    public PackContentDialog showPackContent(PackListItem item) {
        return showPackContent(item, 0, null);
    }

    /**
     * A positive count turns the delete dialog on: isCounted 2 gives showDeleteDialog true, while
     * 0 or a negative value gives false.
     */
    public PackContentDialog showPackContent(final PackListItem item, final int isCounted, final PackContentCallback callback) {
        return showPackContent(item, isCounted, isCounted > 0, callback);
    }

    /**
     * Always passes isReplace true and showContinueButton false.
     */
    public PackContentDialog showPackContent(PackListItem item, int isCounted, boolean showDeleteDialog, PackContentCallback callback) {
        return showPackContentDialog(item, isCounted, showDeleteDialog, true, false, callback);
    }

    public abstract PackContentDialog showPackContentDialog(final PackListItem item, final int isCounted, final boolean showDeleteDialog, final boolean isReplace, final boolean showContinueButton, final PackContentCallback callback);

    public PackContentDialog showPackContentWithAction(PackListItem packItem, PackContentDialog.PackContentDialogContinueAction action) {
        return showPackContentWithAction(packItem, action, 0, null);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public PackContentDialog showPackContentWithAction(PackListItem packItem, PackContentDialog.PackContentDialogContinueAction action, int selectedItemId, PackContentCallback callback) {
        return null;
    }

    /**
     * Continue button and replace mode are opposites here: true gives showContinueButton true and
     * isReplace false, false gives the reverse; no callback is passed.
     */
    public PackContentDialog showGalleryPackContent(PackListItem item, boolean showContinueButton) {
        return showPackContentDialog(item, 0, false, !showContinueButton, showContinueButton, null);
    }

    public interface PackContentCallback {
        void onDismissed(boolean cancelled);

        void onDialogShown(PackContentDialog dialog);

        void onDialogDismissed(PackContentDialog dialog);
    }

    /**
     * Supplies empty bodies for the two dismiss callbacks only; onDialogShown stays abstract, so
     * every subclass must implement it.
     */
    public static abstract class PackContentCallbackAdapter implements PackContentCallback {
        @Override
        public void onDismissed(boolean cancelled) {
        }

        @Override
        public void onDialogDismissed(PackContentDialog dialog) {
        }
    }


}
