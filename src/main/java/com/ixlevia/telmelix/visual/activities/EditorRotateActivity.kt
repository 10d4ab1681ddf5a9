/*
 * Shows a photo in a rotate view and lets the user rotate it right or left and flip it
 * horizontally or vertically from a horizontal tool list. Tool clicks only call the view model.
 * The screen reacts to the view model's animation-state and navigation-event streams, playing a
 * matching animation or showing progress, saving or closing. Every animation is built from the
 * view model's current angles and flip flags. Clicks are ignored while an animation runs, because
 * the animation listener toggles canInteract.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityRotateBinding
import com.ixlevia.telmelix.utils.Flip3dAnimation
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.EditorRotateView
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorRotateViewModel
import app.adapters.TextImageItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * This class is responsible for rotating the photo on screen.
 */
class EditorRotateActivity : BaseActivity(), View.OnClickListener, Animation.AnimationListener {

    private val binding: ActivityRotateBinding by ViewBindingProperty(this, ActivityRotateBinding::inflate)
    private val viewModel: EditorRotateViewModel by viewModels()

    /**
     * The cross button from the bottom bar, kept so its enabled state can follow whether the view
     * model reports any change.
     */
    private var bottomButton: View? = null
    /**
     * False from the start to the end of any animation set built by createAnimationSet; tool and
     * bottom-bar clicks are ignored while it is false.
     */
    private var canInteract = true

    private fun startVerticalFlip() {
        // The view model is already flipped when this runs, so the animation moves into the new
        // state: flipped turns 0 to 180 degrees over 500 ms, unflipped turns 180 to 0. A
        // zero-length horizontal flip is added so the other axis stays as it was.
        val fromDegrees = if (viewModel.isVerticalFlipped()) 0f else 180f
        val toDegrees = if (viewModel.isVerticalFlipped()) 180f else 0f
        binding.rotateView.startAnimation(
            createAnimationSet(
                createHorizontalFlipAnimation(),
                createFlipAnimation(
                    Flip3dAnimation.AnimationType.VERTICAL, fromDegrees, toDegrees, 500
                )
            )
        )
    }

    private fun startHorizontalFlip() {
        // Same scheme as startVerticalFlip on the other axis, with a zero-length vertical flip
        // holding the vertical state.
        val fromDegrees = if (viewModel.isHorizontalFlipped()) 0f else 180f
        val toDegrees = if (viewModel.isHorizontalFlipped()) 180f else 0f
        binding.rotateView.startAnimation(
            createAnimationSet(
                createVerticalFlipAnimation(),
                createFlipAnimation(
                    Flip3dAnimation.AnimationType.HORIZONTAL, fromDegrees, toDegrees, 500
                )
            )
        )
    }

    /**
     * Both flips are held in place while the rotation runs from the previous to the current angle
     * over 500 ms.
     */
    private fun playFlipAndRotate() {
        binding.rotateView.startAnimation(
            createAnimationSet(
                createVerticalFlipAnimation(),
                createHorizontalFlipAnimation(),
                createRotateAnimation(500)
            )
        )
    }

    /**
     * Every part has zero length, so the view jumps straight to the current rotation and flip
     * state with no visible motion.
     */
    private fun playCombinedAnimation() {
        binding.rotateView.startAnimation(
            createAnimationSet(
                createRotateAnimation(),
                createHorizontalFlipAnimation(),
                createVerticalFlipAnimation()
            )
        )
    }

    private fun updateBottomButtonState() {
        bottomButton?.isEnabled = !viewModel.isUnchanged()
    }

    /**
     * Passing false gives each child its own interpolator. fillAfter keeps the final transform
     * after the set ends; without it the view would spring back to its unrotated, unflipped look.
     */
    private fun createAnimationSet(vararg animations: Animation): AnimationSet {
        val animationSet = AnimationSet(false)
        animations.forEach(animationSet::addAnimation)
        animationSet.fillAfter = true
        animationSet.setAnimationListener(this)
        return animationSet
    }

    private fun createFlipAnimation(
        animationType: Flip3dAnimation.AnimationType,
        fromDegrees: Float,
        toDegrees: Float,
        duration: Long
    ): Animation {
        // The pivot is the rotate view's centre, read when the animation is built.
        val centerX = binding.rotateView.centerX
        val centerY = binding.rotateView.centerY
        return Flip3dAnimation(
            fromDegrees,
            toDegrees,
            centerX,
            centerY,
            animationType
        ).apply {
            this.duration = duration
        }
    }

    // Zero-length animation that keeps the current horizontal flip state
    private fun createHorizontalFlipAnimation(): Animation {
        val fromDegrees = if (viewModel.isHorizontalFlipped()) 180f else 0f
        val toDegrees = if (viewModel.isHorizontalFlipped()) 180f else 0f
        return createFlipAnimation(
            Flip3dAnimation.AnimationType.HORIZONTAL,
            fromDegrees,
            toDegrees,
            0L
        )
    }

    /**
     * The default duration of 0 applies the angle at once.
     */
    private fun createRotateAnimation(duration: Long = 0L): Animation {
        return EditorRotateView.RotateAnimation(
            binding.rotateView,
            viewModel.getPreviousAngle(),
            viewModel.getRotationAngle()
        ).apply {
            this.duration = duration
        }
    }

    // Zero-length animation that keeps the current vertical flip state
    private fun createVerticalFlipAnimation(): Animation {
        val fromDegrees = if (viewModel.isVerticalFlipped()) 180f else 0f
        val toDegrees = if (viewModel.isVerticalFlipped()) 180f else 0f
        return createFlipAnimation(
            Flip3dAnimation.AnimationType.VERTICAL,
            fromDegrees,
            toDegrees, 0
        )
    }

    private fun setupBottomBar() {
        val bottomBar = binding.bottomBar
        // Clearing first means a second call rebuilds the bar instead of adding a second row of
        // buttons.
        bottomBar.removeAllViews()
        bottomButton = bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
        updateBottomButtonState()
    }

    private fun handleAnimationState(state: Int?) {
        // States other than those listed, including null, play nothing, but the button state is
        // still refreshed.
        when (state) {
            0, 1 -> playFlipAndRotate()
            3 -> startVerticalFlip()
            2 -> startHorizontalFlip()
            -2 -> playCombinedAnimation()
        }
        updateBottomButtonState()
    }

    private fun handleNavigationEvent(event: Int?) {
        // Unlisted or null events are ignored.
        when (event) {
            1 -> dismissProgressDialog()
            2 -> showProgress()
            3 -> saveAndExit()
            4 -> {
                dismissProgressDialog()
                finish()
            }
        }
    }

    private fun saveAndExit() {
        // RESULT_OK is set only when the view model holds operations. Otherwise the activity
        // finishes with the default canceled result.
        if (viewModel.getOperations().isNotEmpty()) {
            logSaveEvent(Operation.name(8))
            setResult(RESULT_OK)
        }
        dismissProgressDialog()
        finish()
    }

    private fun setupToolsList() {
        // Each item's identifier (1 to 4) is the operation code that onToolItemClick switches on.
        val itemAdapter = ItemAdapter<TextImageItem>()
        val adapter = FastAdapter.with(itemAdapter)
        val rv = binding.recyclerView
        RecyclerUtils.setupHorizontalList(
            rv,
            rv.resources.getDimensionPixelSize(R.dimen.editors_list_item_width)
        )
        rv.adapter = adapter
        itemAdapter.add(
            TextImageItem(1, R.string.rot_right, R.drawable.ic_rotate_right),
            TextImageItem(2, R.string.rot_left, R.drawable.ic_rotate_left),
            TextImageItem(3, R.string.flip_horizontal, R.drawable.ic_flip_horizontally),
            TextImageItem(4, R.string.flip_vertical, R.drawable.ic_flip_vertically)
        )
        adapter.onClickListener = { v, _, item: TextImageItem, position ->
            onToolItemClick(v, item.identifier.toInt(), position)
        }
    }

    /**
     * A click during an animation matches no branch and does nothing. The false return reports the
     * click as not consumed.
     */
    private fun onToolItemClick(v: View?, operation: Int, position: Int): Boolean {
        when {
            1 == operation && canInteract -> viewModel.rotateRight()

            2 == operation && canInteract -> viewModel.rotateLeft()

            3 == operation && canInteract -> viewModel.flipHorizontally()

            4 == operation && canInteract -> viewModel.flipVertically()
        }
        return false
    }

    override fun onBackPressed() {
        // With changes, the user must confirm before they are discarded. Without changes, normal
        // back handling closes the screen.
        if (viewModel.hasChanges()) {
            SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.discard)
                .setMessageId(R.string.discard_operations)
                .setPositiveTextId(R.string.yes)
                .setNegativeTextId(R.string.cancel)
                .build()
                .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                    override fun onNegativeClick() {
                        // Cancel only closes the question; the changes stay on the screen.
                    }

                    // Confirming only asks the view model to discard. Whatever follows on screen
                    // comes through the observed streams.
                    override fun onPositiveClick() {
                        viewModel.discardChanges()
                    }
                }).show(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Apply and cross are ignored while an animation runs, like the tool items.
        if (!canInteract) return
        when (v?.id) {
            R.id.bottom_bar_apply_button -> viewModel.applyChanges()
            R.id.bottom_bar_cross_button -> viewModel.discardChanges()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.listItemBinding.toolbar, R.string.rotation)
        setupBottomBar()
        setupToolsList()
        // Observers are tied to this activity's lifecycle, so they are removed when it is
        // destroyed.
        viewModel.getAnimationState().observe(this) { state -> handleAnimationState(state) }
        viewModel.getNavigationEvent().observe(this) { event -> handleNavigationEvent(event) }
        // Logging and initialization run only on first creation. After a configuration change the
        // view model from viewModels() keeps its state.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(8))
            viewModel.initialize(operationPosition)
        }
        // The bitmap observer is attached 100 ms later in lifecycleScope. If the activity is
        // destroyed within that delay, the coroutine is canceled and no observer is added.
        lifecycleScope.launch {
            delay(100)
            viewModel.getBitmap().observe(this@EditorRotateActivity, ::applyLoadedBitmap)
        }
    }

    private fun applyLoadedBitmap(bitmap: Bitmap?) {
        binding.rotateView.setImageBitmap(bitmap)
        // A new bitmap shows no transform, so the zero-length combined animation reapplies the
        // stored angle and flips at once.
        playCombinedAnimation()
    }

    override fun onAnimationStart(animation: Animation?) {
        canInteract = false
    }

    override fun onAnimationEnd(animation: Animation?) {
        canInteract = true
    }

    override fun onAnimationRepeat(animation: Animation?) {}

}
