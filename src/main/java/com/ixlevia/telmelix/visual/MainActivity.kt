package com.ixlevia.telmelix.visual

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.ixlevia.belnebex.visual.BelnebexChooserActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.CollageActivity
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Tag
import com.ixlevia.telmelix.main.GalleryActivity
import com.ixlevia.telmelix.main.RecentPhotosActivity
import com.ixlevia.telmelix.push.PushAction
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ContentMigrateHelper
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.ProjectsActivity
import com.ixlevia.telmelix.visual.activities.SettingsActivity
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity
import com.ixlevia.telmelix.visual.components.EmptyLayerDialogFragment
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.components.PrivacyPolicyFragment
import com.ixlevia.telmelix.visual.fragment.AboutFragment
import com.ixlevia.telmelix.visual.fragment.startscreen.StartScreenHomeFragment
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel.MainMenuAction
import app.operations.PhotoOperations
import app.adapters.ActionItem
import billing.BillingAware
import com.ixlevia.telmelix.visual.fragment.startscreen.StartScreenDrawerCategoriesSideMenuDelegate

class MainActivity : AppCompatActivity(), PackActionListener, PackContentDialog.OnContinueActionsListener, BillingAware {
    /** The store client that a pack dialog's purchase (a pack push's dialog) buys through. */
    override val billingManager: com.ixlevia.telmelix.billing.base.BillingManager
        get() = com.ixlevia.telmelix.billing.BillingManager.getInstance(this).storeClient

    private val viewModel: MainMenuViewModel by ViewModelLazy(
        MainMenuViewModel::class,
        ViewModelStoreProvider2(this),
        DefaultViewModelFactory(this),
        CreationExtrasProvider3(null, this)
    )

    /**
     * A pack picked in a pack list shown over the start screen (the event dialog of a push): its
     * content dialog opens, as in the other pack screens, unless it is downloading or installed.
     */
    override fun onItemSelected(item: PackListItem) {
        if (!item.isDownloading && !item.pack.isInstalled) {
            app.packs.BasePackManager.attach(this).showPackContent(item)?.setDownloadOnShow(true)
        }
    }

    override fun onItemChanged(item: PackListItem) {}

    /**
     * Camera output of the last Camera action; the editor hub opens it when the camera returns.
     */
    private var cameraUri: android.net.Uri? = null

    /** The pack whose photo grid asked for the camera (-1: none); the editor hub gets it as the gallery path gives it. */
    private var cameraPackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            cameraUri = it.getParcelable<android.net.Uri>("CAMERA_URI")
            cameraPackId = it.getInt("CAMERA_PACK_ID", -1)
        }
        PSApplication.setupActivity(this)
        setContentView(R.layout.activity_main)
        setupSideMenu()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, StartScreenHomeFragment())
                .commit()
            offerPreviousSession()
            startContentMigrationIfNeeded()
            handlePushIntent(intent)
            showFirstRunGates()
        }
        viewModel.actions.observe(this, Observer2(::onMainMenuAction))
    }

    private lateinit var sideMenu: StartScreenDrawerCategoriesSideMenuDelegate

    /**
     * The toolbar's drawer button opens the side menu; a tapped entry sends its action.
     */
    private fun setupSideMenu() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_drawer)
        supportActionBar?.setHomeActionContentDescription(R.string.open_side_menu)
        sideMenu = StartScreenDrawerCategoriesSideMenuDelegate(this, findViewById(R.id.drawer_layout), findViewById(R.id.navigation_view)) { item, _ ->
            if (item is ActionItem) viewModel.sendAction(item.action)
        }
        sideMenu.rebuildMenu(emptyList())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            sideMenu.openMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * First run: the privacy policy (SHOW_PRIVACY_POLICY, "1" until agreed), then the consent screen.
     */
    private fun showFirstRunGates() {
        if (AppCore.getPreferences().getBoolean("SHOW_PRIVACY_POLICY")) {
            PrivacyPolicyFragment.newInstance { showGdprIfNeeded() }.show(supportFragmentManager)
        } else {
            showGdprIfNeeded()
        }
    }

    /**
     * The first-run consent screen (SHOW_GDPR, "1" until it is answered) opens over the start screen;
     * it comes back here when done.
     */
    private fun showGdprIfNeeded() {
        if (AppCore.getPreferences().getBoolean("SHOW_GDPR")) {
            startActivity(Intent(this, GDPRActivity::class.java))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("CAMERA_URI", cameraUri)
        outState.putInt("CAMERA_PACK_ID", cameraPackId)
    }

    /** The banner slot under the start screen (adViewContainer), as every BaseActivity screen asks on resume. */
    override fun onResume() {
        super.onResume()
        ActivityHelper.onActivityStart(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePushIntent(intent)
    }

    /**
     * A tapped push (AppMessagingService, PushActionBroadcastReceiver, DebugActivity) carries its
     * action under PUSH_ACTION; it runs once, here.
     */
    private fun handlePushIntent(intent: Intent?) {
        val action = intent?.getParcelableExtra<PushAction>("PUSH_ACTION") ?: return
        intent.removeExtra("PUSH_ACTION")
        action.process(this)
    }

    /** The Browse and Camera buttons of an installed pack's photo grid (AppPackContentGalleryFragment). */
    override fun onBrowse(activity: Activity, packId: Int) = viewModel.sendAction(MainMenuAction.Browse(packId))

    override fun onCamera(activity: Activity, packId: Int) = viewModel.sendAction(MainMenuAction.Camera(packId))

    // The view model clears each action with a null right after it; null does nothing.
    private fun onMainMenuAction(action: MainMenuAction?) {
        when (action) {
            is MainMenuAction.Browse -> startActivity(Intent(this, GalleryActivity::class.java).apply {
                if (action.packId != -1) putExtra("SELECTED_PACK_ID", action.packId)
            })
            is MainMenuAction.Camera -> {
                cameraPackId = action.packId
                cameraUri = PSApplication.getInstance().startCamera(this)
            }
            is MainMenuAction.AddOns -> startActivity(Intent(this, AddOnsSwipeyTabsActivity::class.java).apply {
                putExtra("show_actions", true)
            })
            is MainMenuAction.EmptyLayer -> EmptyLayerDialogFragment()
                .show(supportFragmentManager, EmptyLayerDialogFragment::class.java.simpleName)
            MainMenuAction.CollageOptions -> AlertDialog.Builder(this)
                .setItems(arrayOf(getString(R.string.collages), getString(R.string.frames))) { _, which ->
                    viewModel.sendAction(if (which == 0) MainMenuAction.Collage else MainMenuAction.Belnebex)
                }
                .show()
            MainMenuAction.Collage -> startActivity(Intent(this, CollageActivity::class.java))
            MainMenuAction.Belnebex -> startActivity(Intent(this, BelnebexChooserActivity::class.java))
            MainMenuAction.Settings -> startActivityForResult(Intent(this, SettingsActivity::class.java), REQUEST_SETTINGS)
            MainMenuAction.Questionnaire -> startActivity(Intent(this, QuestionnaireActivity::class.java))
            MainMenuAction.Recents -> startActivity(Intent(this, RecentPhotosActivity::class.java))
            MainMenuAction.About -> supportFragmentManager.beginTransaction()
                .add(AboutFragment(), AboutFragment::class.java.simpleName).commitAllowingStateLoss()
            MainMenuAction.UpdatePremiumSideMenu -> sideMenu.updatePremiumItem()
            // The side menu's entries, as the older start screen's drawer and the what's-new push do them.
            is MainMenuAction.Gallery -> startActivity(Intent(this, GalleryActivity::class.java))
            is MainMenuAction.Projects -> startActivity(Intent(this, ProjectsActivity::class.java))
            MainMenuAction.WhatsNew -> if (supportFragmentManager.findFragmentByTag(PackStoreDialog::class.java.simpleName) == null) {
                supportFragmentManager.beginTransaction()
                    .add(PackStoreDialog.newInstance(), PackStoreDialog::class.java.simpleName).commitAllowingStateLoss()
            }
            is MainMenuAction.Tutorials -> ActivityNavigationHelper.openYoutubePlaylist(this, "PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu")
            MainMenuAction.FAQ -> ActivityNavigationHelper.openUrlChooser(this, "http://examplestudio.example/faq/")
            MainMenuAction.Support, MainMenuAction.SuggestAFeature -> ActivityNavigationHelper.sendSupportEmail(this, null)
            MainMenuAction.Like -> startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://facebook.com/examplestudio")))
            MainMenuAction.ShareApp -> ActivityNavigationHelper.shareApp(this)
            else -> Unit
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new theme is shown by building the screen again.
        if (requestCode == REQUEST_SETTINGS && data?.getBooleanExtra("IS_THEME_CHANGED", false) == true) recreate()
        val uri = cameraUri
        if (requestCode == 100 && resultCode == RESULT_OK && uri != null) {
            cameraUri = null
            startActivity(Intent(this, MainMenuActivity::class.java).apply {
                putExtra("FILE_URI", uri.toString())
                putExtra("INTENT_ACTIVITY_CLASS_NAME", MainActivity::class.java.simpleName)
                if (cameraPackId != -1) putExtra("SELECTED_PACK_ID", cameraPackId)
            })
        }
    }

    /**
     * Tag selection from a push (PushAction.OpenTag) opens the packs of that tag.
     */
    fun onTagSelected(tag: Tag, packId: Int?) {
        startActivity(Intent(this, TagPackagesActivity::class.java).apply {
            putExtra("TAG", tag.id)
            putExtra("TITLE", tag.name)
            packId?.let { putExtra("PACK_ID", it) }
        })
    }

    /**
     * A session left by the last run is offered back: restoring selects its photo and opens the
     * editor hub with its operations, declining discards it.
     */
    private fun offerPreviousSession() {
        val session = launchRestorePreviousSession() ?: return
        if (!session.hasPhotoPath()) {
            awaitPreviousSessionRestoreCompletedIsSuccessful()
            return
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.restore_session_message)
            .setPositiveButton(R.string.restore) { _, _ ->
                val photoPath = session.originalPhotoPath!!
                AppCore.getPreferences().putString("SELECTED_PATH", photoPath.path)
                AppCore.getPreferences().putString("SELECTED_URI", photoPath.uri)
                AppCore.getPreferences().putBoolean("RESTORE_OPERATIONS", true)
                startActivity(Intent(this, MainMenuActivity::class.java).apply {
                    putExtra("INTENT_ACTIVITY_CLASS_NAME", MainActivity::class.java.simpleName)
                })
            }
            .setNegativeButton(R.string.discard) { _, _ -> awaitPreviousSessionRestoreCompletedIsSuccessful() }
            .show()
    }

    /**
     * Content left on a removed SD card is copied back to device memory behind a progress dialog.
     */
    private fun startContentMigrationIfNeeded() {
        val helper = ContentMigrateHelper.getInstance()
        helper.initSdCardFlag()
        if (!helper.canMigrateToDeviceMemory()) return
        val view = layoutInflater.inflate(R.layout.dialog_content_migration, null)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.content_migration_title)
            .setView(view)
            .setCancelable(false)
            .show()
        helper.startMigration(
            MigrationProgressListener(
                dialog,
                this,
                view.findViewById(R.id.migration_item),
                view.findViewById(R.id.migration_progress),
                view.findViewById(R.id.migration_percent)
            )
        )
    }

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
            activity.runOnUiThread { dialog.dismiss() }
            if (success) ContentMigrateHelper.getInstance().completeDeviceMigration()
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
                label.text = String.format(" : %s", AppCore.getPackManager<PackItem<Any>, Any>().getPack(index).getName())
            }
        }
    }

    private val isNotNull: (Any?) -> Boolean = { it != null }

    private fun awaitPreviousSessionRestoreCompletedIsSuccessful() {
        // Discards the stored previous session.
        AppCore.getLocalizer().remove()
    }

    private fun launchRestorePreviousSession(): PhotoOperations? {
        // Null means there is no saved session to restore.
        return if (AppCore.getLocalizer().hasSavedSession()) AppCore.getLocalizer().loadPreviousSession() else null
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

    companion object {
        private const val REQUEST_SETTINGS = 2001

        /**
         * The newer start screen has no gallery tab, so a preset chosen from it never returns to
         * one.
         */
        @JvmStatic
        fun isGalleryTabSelected(): Boolean = false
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
