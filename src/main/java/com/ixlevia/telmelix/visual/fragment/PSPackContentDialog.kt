package com.ixlevia.telmelix.visual.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import app.packs.BasePackManager
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.NavigationCommand
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.visual.components.NewBuyPackDialog
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackContentDialog.PackContentDialogContinueAction
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.viewmodel.PSPAckContentDialogViewModel
import com.ixlevia.telmelix.visual.viewmodel.PSPAckContentDialogViewModel.DialogUiState

/**
 * The pack dialog of the pack screens: the pack's title, preview and description, and one button
 * that downloads the pack (or, for a locked pack, opens its purchase) and, once it is installed,
 * runs the continue action the caller asked for. The state comes from PSPAckContentDialogViewModel, whose arguments newInstance writes.
 */
class PSPackContentDialog : PackContentDialog(R.layout.dialog_ps_pack_content) {
    private val viewModel: PSPAckContentDialogViewModel by viewModels()
    private var packDialogListener: BasePackManager.PackContentCallback? = null
    private var onOpenPackListener: ((Int) -> Unit)? = null
    private var cancelled = true

    fun getPackListItem(): PackListItem? = packContent

    fun setOnOpenPackListener(listener: (Int) -> Unit) {
        onOpenPackListener = listener
    }

    fun show(activity: FragmentActivity) {
        showIn(activity)
    }

    /** Shows the pack's state again, after an install or uninstall outside the dialog. */
    fun refresh() {
        packContent?.invalidate()
        val pack = viewModel.packLiveData.value ?: return
        viewModel.dialogUiState =
            if (pack.isInstalled && !pack.isFree) DialogUiState.Installed(viewModel.continueAction) else DialogUiState.Idle
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.pack_title)
        val description = view.findViewById<TextView>(R.id.pack_description)
        val preview = view.findViewById<ImageView>(R.id.pack_preview)
        val progress = view.findViewById<ProgressBar>(R.id.pack_progress)
        val primaryButton = view.findViewById<Button>(R.id.primary_button)

        viewModel.packLiveData.observe(viewLifecycleOwner) { pack ->
            title.text = PackNameFormatter.format(pack.name)
            description.text =
                if (viewModel.customDescriptionResId != 0) getString(viewModel.customDescriptionResId) else pack.description
        }
        viewModel.miniaturePreviewItemsLiveData.observe(viewLifecycleOwner) { items ->
            items.firstOrNull()?.let { Glide.with(preview).load(it.url).into(preview) }
        }
        viewModel.dialogUiStateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DialogUiState.Idle -> {
                    progress.visibility = View.GONE
                    primaryButton.isEnabled = true
                    primaryButton.setText(if (isLocked()) R.string.buy_now else R.string.download)
                }
                is DialogUiState.PackInstalling -> showProgress(progress, primaryButton, state.progress)
                is DialogUiState.PackUnInstalling -> showProgress(progress, primaryButton, state.progress)
                is DialogUiState.Installed -> {
                    progress.visibility = View.GONE
                    primaryButton.isEnabled = true
                    primaryButton.setText(
                        if (state.continueAction == PackContentDialogContinueAction.DISMISS) R.string.ok else R.string.premium_continue
                    )
                }
            }
        }
        viewModel.downloadEventLiveData.observe(viewLifecycleOwner) { event ->
            // Type 4 is a failed download; -100 is the view model's "no network" code.
            event.getContentIfNotHandled()?.takeIf { it.type == 4 }?.let {
                Toast.makeText(
                    requireContext(),
                    if (it.errorCode == -100) R.string.no_internet_connection else R.string.some_download_error,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        viewModel.navigationEventLiveData.observe(viewLifecycleOwner) { event ->
            (event.getContentIfNotHandled() as? NavigationCommand.NavigateWithIntent)?.let { startActivity(it.intent) }
        }

        primaryButton.setOnClickListener {
            when {
                viewModel.dialogUiStateLiveData.value is DialogUiState.Installed -> onContinue()
                // A locked pack is not bought: it goes to the purchase, never to a download.
                isLocked() -> NewBuyPackDialog.createBuilder(viewModel.packId, -1).build().show(requireActivity())
                else -> viewModel.onPrimaryButtonClick()
            }
        }
        view.findViewById<View>(R.id.share_button).setOnClickListener { viewModel.sharePack() }
    }

    private fun isLocked(): Boolean = viewModel.packLiveData.value?.isLocked ?: packContent?.pack?.isLocked ?: false

    private fun showProgress(progress: ProgressBar, primaryButton: Button, percent: Int) {
        progress.visibility = View.VISIBLE
        progress.progress = percent
        primaryButton.isEnabled = false
        primaryButton.setText(R.string.pack_downloading)
    }

    /**
     * The pack is installed: the host that asked to open it is told, through the pack access check
     * (a locked pack opens only behind an ad, when one is available), then the dialog closes. The
     * GALLERY action then shows the pack's photo grid over the screen, to pick a photo for the pack.
     */
    private fun onContinue() {
        cancelled = false
        val activity = requireActivity()
        AppCore.getOrCreateVisualView().check(activity, viewModel.packId, -1) {
            onOpenPackListener?.invoke(viewModel.packId)
            if (viewModel.continueAction == PackContentDialogContinueAction.GALLERY && !activity.isFinishing) {
                activity.supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, AppPackContentGalleryFragment.newInstance(viewModel.packId, 0))
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }
        dismiss()
    }

    private fun setup(packItem: PackListItem, listener: BasePackManager.PackContentCallback?) {
        packContent = packItem
        packDialogListener = listener
    }

    override fun onStart() {
        // A locked pack is not downloaded on show; the dialog offers its purchase.
        if (isLocked()) downloadOnShow = false
        super.onStart()
        dialog?.setOnKeyListener { _, keyCode, event -> onKey(requireView(), keyCode, event) }
        isCancelable = dismissible
        packDialogListener?.onDialogShown(this)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // With close-on-back off, back does not close the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK && !closeOnBack
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        packDialogListener?.onDialogDismissed(this)
        packDialogListener?.onDismissed(cancelled)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            packItem: PackListItem,
            continueAction: PackContentDialogContinueAction,
            customDescriptionResId: Int = 0,
            packDialogListener: BasePackManager.PackContentCallback? = null
        ): PSPackContentDialog = create(packItem, packItem.pack.packId, continueAction, customDescriptionResId, packDialogListener)

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            packId: Int,
            continueAction: PackContentDialogContinueAction,
            customDescriptionResId: Int = 0,
            packDialogListener: BasePackManager.PackContentCallback? = null
        ): PSPackContentDialog = create(PackDownloadRequest(packId), packId, continueAction, customDescriptionResId, packDialogListener)

        private fun create(
            packItem: PackListItem,
            packId: Int,
            continueAction: PackContentDialogContinueAction,
            customDescriptionResId: Int,
            packDialogListener: BasePackManager.PackContentCallback?
        ): PSPackContentDialog = PSPackContentDialog().also {
            it.setup(packItem, packDialogListener)
            it.arguments = PSPAckContentDialogViewModel.createArgs(packId, continueAction, customDescriptionResId)
        }
    }
}
