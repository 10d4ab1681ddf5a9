/*
 * Runs an editing screen where a segmentation mask is computed for the main image, and a second
 * view (viewSolteRia) then works on that mask and stores its result as an operation of type 115.
 * onCreate wires the listeners and restores cookies from saved state, from a preset operation or
 * from the operation at a given position. When the main image loads, local segmentation starts
 * only if no cookies were restored. The segmentation observers apply each result to mainImage and
 * then copy its undo history into viewSolteRia. savedCookies picks between running segmentation
 * and replaying restored history, and segmentationFinishedPending lets onSegmentationFinished run
 * once per success. The menu routes to remote segmentation, mask correction or the options
 * fragment, and save stores the operation, updates the session and finishes.
 */
package com.ixlevia.telmelix.visual.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManagerFactory
import callbacks.SegmentationListener
import com.ironsource.sdk.mediation.R as MediationR
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.databinding.ActivitySolteRiaBinding
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.BrushManager
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FragmentUtils
import com.ixlevia.telmelix.utils.PackagesStore
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ShareUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.adapters.viewholders.MainMenuAdapterItem
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragment.SolteRiaOptionsFragment
import com.ixlevia.telmelix.visual.fragments.MessageDialog
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel.SegmentationState
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModelFactory
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BackPressHandler
import listeners.OnBackRequestListener
import listeners.OnProgressListener
import listeners.OnValueSelectedListener
import listeners.TrimAreaStateListener
import java.io.File
import java.util.ArrayList

class EditorSolteRiaActivity : BaseActivity(),
    OnBackRequestListener,
    OnValueSelectedListener,
    SegmentationListener,
    BaseLayersPhotoView.OnLoadListener,
    TrimAreaStateListener,
    OnProgressListener,
    BaseLayersPhotoView.OnHistoryRestoreListener,
    RemoteComputationPremiumFeatureDialog.Listener {

    /**
     * Assigned in fillBottomBar; until then it is null and the safe calls that enable or disable
     * it do nothing.
     */
    private var applyButton: View? = null
    /**
     * Set only by onTrimAreaReset when no cookies were restored, passed once to
     * SolteRiaOptionsFragment.newInstance, then cleared so later fragments get false.
     */
    private var shouldShowOptionsOnResume = false

    private val binding by ViewBindingProperty(this, ActivitySolteRiaBinding::inflate)
    /**
     * Raised together with shouldShowOptionsOnResume and consumed by onTrimAreaReady, which calls
     * startSolteRia at most once per raise.
     */
    private var segmentationResumePending = false
    /**
     * Starts true so the first finish (restored history or a success) goes through;
     * onSegmentationFinished clears it and the local success observer sets it again before
     * calling.
     */
    private var segmentationFinishedPending = true

    /**
     * Filled asynchronously on Dispatchers.Default by addCurrentOperationTempTexture, so it stays
     * -1 until that coroutine has run.
     */
    private var textureId: Int = -1
    /**
     * Non-null means the screen was rebuilt from saved or stored cookies, so onLoaded skips
     * segmentation and onHistoryRestored finishes from history instead.
     */
    private var savedCookies: SolteRiaCookies? = null

    private val menuAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val menuItemAdapter = FastAdapter.with(menuAdapter)
    /**
     * The factory takes the intent extras, or an empty Bundle when there are none, and passes them
     * to the view model factory after adding one flag.
     */
    private val maskSettingsViewModel: MaskSettingsViewModel by viewModels(
        factoryProducer = {
            val args = intent.extras ?: Bundle()
            args.apply {
                // Written unconditionally, so the factory arguments always mark remote
                // segmentation as allowed, whatever the extras held.
                putBoolean("IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT", true)
            }
            MaskSettingsViewModelFactory(this, args)
        }
    )

    /**
     * Only viewSolteRia's cookies are saved; onCreate reads them under the same key and setCookies
     * rebuilds mainImage's history from them.
     */
    override fun createInstanceState() = Bundle().apply {
        putParcelable("REPLACE_BACKGROUND_COOKIES", binding.viewSolteRia.cookies)
    }

    /**
     * Once the billing connection is up, the remote config is invalidated and reloaded, but only
     * if the view model asks for it; disconnects are ignored.
     */
    override fun setupBillingManager() {
        val manager = BillingManagerFactory.createBillingManager(this)
        manager.addListener(object : BillingManager.Listener {
            override fun onConnected() {
                if (maskSettingsViewModel.shouldReloadRemoteConfig()) {
                    val loader = AppCore.getTemplates() as AppRemoteConfigLoader
                    loader.invalidate()
                    loader.load(null)
                }
            }

            override fun onDisconnected() {
            }
        })
        billingManager = manager
    }

    /**
     * Only a fresh session, with no restored cookies, schedules the options panel and a restart of
     * startSolteRia. savedCookies is cleared afterwards, so every later reset takes this fresh
     * path.
     */
    override fun onTrimAreaReset() {
        if (savedCookies == null) {
            shouldShowOptionsOnResume = true
            segmentationResumePending = true
        }
        savedCookies = null
    }

    /**
     * Closes the progress shown from onCreate, runs a pending startSolteRia once, and then
     * re-evaluates the apply button against the new trim area.
     */
    override fun onTrimAreaReady() {
        dismissProgressDialog()
        if (segmentationResumePending) {
            segmentationResumePending = false
            binding.viewSolteRia.startSolteRia()
        }
        updateApplyButtonState()
    }

    override fun onSegmentationStarted() {
        // empty
    }

    override fun onSegmentationCancelled() {
        // empty
    }

    /**
     * On a fresh session this logs an analytics event, if the remote config enables it, and starts
     * local segmentation. The premium value is the string "true" when the packages store is not
     * the free version. The brush observers are registered in both cases.
     */
    override fun onLoaded() {
        if (savedCookies == null) {
            if ((AppCore.getTemplates().getConfig(false) as AppRemoteConfig).isSegmentationEventEnabled()) {
                AppCore.trackEvent(
                    "SegmentationStarted",
                    "premium",
                    (!(AppCore.getPackagesStore() as PackagesStore).isFreeVersion()).toString()
                )
            }
            maskSettingsViewModel.startSegmentation()
        }
        observeViewModel()
    }

    /**
     * With restored cookies there is no segmentation run, so replaying the history stands in for a
     * successful result.
     */
    override fun onHistoryRestored() {
        if (savedCookies != null) {
            onSegmentationFinished()
        }
    }

    override fun onShowProgress() {
        showProgress()
    }

    /**
     * Guarded by segmentationFinishedPending. It hides mainImage, hands its undo history to
     * viewSolteRia and refreshes the mask there, inside lifecycleScope so the work is dropped if
     * the activity is destroyed.
     */
    override fun onSegmentationFinished() {
        if (!segmentationFinishedPending) return
        segmentationFinishedPending = false
        lifecycleScope.launch {
            val viewBinding = binding
            viewBinding.mainImage.visibility = View.GONE
            viewBinding.viewSolteRia.setUndoHistory(viewBinding.mainImage.getUndoHistory())
            viewBinding.viewSolteRia.refreshMask(true)
        }
    }

    override fun onSegmentationError(e: Throwable?) = Unit

    override fun onBackRequested() {
        onBackPressed()
    }

    /**
     * Forwards the value to the options fragment if that fragment occupies the options panel;
     * otherwise the value is ignored.
     */
    override fun onValueSelected(value: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.options_panel) as SolteRiaOptionsFragment?
            ?: return
        fragment.onValueSelected(value)
    }

    /**
     * Stores the rewarded flag and the current rewarded count. buildMenuItems reads that count
     * back, and a count of 0 on the free version sets the extra flag on the remote item. The menu
     * is then rebuilt and remote segmentation may start.
     */
    override fun onRewardedAdWatched() {
        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_REWARDED_WATCHED", true)
        AppCore.getPreferences().putInt("REMOTE_SEGMENTATION_REWARDED_COUNT", Segmentation.getRewardedCount())
        onSegmentationRewarded()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The setup order matters: billing, progress dialog and back handling are configured
        // before the views are wired and the cookies restored, and the observers are registered
        // last.
        super.onCreate(savedInstanceState)

        ResourceUtils.applyScreenOrientation(this)

        setupActionBar(binding.toolbar.toolbar, 2132018500)

        setupBillingManager()

        setupProgressDialog()

        addOnBackPressedCallback()

        val solteRiaView = binding.viewSolteRia
        solteRiaView.setTrimAreaStateListener(this)

        // The touch handler returns false so the view still receives every touch; only ACTION_UP
        // triggers a recheck of the apply button.
        solteRiaView.setOnTouchListener { v, e -> onBackgroundTouch(v, e) }

        // Clip the masks container to the background area once it is laid out
        solteRiaView.doOnLayout {
            val constrainView = binding.masksContainer
            val rect = Rect()
            // roundOut widens the float rectangle to the smallest integer rectangle that contains
            // it, e.g. left 10.2 and right 99.6 become 10 and 100.
            solteRiaView.getBackgroundDstRect().roundOut(rect)
            constrainView.setClipBounds(rect)
        }

        binding.mainImage.setOnLoadListener(this)
        binding.mainImage.setOnHistoryRestoreListener(this)

        // Starts the texture lookup in the background, so it runs alongside the rest of onCreate.
        addCurrentOperationTempTexture()

        // A null bundle means a first start, so the operation is opened and the cookies come from
        // the intent. Otherwise the cookies come from the saved state.
        if (savedInstanceState == null) {
            onOperationOpened(Operation.name(115))
            maskSettingsViewModel.setBrushMode(MCBrush.Mode.DRAW)

            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                if (!AppCore.getOperationsManager().isEmpty()) {
                    val operations = ArrayList(AppCore.getOperationsManager().getOperations())
                    // Takes the most recent operation; the isEmpty check above keeps size - 1 from
                    // being -1.
                    val last = operations[operations.size - 1]
                    restoreCookiesFromOperation(last as Operation)

                    AppCore.getOperationsManager().clear()
                }
            } else {
                // -1 is the default when no position is passed. restoreOperation fails for a
                // missing operation or a type other than 115, and then mainImage is hidden.
                val operationPosition = intent.getIntExtra("OPERATION_POSITION", -1)
                if (!restoreOperation(operationPosition)) {
                    binding.mainImage.setVisibility(View.INVISIBLE)
                }
            }
        } else {
            // These may be null if nothing was saved; setCookies then stores null and the fresh
            // segmentation path runs.
            val savedCookies = savedInstanceState.getParcelable<SolteRiaCookies>("REPLACE_BACKGROUND_COOKIES")
            setCookies(savedCookies)
        }

        registerFragmentResultListener()
        setupRecyclerViewAdapter()
        setupRecyclerView()

        fillBottomBar()

        // This progress stays up until onTrimAreaReady or a remote segmentation result dismisses
        // it.
        showProgress()
        observeSegmentationState()
        observeRemoteSegmentationState()
    }

    /**
     * Releases the view's resources and drops the temporary textures, including the one registered
     * by addCurrentOperationTempTexture.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.viewSolteRia.release()

        TextureRepository.getInstance().removeTempTextures()
    }

    private fun observeRemoteSegmentationState() {
        // Every handled state is reset in the view model, so the same remote result is not
        // processed twice when the observer is attached again.
        maskSettingsViewModel.getRemoteSegmentationState().observe(this) { state ->
            when (state) {
                SegmentationState.Loading -> {
                    showProgress()
                    maskSettingsViewModel.resetRemoteSegmentationState()
                }
                is SegmentationState.Error -> {
                    dismissProgressDialog()
                    when (state.reason) {
                        ErrorReason.CONNECTION_ERROR -> messageHelper.showMessage(2132017531)
                        ErrorReason.API_OBSOLETE_AND_GONE -> ActivityUtils.showApiObsoleteDialog(this)
                        ErrorReason.CANCELLED -> Unit
                        else -> {
                            // The text is the state's string form followed by its extras, one "key
                            // = value" per line; the dialog sends it as feedback.
                            showSegmentationError("$state\n${state.extras.map { (key, value) -> "$key = $value" }.joinToString("\n")}")
                        }
                    }
                    maskSettingsViewModel.resetRemoteSegmentationState()
                }
                is SegmentationState.Success -> {
                    AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_USED", true)
                    // The result is applied on the main thread first, because the history and
                    // alpha mask copied into viewSolteRia afterwards come from mainImage.
                    // Rebuilding the menu hides the remote item once remote segmentation counts as
                    // applied.
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            binding.mainImage.applySegmentationResult(state.result, true, state.data)
                        }
                        binding.viewSolteRia.setUndoHistory(binding.mainImage.getUndoHistory())
                        binding.viewSolteRia.setAlphaMask(false, binding.mainImage.getAlphaMask())
                        updateMenuItems()

                        dismissProgressDialog()
                        updateApplyButtonState()
                    }
                    maskSettingsViewModel.resetRemoteSegmentationState()
                }
                else -> {}
            }
        }
    }

    /**
     * Swaps viewSolteRia for mainImage in edit-mask mode and shows the correction fragment;
     * closeMaskCorrection reverses every step.
     */
    private fun showMaskCorrectionFragment() {
        setExtraViewsVisibility(View.GONE)

        val viewBinding = binding
        viewBinding.viewSolteRia.setVisibility(View.INVISIBLE)
        viewBinding.mainImage.setVisibility(View.VISIBLE)
        viewBinding.mainImage.setMode(BaseLayersPhotoView.Mode.MODE_EDIT_MASK)
        viewBinding.mainImage.refreshMaskState()
        viewBinding.mainImage.invalidate()

        FragmentUtils.addFragment(supportFragmentManager, R.id.options_panel, MaskCorrectionSettingsFragment.newInstance(true))

    }

    /**
     * The positive button sends the given message as feedback; the negative button only closes the
     * dialog.
     */
    private fun showSegmentationError(message: String) {
        MessageDialog.builder().setTitle(2132017672)
            .setMessage(2132018710)
            .setPositiveButton(2132018831)
            .setNegativeButton(MediationR.string.cancel)
            .build()
            .setButtonListener(object : MessageDialog.Listener {
                override fun onPositiveClick() {
                    ShareUtils.sendFeedback(this@EditorSolteRiaActivity, message)
                }
            })
            .show(this)
    }

    /**
     * The dismiss callback runs onSegmentationRewarded however the dialog was closed, and that
     * call starts remote segmentation only if the view model now reports it as available.
     */
    private fun showRemoteSegmentationPremiumDialog() {
        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = 2132018483,
            localizationKey = "segmentation",
            imageRes = R.drawable.banner_remote_segmentation,
            isBannerClickEnabled = false,
            isRemoteComputationLimitedOnBackend = maskSettingsViewModel.isRemoteComputationLimited()
        )

        dialog.show(this@EditorSolteRiaActivity).setOnDismissCallback {
            onSegmentationRewarded()
        }
    }

    private fun startRemoteSegmentation() {
        maskSettingsViewModel.startRemoteSegmentation()
    }

    /**
     * Returning false leaves the touch unconsumed. Only the end of a gesture changes state here,
     * by re-checking whether the result can be applied.
     */
    private fun onBackgroundTouch(v: View, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_UP) {
            updateApplyButtonState()
        }
        return false
    }

    /**
     * Enablement follows viewSolteRia.canApply at the moment of the call, so it has to be re-run
     * after every change that could affect it.
     */
    private fun updateApplyButtonState() {
        applyButton?.isEnabled = binding.viewSolteRia.canApply()
    }

    /**
     * The bar is cleared first, so calling this again does not duplicate buttons. The apply button
     * reference is kept for later enable or disable, and the done button goes to onCancelClicked.
     */
    private fun fillBottomBar() {
        val bottomBar = binding.bottomBar
        bottomBar.removeAllViews()
        applyButton = bottomBar.addApplyButton { onApplyClicked(it) }
        bottomBar.addEmptyLayout()
        bottomBar.addDoneButton { onCancelClicked(it) }
    }

    private fun onApplyClicked(v: View) {
        applyBackgroundChange()
    }

    /**
     * The done button saves when hasUnsavedChanges reports a difference, and otherwise leaves
     * without storing anything.
     */
    private fun onCancelClicked(v: View) {
        if (hasUnsavedChanges()) {
            save()
        } else {
            finish()
        }
    }

    /**
     * After applying, the button stays disabled until a touch-up or onTrimAreaReady re-evaluates
     * canApply.
     */
    private fun applyBackgroundChange() {
        binding.viewSolteRia.applyBackground()

        applyButton?.isEnabled = false
    }

    /**
     * The options fragment replaces whatever is in the options panel and receives the one-shot
     * flag. The options view is nullable in the binding, so it is shown only where it exists.
     */
    private fun showBackgroundOptionsFragment() {
        binding.managerView.setVisibility(View.INVISIBLE)
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.replace(R.id.options_panel, SolteRiaOptionsFragment.newInstance(shouldShowOptionsOnResume))
        fragTransaction.commit()
        shouldShowOptionsOnResume = false
        binding.options?.setVisibility(View.VISIBLE)
    }

    /**
     * Pops the correction fragment, then copies the edited mask history back into viewSolteRia
     * before it becomes visible again, and rebuilds the menu.
     */
    private fun closeMaskCorrection() {
        supportFragmentManager.popBackStack()
        val viewBinding = binding
        viewBinding.viewSolteRia.setUndoHistory(viewBinding.mainImage.getUndoHistory())

        viewBinding.mainImage.setVisibility(View.INVISIBLE)
        viewBinding.viewSolteRia.setVisibility(View.VISIBLE)
        viewBinding.mainImage.setMode(BaseLayersPhotoView.Mode.MODE_SCALE_MASK)

        setExtraViewsVisibility(View.VISIBLE)

        updateMenuItems()
    }

    /**
     * Non-null cookies are applied to viewSolteRia and replayed into mainImage's undo history, and
     * the view model's mask state is initialised from the same history. The field is assigned even
     * when the cookies are null.
     */
    private fun setCookies(cookies: SolteRiaCookies?) {
        if (cookies != null) {
            val viewBinding = binding
            viewBinding.viewSolteRia.setCookies(cookies)
            val photoMask = viewBinding.mainImage
            photoMask.setUndoHistory(cookies.history)
            photoMask.applyUndoHistory()
            maskSettingsViewModel.initMaskState(1, false, false, false, cookies.history)
        }
        savedCookies = cookies
    }

    /**
     * When the brush id changes, the new brush keeps mainImage's current brush mode if one is
     * already set; mode changes are passed straight to the view.
     */
    private fun observeViewModel() {
        maskSettingsViewModel.getBrushId().observe(this@EditorSolteRiaActivity) { brushId ->
            val photoView = binding.mainImage
            val brush = BrushManager.getInstance().getBrush(brushId).apply {
                if (photoView.isBrushModeSet()) {
                    setMode(photoView.brushMode)
                }
            }
            photoView.setDefaultBrush(brush)
        }
        maskSettingsViewModel.getBrushMode().observe(this@EditorSolteRiaActivity) { mode ->
            binding.mainImage.setBrushMode(mode)
        }
    }

    /**
     * While mask correction is open, states are ignored and left unreset. Otherwise each state is
     * handled and then reset in the view model.
     */
    private fun observeSegmentationState() {
        maskSettingsViewModel.getSegmentationState().observe(this) { state ->
            if (supportFragmentManager.findFragmentById(R.id.options_panel) is MaskCorrectionSettingsFragment) {
                return@observe
            }
            when (state) {
                SegmentationState.Loading -> {
                    onSegmentationStarted()
                    maskSettingsViewModel.resetSegmentationState()
                }
                is SegmentationState.Success -> {
                    // Re-arms the guard so this success reaches onSegmentationFinished even after
                    // an earlier finish.
                    segmentationFinishedPending = true
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            binding.mainImage.applySegmentationResult(state.result, state.showProgress, state.data)
                        }
                        updateMenuItems()
                        onSegmentationFinished()
                    }
                    maskSettingsViewModel.resetSegmentationState()
                }
                is SegmentationState.Error -> {
                    if (state.reason == ErrorReason.API_OBSOLETE_AND_GONE) {
                        ActivityUtils.showApiObsoleteDialog(this)
                    }
                    onSegmentationError(state.error)
                    maskSettingsViewModel.resetSegmentationState()
                }
                else -> {}
            }
        }
    }

    /**
     * Rebuilds the menu first, so the remote item reflects the new rewarded count, and then starts
     * remote segmentation only when it is available.
     */
    private fun onSegmentationRewarded() {
        updateMenuItems()
        if (maskSettingsViewModel.isRemoteSegmentationAvailable()) {
            startRemoteSegmentation()
        }
    }

    /**
     * Back presses and outside touches cannot dismiss the dialog; its own cancel action cancels
     * segmentation, but only while segmentation is running.
     */
    private fun setupProgressDialog() {
        getProgressDialog().setCancelable(false)
        getProgressDialog().setCancelCallback { onProgressCancelled() }
    }

    private fun onProgressCancelled() {
        if (maskSettingsViewModel.isSegmentationRunning()) {
            maskSettingsViewModel.cancelSegmentation()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.optionsMenuRecyclerView
        // Spacing for the menu comes from a dimension resource, converted to pixels for this
        // screen.
        RecyclerUtils.setup(recyclerView, recyclerView.resources.getDimensionPixelSize(2131166132))
        recyclerView.adapter = menuItemAdapter
        // With no item animator, replacing the items through menuAdapter.set updates the menu
        // without animations.
        recyclerView.itemAnimator = null
    }

    private fun setupRecyclerViewAdapter() {
        updateMenuItems()
        // Items are told apart by identifier. The remote item either starts remote segmentation or
        // shows the premium dialog, and the handler returns false so the click is not consumed.
        menuItemAdapter.onClickListener = { _, _, item, _ ->
            when (item.identifier.toInt()) {
                2131363228 -> {
                    if (maskSettingsViewModel.isRemoteSegmentationAvailable()) {
                        startRemoteSegmentation()
                    } else {
                        showRemoteSegmentationPremiumDialog()
                    }
                }
                R.id.correct_mask -> {
                    showMaskCorrectionFragment()
                }
                2131363174 -> {
                    showBackgroundOptionsFragment()
                }
            }

            false
        }
    }

    /**
     * The remote item is offered only while remote segmentation is allowed and has not been
     * applied yet.
     */
    private fun updateMenuItems() {
        menuAdapter.set(
            buildMenuItems(
                addRemoteSegmentationMenuItem = !maskSettingsViewModel.isRemoteSegmentationApplied() &&
                    maskSettingsViewModel.isRemoteSegmentationAllowed()
            )
        )
    }

    private fun addOnBackPressedCallback() {
        onBackPressedDispatcher.addCallback(this) {
            backPressed()
        }
    }

    /**
     * With no fragment or the correction fragment, back closes the correction or asks about
     * leaving. A BackPressHandler fragment is removed only when its own onBackPressed returns
     * true.
     */
    private fun backPressed() {
        when (val fragment = supportFragmentManager.findFragmentById(R.id.options_panel)) {
            is MaskCorrectionSettingsFragment, null -> {
                if (fragment != null) {
                    // Close mask correction
                    closeMaskCorrection()
                } else if (hasUnsavedChanges()) {
                    // Ask about exit
                    MessageDialog.builder()
                        .setTitle(2132019000)
                        .setMessage(2132017278)
                        .setPositiveButton(2132018571)
                        .setNegativeButton(MediationR.string.cancel)
                        .build()
                        .setButtonListener(object : MessageDialog.Listener {
                            override fun onNegativeClick() {
                                // Changes are discarded only for a new operation (position -1),
                                // and the main image is reset only for a preset edit, before the
                                // activity finishes.
                                if (operationPosition == -1) { maskSettingsViewModel.discardChanges() }
                                if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        binding.mainImage.reset()
                                    }
                                }
                                finish() }

                            override fun onPositiveClick() { save() }
                        })
                        .show(this)
                } else {
                    // Finish activity
                    finish()
                }
            }
            is BackPressHandler -> if (fragment.onBackPressed()) {
                binding.options?.setVisibility(View.GONE)
                binding.managerView.setVisibility(View.VISIBLE)
                FragmentUtils.removeFragment(supportFragmentManager, fragment)
            }
        }
    }

    /**
     * A new operation (position -1) always counts as unsaved; an existing one is compared by
     * equality between its stored cookie and the current cookies.
     */
    private fun hasUnsavedChanges(): Boolean {
        return if (operationPosition == -1) {
            true
        } else AppCore.getOperationsManager().getOperation(operationPosition).cookie() != binding.viewSolteRia.cookies
    }

    /**
     * Runs on the main thread: it takes the result bitmap and cookies, stores the operation under
     * the view model's uuid, replaces the session bitmap, releases mainImage and finishes with
     * RESULT_OK.
     */
    private fun save() {
        showProgress()
        lifecycleScope.launch(Dispatchers.Main) {
            val bitmap = binding.viewSolteRia.getResultBitmap()
            val cookies = binding.viewSolteRia.cookies

            // Save operation
            val operation = Operation(115, cookies).apply {
                setUuid(maskSettingsViewModel.getOperationUuid())
            }
            // The transparency flag comes from the cookies and is stored together with the bitmap.
            storeOperation(operation, bitmap, cookies.isTransparentBackground)

            onOperationSaved(Operation.name(115))
            // update session
            PhotoHolderManager.getInstance().obtainSession(false).setBitmap(bitmap, null)
            binding.mainImage.release()

            dismissProgressDialog()

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Tied to this activity's lifecycle; the correction fragment's result closes the correction
     * panel.
     */
    private fun registerFragmentResultListener() {
        supportFragmentManager.setFragmentResultListener("MaskCorrectionSettingsFragmentResult", this) { requestKey, result ->
            onFragmentResult(requestKey, result)
        }
    }

    private fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "MaskCorrectionSettingsFragmentResult") {
            closeMaskCorrection()
        }
    }

    /**
     * Position -1 appends a new operation; any other position replaces the operation stored there.
     */
    private fun storeOperation(operation: Operation, bitmap: Bitmap, isBackgroundTransparent: Boolean) {
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap, isBackgroundTransparent)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap, isBackgroundTransparent)
        }
    }

    /**
     * The source is the last operation's path for a new operation, otherwise the path just before
     * the edited one (position 3 reads position 2). If that path is null, empty or not on disk,
     * the session's path and uri are used.
     */
    private fun addCurrentOperationTempTexture() {
        lifecycleScope.launch(Dispatchers.Default) {
            val session = PhotoHolderManager.getInstance().session2
            val operationsManager = AppCore.getOperationsManager()
            val previousPath = if (operationPosition == -1) {
                operationsManager.getLastOperationPath()
            } else {
                operationsManager.getOperationPath(operationPosition - 1)
            }

            val currentPath =
                if (previousPath == null || previousPath.isEmpty() || !File(previousPath).exists()) {
                    PhotoPath.create(session.getPath(), session.getUri())
                } else {
                    PhotoPath.create(previousPath)
                }
            textureId = TextureRepository.getInstance().findOrAddTexture(currentPath.path, currentPath.uri)
            TextureRepository.setTempTextureId(textureId)
        }
    }

    /**
     * Only an operation of type 115 is accepted; its position becomes operationPosition before the
     * cookies are restored.
     */
    private fun restoreOperation(position: Int): Boolean {
        val operation = AppCore.getOperationsManager().getOperation(position)
        if (operation != null && operation.type() == 115) {
            operationPosition = position

            restoreCookiesFromOperation(operation)
            return true
        }

        return false
    }

    private fun restoreCookiesFromOperation(operation: Operation) {
        val cookie = operation.cookie()
        // A CloneCookie is converted. Any other cookie type that is not SolteRiaCookies
        // throws ClassCastException here.
        val restoreCookie = if (cookie is CloneCookie) {
            SolteRiaCookies.fromCloneCookies(cookie)
        } else {
            cookie as SolteRiaCookies
        }
        setCookies(restoreCookie)
    }

    /**
     * The background button appears unless the intent hides it, and the correction item always
     * appears. The remote item's extra flag is true only on the free version while the stored
     * rewarded count is still 0.
     */
    private fun buildMenuItems(addRemoteSegmentationMenuItem: Boolean): List<IItem<out RecyclerView.ViewHolder>> = buildList {
        if (!intent.getBooleanExtra("HIDE_BACKGROUND_BUTTON", false)) {
            add(MainMenuAdapterItem(2131363174, 2132017352, R.drawable.ic_fill))
        }
        add(MainMenuAdapterItem(R.id.correct_mask, 2132017614, R.drawable.ic_edit_new))
        if (addRemoteSegmentationMenuItem) {
            add(
                MainMenuAdapterItem(
                    2131363228, 2132018483, R.drawable.ic_segmentation,
                    AppCore.getPackagesStore().isFreeVersion() &&
                        AppCore.getPreferences().getIntWithDefault("REMOTE_SEGMENTATION_REWARDED_COUNT", 0) == 0
                )
            )
        }
    }

    companion object

}
