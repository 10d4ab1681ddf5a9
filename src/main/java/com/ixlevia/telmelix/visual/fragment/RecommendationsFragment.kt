/*
 * Hosts the recommendations flow as a dialog whose inner screens live in a child navigation host,
 * and turns actions from an activity-scoped view model into editor launches, pack-detail dialogs
 * and inner navigation. Actions arrive through observeEvents and handleAction, and opening an
 * instrument first passes through RemoteFeatureDialogHelper, after which openInstrument builds an
 * intent and starts it with intentLauncher. When an editor returns RESULT_OK, onEditorResult
 * updates the view model, emits a scroll-to-top action and may pop the inner back stack. A pack
 * chosen in the details dialog re-enters the same action stream as a new OpenInstrument, and back
 * presses walk the inner stack before leaving for the start screen.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.RemoteFeatureDialogHelper
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import kotlinx.coroutines.launch
import com.ixlevia.telmelix.visual.activities.EditorBigDecorActivity
import com.ixlevia.telmelix.visual.activities.StickersSwipeyTabsActivity
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import logging.Logger2

class RecommendationsFragment : DialogFragment(R.layout.fragment_recommendations) {
    /**
     * Scoped to the activity, so the same instance and its action stream outlive this fragment's
     * view.
     */
    private val viewModel: RecommendationsViewModel by activityViewModels()

    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment reaches STARTED.
     */
    private val intentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onEditorResult(it) }

    /**
     * Resolved on first access from the child fragment manager, so it is only usable once the view
     * and its nav host fragment exist.
     */
    private val navController by lazyUnsynchronized {
        val navHostFragment = childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navHostFragment.navController
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null bundle means a first creation, so the screen start is logged once; after
        // recreation the original bitmap is reloaded instead.
        if (savedInstanceState == null) {
            viewModel.logScreenStart()
        } else {
            viewModel.loadOriginalBitmap()
        }

        registerBackCallback()

        observeEvents()
    }

    private fun observeEvents() {
        // The inner filter drops ScrollListToTop before consume() is ever called on it, and the
        // outer filter lets through only events whose consume() call passes.
        FilteredLiveData(
            FilteredLiveData(viewModel.actionStream) { it.content !is RecommendationsViewModel.Action.ScrollListToTop }
        ) { it.consume() }
            .observe(viewLifecycleOwner) {
                handleAction(it)
            }
    }

    private fun handleAction(event: ConsumableValue<RecommendationsViewModel.Action>) {
        when (val action = event.content) {
            is RecommendationsViewModel.Action.OpenInstrument -> RemoteFeatureDialogHelper.showRemoteFeature(
                requireActivity(),
                operationId = action.instrumentInfo.operationId, action.instrumentInfo.name) {
                // The cast inside openInstrumentAfterDownload holds because it is only called from
                // this OpenInstrument branch.
                openInstrumentAfterDownload(action.instrumentInfo, action)
            }

            is RecommendationsViewModel.Action.ShowPackDetails -> showPackDetails(action.packId)
            RecommendationsViewModel.Action.ShowPacksScreen -> navigateToMorePacks()
            is RecommendationsViewModel.Action.ShowPresetDetails -> navigateToTunePreset(action.presetName)
            RecommendationsViewModel.Action.ShowPresetsScreen -> navigateToMorePresets()
            else -> {}
        }
    }

    private fun openInstrumentAfterDownload(
        instrumentInfo: InstrumentInfo,
        action: RecommendationsViewModel.Action
    ) {
        openInstrument(instrumentInfo, (action as RecommendationsViewModel.Action.OpenInstrument).packId)
    }

    private fun openBigDecorPack() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Waits for the pack manager to finish initializing so getPack in launchBigDecorEditor
            // does not see an empty store; the coroutine is cancelled with the view lifecycle.
            AppCore.getPackManager<PackItem<*>, Any>().awaitInitialization()
            launchBigDecorEditor()
        }
    }

    private fun launchBigDecorEditor() {
        val bigDecorPack = AppCore.getPackManager<PackItem<*>, Any>().getPack(103)
        // A missing pack is only logged, with whether the store was ready and whether pack 103 is
        // listed in the "new_packs" config, and nothing opens.
        if (bigDecorPack == null) {
            val config = AppCore.getPacksConfig().getConfig(false)
          Logger2.error(Exception("Big decor package not found"),
                        "packId %s, isPackageStoreInitialized %s, isPackageInConfig %s",
                        103, AppCore.getPackManager<PackItem<*>, Any>().isReady, config.getIntList("new_packs").contains(103))

            return
        }

        if (bigDecorPack.isInstalled) {
            // By the companion table, content type 9 gives the "big_decor" instrument.
            val instrumentInfo = getInstrumentForContentType(9)!!
            openInstrument(instrumentInfo, 103)
        } else {
            showPackDetails(103)
        }
    }

    private fun onEditorResult(result: ActivityResult) {
        // Any result other than RESULT_OK, including a cancel, leaves the view model and
        // navigation unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.handleOpenInstrument()
            viewModel.emitAction(RecommendationsViewModel.Action.ScrollListToTop)

            val currentDestination = navController.currentDestination
            // A null destination also pops; only the stickersSwipeyTabsFragment destination keeps
            // the inner stack.
            if (currentDestination == null || currentDestination.id != R.id.stickersSwipeyTabsFragment) {
                navController.popBackStack()
            }
        }
    }

    private fun openInstrument(instrumentInfo: InstrumentInfo, packId: Int) {
        // For the big decor editor an uninstalled or unknown pack reroutes to openBigDecorPack; an
        // installed one falls through to the generic launch below.
        if(instrumentInfo.intentClass == EditorBigDecorActivity::class.java) {
            val decorPack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
            if (decorPack == null || !decorPack.isInstalled) {
                openBigDecorPack()
                return
            }
        } else if (instrumentInfo.intentClass == StickersSwipeyTabsActivity::class.java) {
            val intent = Intent(requireContext(), StickersSwipeyTabsActivity::class.java)
                .putExtra("packId", packId)
                .putExtra("tab_alternative", 700)

            // A packId of -1 means no specific pack, so the editor-opening extras are omitted.
            if (packId != -1) {
                intent.putExtra("command", 41)
                intent.putExtra("OPEN_STICKERS_EDITOR", true)
            }

            intentLauncher.launch(intent)
            return
        }

        // Generic path: the instrument's own bundle plus, when a pack is given, SELECTED_PACK_ID.
        val intent = Intent(requireContext(), instrumentInfo.intentClass).putExtras(instrumentInfo.getBundle())
        if (packId != -1) {
            intent.putExtra("SELECTED_PACK_ID", packId)
        }

        intentLauncher.launch(intent)
    }

    private fun showPackDetails(packId: Int) {
        // The listener is registered before the dialog is added so the open-pack callback is
        // attached as soon as the dialog attaches to the child manager.
        FragmentTransactions.addFragmentAttachedListener(childFragmentManager) {
            if (it is PSPackContentDialog) {
                it.setOnOpenPackListener { packId ->
                    openInstrumentForPack(packId)
                }
            }
        }

        val dialog = PSPackContentDialog.newInstance(
            packId,
            PackContentDialog.PackContentDialogContinueAction.DISMISS
        )
        // commitAllowingStateLoss lets this run even after state is saved, at the cost of the
        // dialog not being restored in that case.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(dialog, "PackContentDialog")
            .commitAllowingStateLoss()
    }

    private fun openInstrumentForPack(packId: Int) {
        // Routes back through the view model rather than calling openInstrument directly, so the
        // choice goes through handleAction and the remote feature check; unknown content types are
        // silently ignored.
        val contentType = AppCore.getPackManager<PackItem<*>, Any>().findTypeById(packId)
        val instrumentInfo = getInstrumentForContentType(contentType)
        if (instrumentInfo != null) {
            viewModel.emitAction(RecommendationsViewModel.Action.OpenInstrument(instrumentInfo, packId))
        }
    }

    private fun navigateToMorePacks() {
        val actionToMorePacks = RecommendationsDirections.actionToMorePacks()
        navController.navigate(actionToMorePacks)
    }

    private fun navigateToTunePreset(presetName: String) {
        val actionToPresetDetails = RecommendationsDirections.actionToTunePreset(presetName)
        navController.navigate(actionToPresetDetails)
    }

    private fun navigateToMorePresets() {
        val actionToMorePresets = RecommendationsDirections.actionToMorePresets()
        navController.navigate(actionToMorePresets)
    }

    private fun registerBackCallback() {
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // navigateUp fails only at the inner start destination; then discard and survey events
            // are logged and the outer nav controller leaves for the start screen.
            if (!navController.navigateUp()) {
                viewModel.logDiscardEvent()
                viewModel.logSurveyStart()
                findNavController().navigate(
                    StartDirections.actionToStart()
                )
            }
        }
    }

    companion object {
        // Maps a pack content type to the instrument that opens it
        private fun getInstrumentForContentType(contentType: Int): InstrumentInfo? =
            when (contentType) {
                // For example, 3 gives "frames"; 5, 6 and any value outside the listed ones give
                // null, which openInstrumentForPack skips.
                0 -> InstrumentInfo.fromName("filters")
                1 -> InstrumentInfo.fromName("effects")
                2 -> InstrumentInfo.fromName("pip")
                3 -> InstrumentInfo.fromName("frames")
                4 -> InstrumentInfo.fromName("stickers")
                7 -> InstrumentInfo.fromName("blend")
                8 -> InstrumentInfo.fromName("text")
                9 -> InstrumentInfo.fromName("big_decor")
                10 -> InstrumentInfo.fromName("brush")
                11 -> InstrumentInfo.fromName("smart")
                else -> null
            }
    }
}
