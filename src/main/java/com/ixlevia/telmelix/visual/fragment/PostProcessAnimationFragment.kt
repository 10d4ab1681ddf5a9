/*
 * Lets the user choose a start animation type and duration for the text operation selected in the
 * shared PostProcessViewModel. The view model's uuidEvent LiveData carries the selected
 * operation's UUID into selectOperation, which highlights the list item, scrolls to it and sets
 * the bottom scroll bar's range and progress. Clicking an item writes the type and a new order
 * into the operation's Cookie animation, then re-posts the UUID so the observer runs selection
 * again. Dragging the bar writes the duration. Back, home and done all post a Confirm preview
 * command, and back with unsaved changes first asks whether to keep them.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BottomBarRecyclerBinding as FragmentPostProcessAnimationBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.visual.viewmodel.PendingAction
import com.ixlevia.telmelix.visual.viewmodel.PostProcessViewModel
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import app.adapters.AnimationItem
import app.decoration.SpacingItemDecoration
import by.kirich1409.viewbindingdelegate.viewBinding
import timeline.Cookie
import listeners.CustomScrollBarListener
import listeners.CustomScrollBarValueListener
import listeners.FragmentCallbackC as OnProgressChangeListener
import java.util.UUID

/**
 * Implements the scroll bar, click and key listener interfaces so the bottom bar, its scroll bar
 * and the root view all report to this one instance.
 */
class PostProcessAnimationFragment : Fragment(R.layout.fragment_post_process_animation),
    OnProgressChangeListener, CustomScrollBarListener, CustomScrollBarValueListener, View.OnClickListener, View.OnKeyListener {

    private val binding by viewBinding(FragmentPostProcessAnimationBinding::bind)

    /**
     * Scoped to the activity, so every change made here stays in the view model after this
     * fragment leaves.
     */
    private val viewModel by activityViewModels<PostProcessViewModel>()

    /**
     * fastAdapter is a field, so it outlives each view; setupRecyclerView detaches it when the
     * view is destroyed.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(itemAdapter)

    /**
     * Assigned in setupBottomBar, which onViewCreated runs before restoreSelectedAnimation and
     * before any uuidEvent delivery reads it.
     */
    private lateinit var scrollBarContainer: ScrollBarContainer

    private var resetButton: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root view needs focus in touch mode, or onKey never receives the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(this)

        setupActionBar()
        setupMenu()
        setupRecyclerView()
        setupItemClicks()
        setupBottomBar()

        observeSelectedUuid()

        // Runs after the observer is registered; LiveData delivers only once the view lifecycle is
        // started, so the list is already filled when onSelectedUuid first runs.
        restoreSelectedAnimation()
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.showBanner(requireActivity(), requireView(), R.id.banner)
    }

    override fun onPause() {
        ActivityHelper.showFallbackBanner(requireActivity(), requireView(), R.id.banner)
        super.onPause()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {}

    /**
     * Re-posting the current UUID makes the observer run selectOperation again, which reapplies
     * the range and restores progress from the stored duration.
     */
    override fun onStartTracking(scrollBar: CustomScrollBar) = onStartStopTrackingTouch(scrollBar)

    override fun onStopTracking(scrollBar: CustomScrollBar) = onStartStopTrackingTouch(scrollBar)

    private fun onStartStopTrackingTouch(scrollBar: CustomScrollBar) {
        viewModel.postUuidEvent(viewModel.editedOperationUuid.value)
    }

    override fun onValueChanged(scrollBar: CustomScrollBar) {
        // Returns early when no operation matches the current UUID.
        val operation = viewModel.findOperation(viewModel.editedOperationUuid.value) ?: return

        (operation.cookie() as? Cookie)?.animation?.duration = scrollBar.progress
        viewModel.updateOperation(operation)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_UP triggers onBackRequested, so one press acts once; ACTION_DOWN falls
        // through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            onBackRequested()
            return true
        }

        return false
    }

    override fun onClick(v: View) {
        when {
            // Done keeps the edits: it confirms the preview and navigates up without a prompt.
            // The bar's apply button (addApplyButton in setupBottomBar) is the done button.
            v.id == R.id.bottom_bar_apply_button -> cancelAndExit()

            v.id == R.id.reset_button -> {
                // syncAnimations runs before the UUID check, so it happens even when nothing is
                // selected.
                viewModel.syncAnimations()

                val uuid = viewModel.editedOperationUuid.value ?: return
                viewModel.resetAnimation(uuid)
                // Reselecting refreshes the list highlight and the scroll bar range for the
                // animation after it is reset.
                selectOperation(uuid)
            }

            else -> {}
        }
    }

    private fun onSelectedUuid(uuid: UUID?) {
        // A null UUID is ignored, so the current highlight stays.
        selectOperation(uuid ?: return)
    }

    private fun applyAnimation(type: AnimationType) {
        val operation = viewModel.findOperation(viewModel.editedOperationUuid.value) ?: return
        val allOperations = viewModel.textOperations
        // Every text operation's cookie must be a TextCookie, or this cast throws; a missing
        // animation counts as order 0.
        val maxOperation = allOperations.maxBy { (it.cookie() as TextCookie).animation?.order ?: 0 }
        val maxOrder = (maxOperation.cookie() as TextCookie).animation?.order ?: 0

        (operation.cookie() as? Cookie)?.animation?.type = type

        (operation.cookie() as? Cookie)?.animation?.also {
            // The edited operation moves after the highest order unless it already holds it
            it.order =
                if (type == AnimationType.NONE) 0
                else if (maxOperation != operation || maxOrder <= 0) maxOrder + 1 else maxOrder
        }

        viewModel.updateOperation(operation)
        // Posting the UUID triggers selectOperation through the observer, which updates the list
        // highlight and bar visibility.
        viewModel.postUuidEvent(operation.uuid)

        // Cleared before applyEffectRange resets progress to the type's default duration; that
        // default is not written to the cookie here.
        scrollBarContainer.scrollBar.notifyOnChange = false
        applyEffectRange(type, true)
    }

    /**
     * Selects animation item into view
     */
    private fun scrollToAnimation(type: AnimationType) {
        // Looks the item up by the identifier equal to the type's ordinal; -1 (not found) falls
        // back to the top of the list.
        val pos = fastAdapter.getPosition(type.ordinal.toLong())
        if (pos > -1) {
            binding.list.scrollToPosition(pos)
        } else {
            binding.list.scrollToPosition(0)
        }
    }

    private fun setupItemClicks() {
        // Needed before select() in selectOperation can mark an item.
        fastAdapter.getSelectExtension().isSelectable = true

        fastAdapter.onLongClickListener = { _, _, item, _ ->
            if (item is AnimationItem && item.isDeletable()) {
                // A long click on a deletable item only re-posts the current UUID and consumes the
                // event; other items leave it unconsumed.
                viewModel.postUuidEvent(viewModel.editedOperationUuid.value)
                true
            } else {
                false
            }
        }

        // Always returns false, so the click is not consumed here.
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is AnimationItem) {
                applyAnimation(item.animationType)
                updateScrollBarVisibility(item.animationType)
            }
            false
        }
    }

    /**
     * Does nothing when the operation is missing or has no animation.
     */
    private fun selectOperation(uuid: UUID) {
        val operation = viewModel.findOperation(uuid)
        val animation = (operation?.cookie() as? Cookie)?.animation

        animation?.type?.let { type ->
            itemAdapter.itemList.items.forEach { it.isSelected = false }
            fastAdapter.notifyDataSetChanged()

            fastAdapter.getSelectExtension().selectByIdentifier(type.ordinal.toLong(), false, false)

            scrollToAnimation(type)
            updateScrollBarVisibility(type)

            applyEffectRange(type, false)
            scrollBarContainer.scrollBar.setProgress((animation?.duration ?: type.effect.getDuration()) - type.effect.minValue)
            scrollBarContainer.scrollBar.invalidate()
        }
    }

    /**
     * isInvisible keeps the bar's layout space, so the bottom bar does not shift when NONE hides
     * it.
     */
    private fun updateScrollBarVisibility(type: AnimationType) {
        if (type == AnimationType.NONE) {
            scrollBarContainer.isInvisible = true
        } else if (scrollBarContainer.isInvisible) {
            scrollBarContainer.isVisible = true
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.setOnClickListener(this)

        resetButton = binding.bottomBar.addImageView(R.id.reset_button, R.drawable.ic_reset)

        // The bar is created with value 0; restoreSelectedAnimation and applyEffectRange set its
        // real range and progress later.
        scrollBarContainer = binding.bottomBar.addScrollBar(0, R.id.scroll_bar)
        scrollBarContainer.scrollBar.setOnProgressChangeListener(this)
        scrollBarContainer.scrollBar.setCustomScrollBarListener(this)
        scrollBarContainer.scrollBar.setCustomScrollBarValueListener(this)

        scrollBarContainer.scrollBar.setMirrored(true)
        scrollBarContainer.scrollBar.setCustomValue(false)

        binding.bottomBar.addApplyButton(R.drawable.ic_base_forward)
    }

    private fun setupMenu() {
        val menuProvider = object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when {
                    menuItem.itemId == android.R.id.home -> {
                        onBackRequested()
                        return true
                    }
                }
                return false
            }

            override fun onMenuClosed(menu: Menu) {}
        }
        // Bound to the view lifecycle and active only while STARTED, so the home item is handled
        // only while this screen is visible.
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.STARTED)
    }

    private fun setupRecyclerView() {
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Clears the link between the long-lived adapter and the destroyed RecyclerView.
                binding.list.adapter = null
            }
        })
        with(binding.list) {
            val paddingPx = resources.getDimensionPixelSize(R.dimen.photos_root_padding)
            // Example: with 8px padding, portrait gives top 8 and left 0, and landscape gives top
            // 0 and left 8.
            val paddingTop = if (AppCore.isLandscape()) 0 else paddingPx
            val paddingLeft = if (AppCore.isLandscape()) paddingPx else 0
            val layoutManager = RecyclerUtils.createLayoutManager(context) as LinearLayoutManager
            this.layoutManager = layoutManager
            addItemDecoration(SpacingItemDecoration(paddingTop, paddingLeft, reverse = layoutManager.reverseLayout, includeEdges = true))
            this.adapter = fastAdapter
            (itemAnimator as? DefaultItemAnimator)?.apply {
                // Selection changes rebind items without the change crossfade.
                supportsChangeAnimations = false
            }
        }
    }

    private fun setupActionBar() {
        with(requireActivity() as AppCompatActivity) {
            supportActionBar?.apply {
                title = getString(R.string.animation_start)
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_back_button)
            }
        }
    }

    private fun cancelAndExit() {
        viewModel.postPreviewCommand(PendingAction.Confirm())
        findNavController().navigateUp()
    }

    private fun onBackRequested() {
        // Confirm is posted before the change check, so it also happens when the dialog is shown.
        viewModel.postPreviewCommand(PendingAction.Confirm())

        if (viewModel.hasAnimationChanges()) {
            showDiscardDialog()
        } else {
            findNavController().navigateUp()
        }
    }

    private fun showDiscardDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.editor_title)
            .setMessage(R.string.confirm_back)
            .setPositiveButton(R.string.menu_save) { _, _ -> cancelAndExit() }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                // Cancel calls syncAnimations before leaving.
                exitEditor()
            }
            .create()
            .show()
    }

    private fun exitEditor() {
        viewModel.syncAnimations()
        findNavController().navigateUp()
    }

    private fun observeSelectedUuid() {
        viewModel.editedOperationUuid.observe(viewLifecycleOwner) { uuid ->
            onSelectedUuid(uuid)
        }
    }

    private fun restoreSelectedAnimation() {
        // Items must be in the adapter before any selection or scroll can find a position.
        itemAdapter.set(buildAnimationItems())

        val currentOperation = viewModel.editedOperation
        val animation = (currentOperation?.cookie() as? Cookie)?.animation

        animation?.let { anim ->
            applyEffectRange(anim.type, false)
            val duration = anim.duration
            val progressBar = scrollBarContainer.scrollBar

            fun scheduleIndexUpdateForTimer() {
                Handler(Looper.getMainLooper()).postDelayed({
                    progressBar.notifyOnChange = false
                    // Progress is stored as an offset from the type's minimum. Example: minimum
                    // 500 and duration 1500 give progress 1000.
                    progressBar.setProgress(duration - anim.type.effect.minValue)
                    progressBar.invalidate()
                }, 100)
            }

            // If the bar is already laid out, the update is scheduled at once; otherwise a
            // one-shot layout listener, which removes itself, schedules it after the first layout.
            if (progressBar.isLaidOut && !progressBar.isLayoutRequested) {
                scheduleIndexUpdateForTimer()
            } else {
                progressBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                        v.removeOnLayoutChangeListener(this)

                        scheduleIndexUpdateForTimer()
                    }})
            }
        }
    }

    private fun buildAnimationItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        // The second argument is true only when the edited operation's type() is 16.
        val animationTypes = AnimationType.getTypesForPart(Animation.AnimationPart.START, viewModel.editedOperation?.type() == 16)

        val currentType = (viewModel.editedOperation?.cookie() as? Cookie)?.animation?.type

        // 1 means landscape mode and 0 otherwise; the value is passed to each AnimationItem.
        val orientation = if (AppCore.isLandscapeMode()) 1 else 0

        val types = animationTypes.map { type ->
            AnimationItem(type, orientation).apply { isSelected = animationType == currentType }
        }

        // NONE is always first and is never preselected here, even when the current type is NONE.
        items += AnimationItem(AnimationType.NONE, orientation).apply { isSelected = false }
        items += types

        return items
    }

    private fun applyEffectRange(type: AnimationType, setProgress: Boolean) {
        val effect = type.effect
        scrollBarContainer.scrollBar.apply {
            // Example: minimum 500 and maximum 3000 give setRange(3000, 2500) and then
            // setMinValue(500); a default duration of 1000 sets progress to 500.
            setRange(effect.maxValue, effect.maxValue - effect.minValue)
            setMinValue(effect.minValue)

            if (setProgress) {
                this.setProgress(type.effect.getDuration() - type.effect.minValue)
                invalidate()
            }
        }
    }
}
