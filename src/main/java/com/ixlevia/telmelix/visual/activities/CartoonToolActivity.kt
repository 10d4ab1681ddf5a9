/*
 * Runs a navigation-based cartoon tool screen. On a fresh start it logs the open, initializes the
 * view model from operationPosition and, for any position other than -1, asks to jump to the
 * result screen; after recreation it restores the view model instead. Toolbar up, back at the
 * start destination and view-model decisions all arrive as one-shot CartoonToolViewEvent values on
 * uiEventLiveData, and handleUiState turns each one into navigation, a dialog, sharing or
 * finishing. Progress state shows or hides the content dialog. setupToolbar and setupBackCallback
 * must run before setupNavigation, because the destination listener uses the action bar and the
 * callback.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.fragment.ToolFragmentDirections
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolActivityViewModel
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolViewEvent

class CartoonToolActivity : BaseActivity() {
    private var backCallback: OnBackPressedCallback? = null

    /**
     * Scoped to this activity, so the same instance survives configuration changes and restore can
     * reuse its state.
     */
    private val viewModel: CartoonToolActivityViewModel by viewModels()
    /**
     * Resolved on first access, which happens in setupNavigation after setContentView has inflated
     * the container; it is null if that container holds no NavHostFragment.
     */
    private val navHostFragment: NavHostFragment? by lazyUnsynchronized(this::findNavHostFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cartoon_tool)
        ResourceUtils.applyScreenOrientation(this)

        // A null bundle means a first launch, so the open event is logged and the view model
        // initialized only once, not again on every rotation.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(124))
            viewModel.initWithOperation(operationPosition)
            if (operationPosition != -1) {
                viewModel.sendUiEvent(CartoonToolViewEvent.NavigateToResult)
            }
        } else {
            viewModel.restore(operationPosition)
        }

        setupMenu()
        setupToolbar()
        setupProgressDialog()
        setupBackCallback()
        setupNavigation()
        observeViewModel()
    }

    private fun setupMenu() {
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {}

            // Only the home/up item is consumed; returning false leaves other items to other
            // handlers. The provider is active only while the activity is at least STARTED.
            override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
                android.R.id.home -> {
                    viewModel.sendUiEvent(CartoonToolViewEvent.NavigateUp)
                    true
                }

                else -> false
            }
        }, this, Lifecycle.State.STARTED)
    }

    // Enabled only while the start destination is shown; back press there closes the tool
    private fun setupBackCallback() {
        // Registered disabled and tied to this lifecycle; onDestinationChanged flips isEnabled
        // whenever the destination changes.
        backCallback = onBackPressedDispatcher.addCallback(this, false) {
            val navController = findNavController(R.id.nav_host_fragment)
            val currentDestination = navController.currentDestination

            // The destination is checked again here, so even an enabled callback sends Finish only
            // from the start destination.
            if (currentDestination?.id == navController.graph.startDestinationId) {
                viewModel.sendUiEvent(CartoonToolViewEvent.Finish)
            }
        }
    }

    private fun setupNavigation() {
        navHostFragment?.navController
            ?.addOnDestinationChangedListener(::onDestinationChanged)
    }

    private fun onDestinationChanged(controller: NavController, destination: NavDestination, args: Bundle?) {
        val isMainDestination = destination.id == controller.graph.startDestinationId
        // Away from the start destination the callback is off, so back presses go to the other
        // handlers instead of closing the tool.
        backCallback?.isEnabled = isMainDestination

        supportActionBar!!.apply {
            setTitle(destination.label)
            // The home indicator is shown only on the result fragment; the title follows each
            // destination's label.
            setDisplayShowHomeEnabled(destination.id == R.id.resultFragment)
        }
    }

    private fun findNavHostFragment(): NavHostFragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment

    private fun observeViewModel() {
        observeUiState()
        observeProgress()
    }

    private fun observeProgress() {
        viewModel.progressStateLiveData.observe(this, ::onProgressChanged)
    }

    /**
     * A null value or any other state leaves the dialog as it is.
     */
    private fun onProgressChanged(progressState: ProgressState?) {
        when (progressState) {
            ProgressState.IN_PROGRESS -> contentDialog.show(this)
            ProgressState.IDLE -> contentDialog.dismiss()
            else -> { /* Do nothing */
            }
        }
    }

    private fun observeUiState() {
        // Only events not yet handled reach handleUiState.
        FilteredLiveData(viewModel.uiEventLiveData) { !it.hasBeenHandled }
            .observe(this, ::handleUiState)
    }

    private fun handleUiState(state: LiveDataEvent<CartoonToolViewEvent>) {
        // A null content value makes the handler return without acting.
        when (val content = state.getContentIfNotHandled() ?: return) {
            is CartoonToolViewEvent.SaveSelectedTab -> {
                // The chosen tab's ordinal is stored under a fixed key before the style is
                // applied.
                AppCore.getPreferences().putInt("LAST_SELECTED_CARTOON_TAB", content.genderOrdinal)
                viewModel.applyStyle(this, content.styleWithMark)
            }

            CartoonToolViewEvent.NavigateToResult -> {
                val navController = findNavController(R.id.nav_host_fragment)
                val currentDestination = navController.currentDestination
                // This guard stops a repeated NavigateToResult, for example the one sent from
                // onCreate, from navigating again while the result screen is already shown.
                if (currentDestination != null && currentDestination.id == R.id.resultFragment) return

                val directions = ToolFragmentDirections.toResultAction(null)
                navController.navigate(directions)
            }

            CartoonToolViewEvent.ShowDialog -> {
                SimpleDialogFragment.newBuilder()
                    .setTitleId(R.string.warning_alert_title)
                    .setMessage(getString(R.string.cartoon_tool_result_text))
                    .setPositiveTextId(R.string.ok)
                    .build()
                    .show(this)
            }

            // Routing up through the dispatcher reuses the back logic: at the start destination
            // the callback sends Finish, and elsewhere the other back handlers act.
            CartoonToolViewEvent.NavigateUp -> onBackPressedDispatcher.onBackPressed()

            is CartoonToolViewEvent.ExportEvent -> when (content) {
                CartoonToolViewEvent.ExportEvent.ShowInfoDialog -> showMessageDialog()
                CartoonToolViewEvent.ExportEvent.ShowGoneDialog -> ActivityUtils.showApiObsoleteDialog(this)
                CartoonToolViewEvent.ExportEvent.ShareImage -> ActivityUtils.shareResult(this)
                is CartoonToolViewEvent.ExportEvent.ShowErrorDialog -> {
                    showErrorDialog(content.throwable, content.extras)
                }
            }

            CartoonToolViewEvent.Finish -> {
                // The plain exit discards changes and sets no result; FinishWithResult instead
                // logs the save and reports RESULT_OK.
                viewModel.discardChanges()
                finish()
            }
            CartoonToolViewEvent.FinishWithResult -> {
                logSaveEvent(Operation.name(124))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun setupProgressDialog() {
        contentDialog.setCancelable(false)
        // On cancel, jobs are stopped only if progress is still IN_PROGRESS, so cancelling in any
        // other state has no effect.
        contentDialog.setOnCancelListener {
            cancelProgressIfRunning()
        }
    }

    private fun cancelProgressIfRunning() {
        if (viewModel.progressStateLiveData.value == ProgressState.IN_PROGRESS) {
            viewModel.cancelRunningJobs()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
        }
    }

    private fun showErrorDialog(e: Throwable, cartoonSettings: Map<String, String>) {
        // For the settings {style=a, size=2} this gives "style = a\nsize = 2", and params then
        // holds the throwable's text, a newline and a space, then these lines.
        val settings = cartoonSettings.entries.joinToString("\n") { (key, value) -> "$key = $value" }
        val params = "$e\n $settings"

        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.warning_alert_title)
            .setMessageId(R.string.cartoon_tool_error_message)
            .setPositiveTextId(R.string.send_text)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The error details are passed to the support email only when the user taps
                    // the positive button.
                    ActivityNavigationHelper.sendSupportEmail(this@CartoonToolActivity, params)
                }
            })
            .show(this)
    }

    private fun showMessageDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.warning_alert_title)
            .setMessageId(R.string.cartoon_tool_warning_alert)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(this)
    }
}
