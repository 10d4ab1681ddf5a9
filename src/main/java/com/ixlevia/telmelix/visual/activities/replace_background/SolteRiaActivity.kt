/*
 * Hosts the background-replacement screen on top of SolteRiaViewModel. On a fresh start it either
 * applies the last operation held by the operations manager and then clears that manager (preset
 * editing), or loads the operation at operationPosition. After recreation it reapplies the view
 * model's current cookies instead. It then watches the view model's state stream to show or
 * dismiss progress and to finish with or without a result, and its category stream to hand Pixabay
 * tags on. Editing and mask callbacks pause ads and hide the banner, and undo both when they end.
 */
package com.ixlevia.telmelix.visual.activities.replace_background

import android.os.Bundle
import androidx.activity.viewModels
import app.billing.BillingManagerFactory
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.databinding.ActivitySolteRiaBinding
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.EditingListener
import com.ixlevia.telmelix.utils.MaskStateComparable
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.ixlevia.text2image.visual.viewmodels.Text2ImageViewModel
import app.model.SolteRiaPreviewModel
import app.cache.EffectTracker

class SolteRiaActivity : BaseActivity(), BaseLayersPhotoView.LoadListener, EditingListener,
    MaskStateComparable {

    private val binding: ActivitySolteRiaBinding by ViewBindingProperty(this, ActivitySolteRiaBinding::inflate)

    /**
     * The factory receives this activity. The view model then lives across configuration changes
     * and keeps its cookies there.
     */
    private val solteRiaViewModel by viewModels<SolteRiaViewModel> {
        SolteRiaViewModelFactory(this)
    }

    private val text2ImageViewModel: Text2ImageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ResourceUtils.applyScreenOrientation(this)
        setupToolbar()
        setupProgressDialog()

        // A null bundle means a first launch. On recreation the view model still holds its
        // cookies, so they are only reapplied to the photo and no operation is reloaded.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(115))

            val isPresetAppearance = intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
            if (isPresetAppearance) {
                if (!AppCore.getOperationsManager().isEmpty) {
                    // The list is copied before clear() runs. Only its final element is applied,
                    // and the isEmpty check guarantees that index size - 1 exists.
                    val operations = ArrayList(AppCore.getOperationsManager().operations)
                    val cookies = operations[operations.size - 1]
                    solteRiaViewModel.applyOperation(cookies)
                    // Clearing the manager after applying means a later launch with the preset
                    // flag finds it empty and applies nothing.
                    AppCore.getOperationsManager().clear()
                }
            } else {
                solteRiaViewModel.loadOperation(operationPosition)
            }

        } else {
            solteRiaViewModel.applyCookiesToPhoto(solteRiaViewModel.cookies)
        }

        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in finish, so it runs on every destroy, including
        // configuration changes.
        text2ImageViewModel.release()
    }

    override fun onResume() {
        super.onResume()
        // The banner starts hidden on every resume. Only onEditingFinished shows it again.
        showAdBanner(false)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onLoaded() {}

    override fun onEditingStarted() {
        ActivityHelper.pauseAds(this)
        showAdBanner(false)
    }

    override fun onEditingFinished() {
        ActivityHelper.resumeAds(this)
        showAdBanner(true)
    }

    // The manual mask editor is drawn on like an editing gesture: ads are held back while it shows.
    override fun onMaskResume() = onEditingStarted()

    override fun onMaskPause() = onEditingFinished()

    override fun getAdBannerLocation(): Int {
        return if (AppCore.isLandscape()) {
            R.id.main_content
        } else {
            R.id.banner_layout
        }
    }

    override fun finish() {
        super.finish()
        EffectTracker.obtain().clearForClass(SolteRiaPreviewModel::class.java)
    }

    /**
     * The listener is registered before the manager is stored in billingManager. A setup failure
     * is ignored.
     */
    override fun startBillingManager() {
        val bm = BillingManagerFactory.createBillingManager(this)
        bm.addConnectionListener(object : BillingManager.SetupListener {

            override fun onSetupSuccess() {
                // The remote config is reloaded only when the mask settings view model asks for
                // it. The last check time is reset before request(null) is called.
                if (solteRiaViewModel.maskSettingsViewModel.shouldReloadRemoteConfig()) {
                    (AppCore.getTemplates() as AppRemoteConfigLoader).also {
                        it.resetLastCheckTime()
                        it.request(null)
                    }
                }
            }

            override fun onSetupFailed() = Unit
        })
        billingManager = bm
    }

    private fun observeViewModel() = with(solteRiaViewModel) {
        categoriesStream.observe(this@SolteRiaActivity) { categories ->
            categories.applyPixabayTags()
        }
        stateStream.observe(this@SolteRiaActivity) { state ->
            when (state ?: return@observe) {
                SolteRiaState.IDLE -> dismissProgressDialog()
                SolteRiaState.IN_PROGRESS -> showProgress()
                SolteRiaState.FINISH_CHANGE_SAVED -> saveAndFinish()
                SolteRiaState.FINISH_NOTHING_TO_SAVE -> finish()
                else -> Unit
            }
        }
    }

    /**
     * Only the first Pixabay category is used. If the list has none, the tags are left unchanged.
     */
    private fun List<*>.applyPixabayTags() {
        filterIsInstance<ObveLioLocalCategory.Pixabay>()
            .firstOrNull()
            ?.let { solteRiaViewModel.pixabayViewModel.setConfigTags(it.tags) }
    }

    private fun saveAndFinish() {
        logSaveEvent(Operation.name(115))
        dismissProgressDialog()
        setResult(RESULT_OK)
        finish()
    }

    private fun setupProgressDialog() {
        with(contentDialog) {
            // The back key cannot dismiss the dialog, so the cancel listener runs only when the
            // dialog is cancelled from code.
            setCancelable(false)
            setOnCancelListener { cancelPendingProcessing() }
        }
    }

    private fun cancelPendingProcessing() {
        solteRiaViewModel.maskSettingsViewModel.apply {
            // The cancel is requested only while processing is running.
            if (isProcessing()) cancelProcessing()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
        }
    }
}
