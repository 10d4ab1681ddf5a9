/*
 * Shows the preset slides and the preset packs for the photo being edited, driven by LiveData from
 * SlidesActivityViewModel. onCreate sets up the pager, list and buttons, then observes the view
 * model. Presets are appended to the pager adapter, packs become FastAdapter rows, applying states
 * move the tab strip and toggle a progress dialog, and navigation commands start intents or finish
 * the activity. Page changes and button clicks go back to the view model. Dismissing a pack's
 * content dialog finishes the activity with that pack's id as its result.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import app.binding.ImageTextItemBinding
import app.binding.PagerTabsBinding
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.packs.BasePackManager
import app.result.Result2

import co.mobiwise.materialintro.view.MaterialIntroView

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.repository.SlidesRepository
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.utils.NavigationCommand
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.extensions.setOnPageSelectedCallback
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import com.ixlevia.telmelix.visual.viewmodel.SlidesActivityViewModel

class SlidesActivity : AppCompatActivity() {

    private val viewModel: SlidesActivityViewModel by viewModels()
    private val binding: PagerTabsBinding by ViewBindingProperty(this, PagerTabsBinding::inflate)

    private val itemsSubject = ItemAdapter<PackItem>()
    private val itemsAdapter = FastAdapter.with(itemsSubject)
    private val progressDialog = ProgressDialogFragment()

    private val packDialogListener = object : BasePackManager.PackContentCallback {
        override fun onDialogShown(dialog: PackContentDialog?) = Unit
        override fun onDialogDismissed(dialog: PackContentDialog?) {
            // A null dialog does nothing, so the activity stays open.
            dialog?.let { finishWithResult(it.content.pack.packId) }
        }
        override fun onDismissed(isPackInstalled: Boolean) = Unit
    }

    /**
     * One list row per PresetPackData; every row reports type 0, so all rows share one layout.
     */
    private class PackItem(val data: SlidesActivityViewModel.PresetPackData) : AbstractBindingItem<ImageTextItemBinding>() {
        override val type: Int
            get() = 0
        override fun bindView(binding: ImageTextItemBinding, payloads: List<Any>) {
            // The icon is looked up on each bind from the pack manager by packId, using that
            // pack's content type.
            val icon = getIconRes(AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<Any>, Any>().getPack(data.packId).contentType)
            binding.image.setImageResource(icon)
            with(binding.text) {
                text = data.packageName
                // The OR keeps the existing paint flags and adds the underline; with link colours,
                // the package name reads as a link.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setTextColor(linkTextColors)
            }
        }
        override fun createBinding(
            inflater: LayoutInflater,
            parent: ViewGroup?
        ) = ImageTextItemBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // observeViewModel runs after the pager and list are set up because updateSlides casts the
        // pager's adapter and mapPacksToItems fills the adapter already attached to the list.
        resetSlidesIfPhotoChanged()
        initClickListeners()
        initViewPager()
        initRecyclerView()
        observeViewModel()
        showIntroIfNeeded()
    }

    // Start again from the first slide when another photo is being edited
    private fun resetSlidesIfPhotoChanged() {
        val lastShown = AppCore.getPreferences().getString("SLIDES_LAST_PHOTO")
        val currentPath = PhotoHolderManager.getSession().getPhotoPath()?.toString()
        // If the stored path is "a.jpg" and the session now holds "b.jpg", "b.jpg" is stored and
        // the saved page becomes 0. Equal paths leave both preferences untouched.
        if (lastShown != currentPath) {
            AppCore.getPreferences().putString("SLIDES_LAST_PHOTO", currentPath)
            AppCore.getPreferences().putInt("SLIDES_LAST_PAGE", 0)
        }
    }

    private fun initClickListeners() {
        with(binding) {
            secondButton.setOnClickListener { onPrimaryClick(it) }
            firstButton.setOnClickListener { onSecondaryClick(it) }
        }
    }

    private fun onPrimaryClick(v: View) = viewModel.onClickShare()

    private fun onSecondaryClick(v: View) = viewModel.onClickApply()

    private fun initRecyclerView() {
        with(itemsAdapter) {
            // onPackItemClick returns true, which marks the click as handled.
            onClickListener = { v, adapterItem, packItem, _ -> onPackItemClick(v, adapterItem, packItem) }
        }
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@SlidesActivity)
            adapter = itemsAdapter
        }
    }

    private fun onPackItemClick(v: View?, adapterItem: IAdapter<PackItem>, packItem: PackItem): Boolean {
        PSPackContentDialog.newInstance(
            packItem.data.packId,
            PackContentDialog.PackContentDialogContinueAction.DISMISS,
            packDialogListener = packDialogListener
        ).show(this)
        return true
    }

    private fun initViewPager() {
        with(binding.pager) {
            adapter = SlidesPagerAdapter(this@SlidesActivity)
            offscreenPageLimit = viewModel.minPosition
            // Jumps to the view model's selected page without a scroll animation.
            setCurrentItem(viewModel.selectedPosition, false)
            setOnPageSelectedCallback { onSlidePageChanged(it) }
        }
    }

    private fun onSlidePageChanged(end: Int) {
        viewModel.selectPage(end)
    }

    private fun observeViewModel() {
        viewModel.presetsData.observe(this) { updateSlides(it) }
        viewModel.presetPacksData.observe(this) { mapPacksToItems(it) }
        // Navigation events pass through a filter on isReady, and each delivered event is consumed
        // before it is handled.
        FilteredLiveData(viewModel.navigationEventData) { it.isReady() }
            .observe(this) { handleNavigationEvent(it.consume()) }
        viewModel.currentPresetApplyingStateData.observe(this) { updateTranslation(it) }
        viewModel.applyingStateData.observe(this) { toggleProgressDialog(it) }
    }

    private fun updateSlides(items: List<SlidesRepository.PresetData>) {
        // The cast relies on initViewPager having set a SlidesPagerAdapter. New presets are
        // appended, not replaced, and the selected page is applied again because it may not have
        // existed before the append.
        val adapter = binding.pager.adapter as SlidesPagerAdapter
        adapter.appendPresets(items)
        binding.pager.setCurrentItem(viewModel.selectedPosition, false)
    }

    private fun mapPacksToItems(items: List<SlidesActivityViewModel.PresetPackData>) {
        // Clearing first replaces the whole list, so an empty input leaves the list empty.
        itemsSubject.clear().add(items.map { PackItem(it) })
    }

    private fun toggleProgressDialog(isShown: Boolean) {
        if (isShown) progressDialog.show(this)
        else progressDialog.dismiss()
    }

    private fun updateTranslation(state: Result2<out EditableImage>) {
        // Failure slides the tab strip right by its own width, for example translationX 300 for a
        // 300-pixel-wide strip. Loading and Success bring it back to 0.
        binding.tabsLayout.animate().translationX(
            when(state) {
                is Result2.Failure -> binding.tabsLayout.width.toFloat()
                Result2.Loading -> 0f
                is Result2.Success -> 0f
            }
        ).start()
    }

    private fun handleNavigationEvent(navigation: NavigationCommand) {
        when (navigation) {
            // NoOp and NavigateToActivity are ignored here.
            NavigationCommand.NoOp -> Unit
            is NavigationCommand.NavigateToActivity -> Unit
            is NavigationCommand.NavigateWithIntent -> startActivity(navigation.intent)
            is NavigationCommand.FinishSelf -> {
                // Finishes with the command's result code and no result intent.
                setResult(navigation.resultCode)
                finish()
            }
        }
    }

    private fun finishWithResult(packId: Int) {
        // The caller reads the pack id under the key "LAST_DOWNLOADED_PACK_ID", and the result
        // code is RESULT_OK.
        val data = Intent().putExtra("LAST_DOWNLOADED_PACK_ID", packId)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun showIntroIfNeeded() {
        // The tap help appears only while this flag is true. The flag is cleared before the intro
        // is shown, so the help is shown once.
        if (viewModel.isTapHelpShown) {
            viewModel.setTapHelpShown(false)
            MaterialIntroView.show(this, null, R.string.slides_tap_help, null)
        }
    }

}
