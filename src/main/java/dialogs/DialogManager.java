package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.AlertDialogHandle;

import models.ContentPackAlert;

/**
 * Shows a tool's advice alert: it suggests a pack that adds content to the tool, under the given
 * title, with the pack's name, a "show again" box (checked, so the advice comes back), a download
 * button and, when the alert may not be cancelled, a close button. Download starts the pack's
 * download and keeps the alert open until the screen closes it through the handle it is given.
 */
public class DialogManager {
    public interface AlertListener {
        /** The "show again" box changed; checked means the advice is shown again later. */
        void onDontShowChanged(boolean checked);

        void onDismiss(AlertDialogHandle handle);

        void onDownload(AlertDialogHandle handle);
    }

    private final Activity activity;

    public DialogManager(Activity activity) {
        this.activity = activity;
    }

    public AlertDialogHandle showPackDialog(ContentPackAlert alert, int titleRes, boolean showCheckBox, boolean cancelable, AlertListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(alert.getName())
                .setCancelable(cancelable)
                .setPositiveButton(R.string.download, null);
        if (!cancelable) {
            builder.setNegativeButton(R.string.close, null);
        }
        if (showCheckBox) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(R.string.show_again);
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener((view, checked) -> listener.onDontShowChanged(checked));
            builder.setView(checkBox);
        }
        AlertDialog dialog = builder.create();
        AlertDialogHandle handle = dialog::dismiss;
        dialog.setOnDismissListener(d -> listener.onDismiss(handle));
        dialog.setOnShowListener(d -> {
            Button download = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            download.setOnClickListener(v -> {
                download.setEnabled(false);
                PacksSystemDownloader.getInstance().download(alert.getPack());
                listener.onDownload(handle);
            });
        });
        dialog.show();
        return handle;
    }
}
