/*
 * Runs the uncrop editing screen, connecting a toolbar, a navigation host and one shared progress
 * dialog to UncropViewModel. Progress states from the view model show or dismiss the dialog, and
 * one-shot outcome events decide whether to finish, move to the preview destination or show an
 * error. Back presses are intercepted only on the navigation start destination, where a selected
 * ratio leads to a save-or-discard prompt. onCreate registers the back callback before adding the
 * destination listener, because that listener enables or disables the callback. A watched rewarded
 * ad stores reward preferences and then starts the uncrop.
 */
package com.ixlevia.telmelix.visual.activities.uncrop

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.billing.BillingManagerFactory
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.activities.showErrorDialog
import com.ixlevia.telmelix.visual.activities.showOkDialog
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropOutcome
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropState
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropViewModel
import databinding.ActivityEditorUncropBinding
import kotlinx.coroutines.launch

class EditorUncropActivity : BaseActivity(), RemoteComputationPremiumFeatureDialog.Listener {
    private val viewModel: UncropViewModel by viewModels()
    private val binding: ActivityEditorUncropBinding by ViewBindingProperty(this, ActivityEditorUncropBinding::inflate)
    /**
     * Reuses a dialog already in the fragment manager under ProgressDialogFragment.TAG, so a
     * dialog restored with the saved state is the same instance that gets dismissed; a new dialog
     * is created only when none is found.
     */
    private val progressDialog: ProgressDialogFragment by lazyUnsynchronized { findOrCreateProgressDialog() }

    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Null when the container is missing or is not a NavHostFragment; every navigation helper then
     * returns without acting.
     */
    private val navHostFragment: NavHostFragment? by lazyUnsynchronized {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
    }

    override fun startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this)
    }

    /**
     * The dialog is dismissed before the base processing handling runs.
     */
    override fun onProcessing() {
        progressDialog.dismiss()
        super.onProcessing()
    }

    override fun onIdle() {
        super.onIdle()
        progressDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyWindowStyle(this)
        setupToolbar()
        // The open event is logged only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(128))
        } else {
            // Dismiss a progress dialog restored together with the saved state
            progressDialog.dismiss()
        }

        // The screen width in pixels is passed as the maximum image size.
        viewModel.updateMaxImageSize(resources.displayMetrics.widthPixels)

        // The options menu is invalidated only after initialisation finishes, so it is rebuilt
        // against the initialised view model.
        lifecycleScope.launch {
            viewModel.initWithOperation(operationPosition)
            invalidateOptionsMenu()
        }

        setupMenu()
        registerBackCallback()
        observeNavDestination()
        setupFragmentListener()
        observeViewModel()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
        }
    }

    private fun setupMenu() {
        addMenuProvider(
            object : MenuProvider {
                // No items are inflated; this provider only reacts to the home button.
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    val id = menuItem.itemId
                    // Up posts Completed, which the observer turns into a dispatcher back press,
                    // so Up and system back take the same path.
                    if (id == android.R.id.home) {
                        viewModel.postUiEvent(UncropOutcome.Completed)
                        return true
                    }
                    return false
                }
            },
            this,
            Lifecycle.State.STARTED
        )
    }

    private fun registerBackCallback() {
        // The callback is enabled only on the start destination. Elsewhere it is disabled, so back
        // falls through to the normal fragment and navigation handling.
        backPressedCallback =
            onBackPressedDispatcher.addCallback(this) {
                // Without a nav host the press is swallowed and nothing happens.
                val navController = navHostFragment?.navController ?: return@addCallback
                val startDestination = navController.currentDestination
                val isStartDestination =
                    startDestination != null && startDestination.id == navController.graph.startDestinationId
                if (isStartDestination) {
                    if (viewModel.isRatioSelected()) {
                        showExitConfirmDialog()
                    } else {
                        // With no ratio selected, Loading is posted, and the observer maps it to
                        // finish().
                        viewModel.postUiEvent(UncropOutcome.Loading)
                    }
                }
            }
    }

    private fun observeNavDestination() {
        val navController = navHostFragment?.navController ?: return
        navController.addOnDestinationChangedListener { controller, destination, _ ->
            val isStartDestination =
                destination.id == controller.graph.startDestinationId
            // A destination listener is called straight away for the current destination, so the
            // callback's enabled state matches the screen from the start.
            backPressedCallback?.isEnabled = isStartDestination

            supportActionBar!!.apply {
                setTitle(destination.label)
                // The home icon is shown only on the preview destination.
                setDisplayShowHomeEnabled(destination.id == R.id.uncropPreviewFragment)
            }
        }
    }

    private fun observeViewModel() {
        // ProcessingWithAd shows the cancellable progress dialog. Any state other than the two
        // processing states counts as idle.
        viewModel.progressStateLiveData.observe(this) {
            when (it) {
                is UncropState.Processing -> {
                    onProcessing()
                }

                is UncropState.ProcessingWithAd -> {
                    showAdAndExit()
                }

                else -> {
                    onIdle()
                }
            }
        }

        viewModel.uiEventsLiveData.observe(this) {
            // An event whose content is null is skipped, so each outcome is acted on at most once.
            it.contentIfNotHandled?.run {
                when (this) {
                    is UncropOutcome.Loading -> {
                        finish()
                    }

                    is UncropOutcome.Cancelled -> {
                        // A cancelled outcome still logs a save event and returns RESULT_OK before
                        // finishing.
                        logSaveEvent(Operation.name(128))
                        setResult(RESULT_OK)
                        finish()
                    }

                    is UncropOutcome.Dismissed -> {
                        navigateToTarget()
                    }

                    is UncropOutcome.Completed -> {
                        onBackPressedDispatcher.onBackPressed()
                    }

                    is UncropOutcome.Ready -> {
                        progressDialog.dismiss()
                        val currentFragmentId =
                            navHostFragment
                                ?.navController
                                ?.currentDestination
                                ?.id
                        // Ready moves to the preview only when the user is not already there. This
                        // stops a duplicate copy of the preview being pushed.
                        if (currentFragmentId != R.id.uncropPreviewFragment) {
                            navigateToTarget()
                        }
                    }

                    is UncropOutcome.Error -> {
                        // Connection errors get a plain OK dialog and CANCELLED gets no dialog.
                        // Any other reason shows the error dialog, using a generic Exception when
                        // no throwable is attached.
                        if (errorReason == ErrorReason.CONNECTION_ERROR) {
                            showOkDialog()
                        } else if (errorReason != ErrorReason.CANCELLED) {
                            showErrorDialog(throwable ?: Exception(), extras)
                        }
                    }
                }
            }
        }
    }

    private fun setupFragmentListener() {
        // Each ProgressDialogFragment attached to the manager, a restored one included, gets the
        // cancel hook, so dismissing it can stop the ad-backed uncrop.
        FragmentTransactions.addFragmentAttachedListener(supportFragmentManager) { fragment ->
            if (fragment is ProgressDialogFragment) {
                fragment.setOnCancelListener {
                    tryCancelUncrop()
                }
            }
        }
    }

    private fun navigateToTarget() {
        val navController = navHostFragment?.navController ?: return
        navController.navigate(R.id.uncropPreviewFragment)
    }

    private fun tryCancelUncrop(): Boolean {
        // Cancelling works only in the ProcessingWithAd state; the result tells whether a cancel
        // was issued.
        if (viewModel.progressStateLiveData.value == UncropState.ProcessingWithAd) {
            viewModel.cancelUncrop()
            return true
        }
        return false
    }

    private fun findOrCreateProgressDialog(): ProgressDialogFragment {
        val fragment =
            supportFragmentManager.findFragmentByTag(ProgressDialogFragment.TAG)
        return fragment as? ProgressDialogFragment
            ?: ProgressDialogFragment()
    }

    private fun showAdAndExit() {
        // onIdle runs first because this activity's onIdle dismisses the dialog. Showing the
        // dialog afterwards leaves it visible.
        onIdle()
        progressDialog.show(this)
    }

    private fun showExitConfirmDialog() {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.exit_title)
            .setMessageId(R.string.editor_controller_save_message)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(
                object : SimpleDialogFragment.ButtonListener() {
                    override fun onNegativeClick() {
                        // Discarding changes and finishing leaves the screen without posting a UI
                        // event.
                        viewModel.discardChanges()
                        finish()
                    }

                    override fun onPositiveClick() {
                        // Save closes nothing here. The activity stays open until the view model
                        // posts an outcome that the observer handles.
                        viewModel.saveResult()
                    }
                }
            )
            .show(this)
    }

    override fun onRewardedAdWatched() {
        // The configuration is cast to AppRemoteConfig, and its reward count is copied into
        // preferences together with the watched flag before the uncrop starts.
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        AppCore.getPreferences().putBoolean("UNCROP_TOOL_REWARDED_WATCHED", true)
        AppCore.getPreferences().putInt("UNCROP_TOOL_REWARDED_COUNT", config.rewardConfig.count)
        viewModel.performUncrop()
    }
}
