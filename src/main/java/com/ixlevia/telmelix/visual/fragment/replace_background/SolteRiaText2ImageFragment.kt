/*
 * Lets a user generate an image from a text prompt and use it as a texture in the
 * background-replacement flow. On view creation, the Text2ImageViewModel is set up from remote
 * config and from the size of the current photo, its event streams are observed, and the prompt
 * field and menu buttons are wired. A menu tap goes out through the view model and comes back as a
 * menu action. "Use image" starts a save job, and the save result either registers the image as a
 * texture and opens the preview, or shows an error. Both view models are activity-scoped, so state
 * is shared with the other fragments of the activity.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.Text2ImageActivity
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.activities.showErrorDialog
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPreviewAction
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.ixlevia.text2image.data.local.SDXLRatio
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.exception.NoCreditsLeftException
import com.ixlevia.text2image.visual.viewmodels.RemixAction
import com.ixlevia.text2image.visual.viewmodels.SaveResult
import com.ixlevia.text2image.visual.viewmodels.Text2ImageViewModel
import app.bitmap.isGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.File

class SolteRiaText2ImageFragment : Fragment(R.layout.replace_background_text2image_fragment) {

    /**
     * Built by SolteRiaViewModelFactory from the host activity; it supplies the photo, categories
     * and texture registration used below.
     */
    private val solteRiaViewModel: SolteRiaViewModel by activityViewModels {
        createViewModelFactory()
    }
    private val text2ImageViewModel: Text2ImageViewModel by activityViewModels()

    /**
     * One dialog instance is reused for every save; the save result handlers dismiss it.
     */
    private val progressDialog by lazy { createProgressDialog() }
    /**
     * Holds the running save so the dialog's cancel listener can stop it.
     */
    private var saveJob: Job? = null

    private fun createViewModelFactory() = SolteRiaViewModelFactory(requireActivity())

    private fun createProgressDialog(): ProgressDialogFragment {
        return ProgressDialogFragment().apply {
            isCancelable = false
            setOnCancelListener { cancelSaveJob(this) }
        }
    }

    private fun cancelSaveJob(progressDialog: ProgressDialogFragment) {
        saveJob?.cancel()
        progressDialog.dismiss()
    }

    /**
     * Builds the view model's inputs from remote config and the photo; call once per view, before
     * any prompt or menu action is posted.
     */
    private fun prepareText2Image() {
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val sdFeature = remoteConfig.sdState
        val apiKey = ApiKeyDecoder.decode(sdFeature.getKeyText())
        val sdParams = Text2ImageActivity.Dependencies(AppCore.getPackManager<PackItem<*>, Any>(), AppCore.getPreferences())
        // Engines named in the remote config, or all engines when none of them is known
        val sdEngines = remoteConfig.text2ImageEngines?.mapNotNull { engine ->
            SDEngine.entries.find { it.name.equals(engine, ignoreCase = true) }
        }.takeIf { !it.isNullOrEmpty() } ?: SDEngine.entries

        solteRiaViewModel.categoriesStream.observe(viewLifecycleOwner) { categories ->
            applyCategoryTitle(categories)
        }

        text2ImageViewModel.apply {
            updateStep(30)
            // Demo mode is on unless the provider is exactly "dreamstudio" and a key was decoded;
            // for example, a "dreamstudio" provider with a null key still gives demo mode.
            isDemo = selectedProvider != "dreamstudio" || apiKey == null
            prevEngine = 1

            val photoSize = solteRiaViewModel.photoDataSource.bitmap
            val size = SDXLRatio.fromSize(photoSize.width, photoSize.height)

            setImageWidth(size.size.x.toInt())
            setImageHeight(size.size.y.toInt())
            setSizeEditable(false)
            // sdEngines keeps config order and duplicates, and matches names case-insensitively; a
            // null list or a list with no known names falls back to every engine.
            initialize(requireContext(), apiKey, sdFeature.provider, sdParams, sdEngines)
        }
    }

    private fun applyCategoryTitle(categories: List<ObveLioLocalCategory>) {
        // Only the first Text2Image category is used; with none, the title is left as it was.
        val titleString = categories.filterIsInstance<ObveLioLocalCategory.Text2Image>().firstOrNull()?.title ?: return

        text2ImageViewModel.setCategoryTitle(titleString.getText(requireContext()))
    }

    /**
     * Three streams are observed, all tied to the view lifecycle, so they stop when the view is
     * destroyed.
     */
    private fun observeViewModel() = with(text2ImageViewModel) {
        // The filter consumes each event, so a save result is acted on once.
        FilteredLiveData(saveResultStream) { it.consume() }
            .observe(viewLifecycleOwner) { event ->
                when (val saveResult = event.content) {
                    is SaveResult.Success -> {
                        // Success only logs and closes the dialog; the image is not applied to the
                        // preview.
                        AppCore.logEventWithArgs(
                            "Text2Image",
                            mapOf(
                                "state" to "share",
                                "share_to_v2" to "add_image",
                                "uid" to upscaleResult?.uid,
                                "auto_complete" to autoCompleteUsed.toString(),
                                Text2ImageActivity.SOURCE_NAME_KEY to "SolteRia"
                            )
                        )

                        progressDialog.dismiss()
                    }
                    is SaveResult.ReadyForUse -> {
                        // A ready result with no path is ignored here.
                        val imagePath = saveResult.imagePath ?: return@observe
                        AppCore.logEventWithArgs(
                            "Text2Image",
                            mapOf(
                                "state" to "share",
                                "share_to_v2" to "add_image",
                                "uid" to upscaleResult?.uid,
                                "auto_complete" to autoCompleteUsed.toString(),
                                Text2ImageActivity.SOURCE_NAME_KEY to "SolteRia"
                            )
                        )

                        // Runs in the view's scope, so leaving the view cancels texture
                        // registration and navigation. The texture is registered and applied
                        // before navigating, so the preview opens with it already set.
                        viewLifecycleOwner.lifecycleScope.launch {
                            val texture = solteRiaViewModel.registerTexture(imagePath)
                            solteRiaViewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyText2ImageTexture(texture))
                            progressDialog.dismiss()
                            findNavController().navigate(SolteRiaText2ImageFragmentDirections.toPreview())
                        }
                    }
                    is SaveResult.Error -> {
                        progressDialog.dismiss()
                        (requireActivity() as BaseActivity).showErrorDialog(saveResult.reason, mapOf())
                    }
                    else -> Unit
                }
            }

        // getContentIfNotHandled returns null for an event already handled, which falls to the
        // empty branch.
        remixActionStream.observe(viewLifecycleOwner) { event ->
            when (val action = event.getContentIfNotHandled()) {
                is RemixAction.CheckCredits -> {
                    // The reply is posted to this same stream, so Failed with
                    // NoCreditsLeftException is handled by the Failed branch below.
                    if (!creditsInfo.hasCreditsLeft()) {
                        postRemixAction(RemixAction.Failed(NoCreditsLeftException()))
                    } else {
                        postRemixAction(RemixAction.CreditsConfirmed)
                    }
                }
                is RemixAction.RequestFailed -> {
                    val throwable = action.throwable
                    // Only a gone HTTP error is handled here; other request failures are left to
                    // the view model's own handling.
                    if (throwable is HttpException && throwable.isGone()) {
                        ActivityUtils.showApiObsoleteDialog(requireActivity())
                        postRemixAction(RemixAction.ErrorHandled)
                    }
                }
                is RemixAction.Failed -> {
                    val throwable = action.throwable
                    // After either dialog, ErrorHandled is posted; failures of any other kind get
                    // no dialog from this fragment.
                    if (throwable is NoCreditsLeftException) {
                        showNoCreditsDialog()
                        postRemixAction(RemixAction.ErrorHandled)
                    } else if (throwable is HttpException && throwable.isGone()) {
                        ActivityUtils.showApiObsoleteDialog(requireActivity())
                        postRemixAction(RemixAction.ErrorHandled)
                    }
                }
                is RemixAction.Generate -> {
                    startGeneration()
                }
                else -> {}
            }
        }

        FilteredLiveData(menuActionStream) { it.consume() }
            .observe(viewLifecycleOwner) { handleMenuAction(it.content) }
    }

    /**
     * Ids other than the three below are ignored.
     */
    private fun handleMenuAction(itemId: Int) {
        when (itemId) {
            R.id.action_generate -> {
                // A Generate tap is dropped when the view model reports that generation is not
                // possible.
                if (text2ImageViewModel.canGenerate()) {
                    text2ImageViewModel.postRemixAction(RemixAction.Generate)
                }
            }
            R.id.action_menu_use_image -> {
                saveAndUseImage()
            }
            R.id.action_menu_delete -> {
                // Clears the stored prompt; the text in the EditText is not changed here.
                text2ImageViewModel.setPrompt("")
                text2ImageViewModel.postRemixAction(RemixAction.Cleared)
            }
        }
    }

    private fun saveAndUseImage() {
        // The result arrives on saveResultStream, whose Success, Error and path-bearing
        // ReadyForUse branches close this dialog.
        progressDialog.show(this)
        // Uses the fragment's scope rather than the view's, and runs the save off the main thread.
        saveJob = lifecycleScope.launch(Dispatchers.IO) {
            text2ImageViewModel.saveImage(requireActivity(), true, true)
        }
    }

    private fun canWatchAdForCredits(): Boolean {
        val sdFeature =
            (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).sdState
        // Ads are offered only when the feature is active and the reward count is positive; for
        // example, rewarded = 0 gives false.
        return sdFeature.isActive() && sdFeature.rewarded > 0
    }

    private fun showNoCreditsDialog() {
        // Falls back to a no-credits message, passing whether remote credits are enabled.
        val variant = if (canWatchAdForCredits()) {
            RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.ai_watch_ad)
        } else {
            RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(isRemoteCreditsEnabled())
        }
        val fragment = RemoteComputationPremiumFeatureDialog.newInstance(
            R.string.suggest_watch_ad_desc,
            "text to image",
            R.drawable.banner_text_2_image,
            uiVariant = variant
        )

        fragment.show(requireActivity())
    }

    private fun showCreditsDialog(credits: Int) {
        val fragment = RemoteComputationPremiumFeatureDialog.newInstance(
            R.string.suggest_watch_ad_desc,
            bannerRes = R.drawable.banner_text_2_image,
            uiVariant = RemoteComputationPremiumFeatureDialog.UIVariant.WithCredits(credits)
        )

        fragment.show(requireActivity())
    }

    private fun isRemoteCreditsEnabled(): Boolean {
        return (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).sdState.hasCredits()
    }

    /** The prompt goes to the view model; the menu's taps come back through its menu stream. */
    private fun bindPage(view: View) {
        // Each text change stores the trimmed prompt, so "  cat " becomes "cat".
        view.findViewById<EditText>(R.id.prompt_text).doAfterTextChanged { text2ImageViewModel.setPrompt(it.toString().trim()) }
        for (id in intArrayOf(R.id.action_generate, R.id.action_menu_use_image, R.id.action_menu_delete)) {
            view.findViewById<View>(id).setOnClickListener { text2ImageViewModel.onMainMenuItemClick(id) }
        }
        // Shows only the newest result; an empty list or a null path leaves the image view
        // unchanged.
        text2ImageViewModel.getResults().observe(viewLifecycleOwner) { results ->
            results.lastOrNull()?.imagePath?.let { view.findViewById<ImageView>(R.id.image_view).setImageURI(Uri.fromFile(File(it))) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup runs before observers and listeners, so the view model already has its size, key
        // and engines when the first prompt or tap reaches it.
        prepareText2Image()
        observeViewModel()
        bindPage(view)

        // The credit prompts appear only when packs are free. For example, SD_CREDITS = 3 shows
        // the credits dialog with 3. With 0 credits and no rewarded ads, it shows the no-credits
        // dialog. With 0 credits and ads available, nothing is shown.
        if (AppCore.getPackManager<PackItem<*>, Any>().isPacksFree) {
            val credits = AppCore.getPreferences().getIntWithDefault("SD_CREDITS", 0)
            if (credits > 0) {
                showCreditsDialog(credits)
            } else if (!canWatchAdForCredits()) {
                showNoCreditsDialog()
            }
        }
    }
}
