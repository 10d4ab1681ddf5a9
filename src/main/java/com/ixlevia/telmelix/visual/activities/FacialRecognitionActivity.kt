/*
 * Hosts the facial-expression screen and turns its view model's LiveData into UI. Progress-state
 * changes show or dismiss one progress dialog, and one-shot UI events open dialogs, change the
 * navigation destination or end the activity. onCreate sets the content, then either initializes
 * the view model on a fresh start or restores it after recreation. Only then does it register the
 * observers and a fragment-attach listener. That listener wires cancellation of the progress
 * dialog back to the view model.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.facial_expressions.FacialRecognitionDirections
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.facial_expresiions.FacialExpressionState
import com.ixlevia.telmelix.visual.viewmodel.facial_expresiions.FacialRecognitionActivityViewModel
import logging.Logger2

class FacialRecognitionActivity : BaseActivity() {

    private val viewModelLazy = viewModels<FacialRecognitionActivityViewModel>()
    /**
     * Reuses a dialog already registered under its tag, such as one restored after recreation,
     * before creating a new one, so a second instance is not stacked.
     */
    private val progressDialogLazy = lazyUnsynchronized { findOrCreateProgressDialog() }

    private val progressDialog get() = progressDialogLazy.value
    private val viewModel get() = viewModelLazy.value

    private fun observeProgressState() {
        viewModel.progressState.observe(this) {
            when (it) {
                // States other than IN_PROGRESS and IDLE are ignored, so the dialog keeps whatever
                // visibility it had.
                ProgressState.IN_PROGRESS -> progressDialog.show(this)
                ProgressState.IDLE -> progressDialog.dismiss()
                else -> {}
            }
        }
    }

    private fun observeUiEvents() {
        viewModel.uiEvents.observe(this) {
            // A null content means there is nothing new to act on, so the observer returns without
            // touching the UI.
            when (val event = it.contentIfNotHandled) {
                null -> return@observe
                FacialExpressionState.Idle -> {
                    SimpleDialogFragment.newBuilder()
                        .setTitleId(R.string.warning)
                        .setMessage(getString(R.string.there_is_no_saved_image))
                        .setPositiveTextId(R.string.pack_dialog_close)
                        .build()
                        .show(this)
                }

                is FacialExpressionState.Cancelled -> {
                    val navController = findNavController(R.id.nav_host_fragment_facial_recognition)
                    // Navigating is skipped when the controller already sits at that destination,
                    // so a repeated Cancelled event does not push a duplicate entry.
                    if (navController.currentDestination?.id != R.id.constraintLayout) {
                        navController.navigate(FacialRecognitionDirections.actionFromServiceChoiceToResult())
                    }
                }

                FacialExpressionState.Processing -> {
                    viewModel.cancel()
                    finish()
                }

                FacialExpressionState.Ready -> {
                    logSaveEvent(Operation.name(125))
                    // RESULT_OK is set before finish so the calling activity receives it.
                    setResult(RESULT_OK)
                    finish()
                }

                is FacialExpressionState.Finished -> when (event) {
                    FacialExpressionState.Finished.NothingToSave -> showOkDialog()
                    FacialExpressionState.Finished.Saved -> ActivityUtils.showSaved(this)
                    is FacialExpressionState.Finished.Failed -> showErrorDialog(event.throwable, event.extras)
                }
                else -> {
                    Logger2.withTag("Facial expressions").log("Unhandled event $event")
                }
            }
        }
    }

    private fun findOrCreateProgressDialog(): ProgressDialogFragment {
        val dialog = supportFragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) as? ProgressDialogFragment
        return dialog ?: ProgressDialogFragment()
    }

    private fun attachFragmentCallbacks() {
        FragmentTransactions.addFragmentAttachedListener(supportFragmentManager) {
            bindFragmentCallback(it)
        }
    }

    private fun bindFragmentCallback(fragment: Fragment) {
        if (fragment is ProgressDialogFragment) {
            // The attach listener binds every ProgressDialogFragment, including a recreated one,
            // so a user-cancelled dialog reaches the view model.
            fragment.setOnCancelListener {
                cancelIfInProgress()
            }
        }
    }

    private fun cancelIfInProgress(): Boolean {
        // Cancelling only reaches the view model while work is running, so dismissing an idle
        // dialog changes nothing.
        if (viewModel.progressState.getValue() === ProgressState.IN_PROGRESS) {
            viewModel.cancelProcessing()
            return true
        }
        return false
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // Relies on the layout providing R.id.toolbar, since the non-null assertion throws if no
        // action bar was set.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.setHomeAsUpIndicator(com.ixlevia.telmelix.R.drawable.ic_back_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ColorUtils.applyStatusBarColor(this)
        setContentView(R.layout.activity_facial_recognition)

        // A null bundle marks a fresh start. There the open event is logged and the view model
        // initialized once. An operationPosition other than -1 moves straight to the Cancelled
        // state, which navigates to the result destination.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(125))
            viewModel.initialize(operationPosition)
            if (operationPosition != -1) {
                viewModel.setState(FacialExpressionState.Cancelled)
            }
        } else {
            // After recreation any restored dialog is dismissed. The progress observer shows it
            // again if the current state is still IN_PROGRESS.
            progressDialog.dismiss()
            viewModel.restore(operationPosition)
        }

        setupToolbar()
        observeUiEvents()
        observeProgressState()
        attachFragmentCallbacks()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation reuses the back-press path instead of a separate handler.
        onBackPressed()
        return true
    }
}
