package com.ixlevia.telmelix.visual

import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ContentMigrateHelper
import app.operations.PhotoOperations

class MainActivity : ComponentActivity() {
    /**
     * Reports content migration progress in a dialog.
     */
    private class MigrationProgressListener(
        private val dialog: AlertDialog,
        private val activity: MainActivity,
        private val itemLabel: TextView,
        private val progressBar: ProgressBar,
        private val percentView: TextView
    ) : ContentMigrateHelper.MigrationListener {

        override fun onProgress(progress: Int) {
            // Callbacks may come from a worker thread, so every view update is posted to the UI
            // thread.
            activity.runOnUiThread { updateProgressBar(progressBar, progress, percentView) }
        }

        override fun onComplete(success: Boolean) {
            // The dialog is closed whether or not the migration succeeded.
            dialog.dismiss()
        }

        override fun onItemStarted(index: Int) {
            activity.runOnUiThread { setItemLabel(itemLabel, index) }
        }

        companion object {
            private fun updateProgressBar(progressBar: ProgressBar, progress: Int, view: TextView) {
                progressBar.progress = progress
                // The raw value is shown with a percent sign, so 42 displays as "42%".
                view.text = "$progress%"
            }

            private fun setItemLabel(label: TextView, index: Int) {
                // The pack name gets a " : " prefix, so a pack named "Retro" shows " : Retro".
                label.text = String.format(" : %s", AppCore.packManager.getPack(index).getName())
            }
        }
    }

    private val isNotNull: (Any?) -> Boolean = { it != null }

    private fun awaitPreviousSessionRestoreCompletedIsSuccessful() {
        // Discards the stored previous session.
        AppCore.localizer.remove()
    }

    private fun launchRestorePreviousSession(): PhotoOperations? {
        // Null means there is no saved session to restore.
        return if (AppCore.localizer.hasSavedSession()) AppCore.localizer.loadSavedSession() else null
    }

    class DefaultViewModelFactory(
        private val activity: androidx.activity.ComponentActivity
    ) : Function0<ViewModelProvider.Factory> {
        /**
         * This is read on each call, so it returns the activity's factory at that moment.
         */
        override fun invoke() = activity.defaultViewModelProviderFactory
    }

    class ViewModelStoreProvider2(
        private val activity: androidx.activity.ComponentActivity
    ) : Function0<ViewModelStore> {
        override fun invoke() = activity.viewModelStore
    }

    class CreationExtrasProvider3(
        private val extrasProducer: (() -> CreationExtras)?,
        private val activity: androidx.activity.ComponentActivity
    ) : Function0<CreationExtras> {
        /**
         * The explicit producer wins; the activity's default extras are used only when no producer
         * was given.
         */
        override fun invoke() = extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }

}

class Observer2<T>(
    private val function: (T) -> Unit
) : androidx.lifecycle.Observer<T> {
    override fun onChanged(value: T) = function(value)

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean =
        other is Observer2<*> && function == other.function

    /**
     * This matches equals, so hash-based lookups treat two adapters of one function as the same.
     */
    override fun hashCode(): Int = function.hashCode()
}
