/*
 * Runs the screen for remixing one image with a new text prompt. Navigation arguments supply the
 * image URI, which goes into RemixViewModel, and the starting prompt, which goes into
 * secondInputField. The user then edits that prompt and the negative prompt (inputField), sets
 * strength and guidance with two scroll bars, and presses the button. The button dispatches
 * GenerateClicked, and the view model answers on its actions stream, which this fragment observes
 * to start generation or show an error. Both view models are activity-scoped, so the negative
 * prompt, strength, guidance and recent-prompt lists are shared with the activity's other
 * fragments and outlive this view.
 */
package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnNextLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.slider.LabelFormatter
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.hideKeyboard
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.DividerItemDecoration
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.databinding.Text2ImageRemixFragmentBinding
import com.ixlevia.text2image.visual.viewmodels.RemixAction
import com.ixlevia.text2image.visual.viewmodels.RemixViewModel
import com.ixlevia.text2image.visual.viewmodels.Text2ImageViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.text2image.items.PromptItem
import app.bitmap.isGone
import app.resources4.DrawableResIds
import app.resources4.LayoutResources
import app.resources4.ResourceIds
import resources.StringResources
import retrofit2.HttpException
import by.kirich1409.viewbindingdelegate.viewBinding

class RemixFragment : Fragment(LayoutResources.remixFragment) {
    /**
     * Obtained with activityViewModels, so this instance belongs to the hosting activity and is
     * the same one other fragments in that activity receive.
     */
    private val remixViewModel: RemixViewModel by activityViewModels()
    private val text2ImageViewModel: Text2ImageViewModel by activityViewModels()

    private val binding by viewBinding(Text2ImageRemixFragmentBinding::bind)
    private val navArgs: RemixFragmentArgs by navArgs()

    /**
     * Each ItemAdapter holds the list of PromptItem rows, and the FastAdapter built from it is
     * what the RecyclerView is given.
     */
    private val recentPromptsSource = ItemAdapter<PromptItem>()
    private val recentNegativePromptsSource = ItemAdapter<PromptItem>()
    private val recentPromptsAdapter: FastAdapter<PromptItem> = FastAdapter.with(recentPromptsSource)
    private val recentNegativePromptsAdapter: FastAdapter<PromptItem> = FastAdapter.with(recentNegativePromptsSource)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The URI is pushed into the view model before anything else, so the image observer below
        // sees the value from these navigation arguments.
        observeImageUri()
        setupToolbarTitle()
        setupPromptInputs()
        setupRecentPrompts()
        setupCfgScrollBar()
        observeGenerationEvents()
    }

    private fun observeImageUri() {
        // Runs on every view creation, so the navigation argument always overwrites a URI left in
        // the activity-scoped view model.
        remixViewModel.setImageUri(navArgs.uri)
        remixViewModel.imageUri.observe(viewLifecycleOwner) {
            Glide
                .with(requireContext())
                .load(it)
                .into(binding.iconView)
        }
    }

    private fun setupToolbarTitle() {
        requireActivity().findViewById<Toolbar>(ResourceIds.toolbar).setTitle(
            StringResources.remixTitle,
        )
    }

    private fun setupPromptInputs() {
        setupClearPromptButton()
        setupClearNegativePromptButton()
        // Starts disabled; only the prompt watcher enables it, once secondInputField holds at
        // least one character.
        binding.button.isEnabled = false

        binding.secondInputField.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                ) {
                    // do nothing
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                ) {
                    // do nothing
                }

                // The positive prompt is not copied into the view model here; it is read straight
                // from the field when generation starts.
                override fun afterTextChanged(text: Editable?) {
                    binding.button.isEnabled = text.isNullOrEmpty().not()
                    binding.ivClearPrompt.isVisible = text.isNullOrEmpty().not()
                }
            },
        )

        binding.inputField.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                ) {
                    // do nothing
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                ) {
                    // do nothing
                }

                override fun afterTextChanged(text: Editable?) {
                    remixViewModel.negativePrompt = text?.toString().orEmpty()
                    binding.ivClearNegativePrompt.isVisible = text.isNullOrEmpty().not()
                }
            },
        )

        // Posted so setText runs after the framework restores saved view state, letting the
        // navigation prompt win; because the watcher is already attached, this also enables the
        // button when the prompt is non-empty.
        binding.secondInputField.post {
            binding.secondInputField.setText(navArgs.prompt)
        }
        binding.inputField.post {
            binding.inputField.setText(remixViewModel.negativePrompt)
        }

        binding.button.setOnClickListener {
            remixViewModel.dispatch(RemixAction.GenerateClicked)
        }

        binding.ivRecent.setOnClickListener {
            hideKeyboard()
            // The icon is picked after the toggle, so an open list shows the collapse icon and a
            // closed one shows the expand icon.
            binding.rvRecentPrompt.isVisible = !binding.rvRecentPrompt.isVisible
            binding.ivRecent.setImageResource(
                if (binding.rvRecentPrompt.isVisible) {
                    DrawableResIds.collapseIcon
                } else {
                    DrawableResIds.expandIcon
                },
            )
            // Each toggle resets the list to its first row.
            binding.rvRecentPrompt.scrollToPosition(0)
        }

        binding.ivRecentNegative.setOnClickListener {
            hideKeyboard()
            binding.rvRecentNegativePrompt.isVisible = !binding.rvRecentNegativePrompt.isVisible
            binding.ivRecentNegative.setImageResource(
                if (binding.rvRecentNegativePrompt.isVisible) {
                    DrawableResIds.collapseIcon
                } else {
                    DrawableResIds.expandIcon
                },
            )
            binding.rvRecentNegativePrompt.scrollToPosition(0)
        }

        // Deferred until the bar is laid out, so it is configured with its real size. Strength is
        // stored as a fraction and converted to bar progress, and back, through CustomScrollBar's
        // helper pair.
        binding.imageStrengthBar.doOnNextLayout {
            binding.imageStrengthBar.setDrawProgress(false)
            binding.imageStrengthBar.setFirstDraw(false)
            binding.imageStrengthBar.setOperation(117)
            binding.imageStrengthBar.setOnProgressChangeListener {
                remixViewModel.strength = CustomScrollBar.progressToFraction(it.progress)
            }
            binding.imageStrengthBar.setValue(CustomScrollBar.fractionToProgress(remixViewModel.strength).toFloat())
            binding.imageStrengthBar.invalidate()
        }
    }

    private fun setupRecentPrompts() {
        text2ImageViewModel.recentPrompts.observe(viewLifecycleOwner) {
            // Visibility depends on the raw list, before duplicates are removed.
            binding.ivRecent.isGone = it.isEmpty()
            // Only one leading and one trailing space are trimmed before lowercasing, and the
            // first occurrence is kept. For example, "Cat " and " cat" both give the key "cat", so
            // only "Cat " stays, while "  cat" gives " cat" and is kept as a separate entry.
            val items = it.distinctBy { it.removePrefix(" ").removeSuffix(" ").lowercase() }
            recentPromptsSource.set(items.map { PromptItem(it) })
            recentPromptsAdapter.notifyAdapterDataSetChanged()
            requireActivity().invalidateOptionsMenu()
        }
        text2ImageViewModel.recentNegativePrompts.observe(viewLifecycleOwner) {
            binding.ivRecentNegative.isGone = it.isEmpty()
            val items = it.distinctBy { it.removePrefix(" ").removeSuffix(" ").lowercase() }
            recentNegativePromptsSource.set(items.map { PromptItem(it) })
            recentNegativePromptsAdapter.notifyAdapterDataSetChanged()
            requireActivity().invalidateOptionsMenu()
        }
        // Picking a row fills the prompt field, which runs the watcher and so enables the button,
        // then collapses the list. Returning true marks the click as handled.
        recentPromptsAdapter.onClickListener =
            { _: View?, _: IAdapter<PromptItem>, item: PromptItem, _: Int ->
                binding.secondInputField.setText(item.prompt)
                binding.rvRecentPrompt.isVisible = false
                binding.ivRecent.setImageResource(DrawableResIds.expandIcon)
                requireActivity().invalidateOptionsMenu()
                true
            }
        recentNegativePromptsAdapter.onClickListener =
            { _: View?, _: IAdapter<PromptItem>, item: PromptItem, _: Int ->
                binding.inputField.setText(item.prompt)
                binding.rvRecentNegativePrompt.isVisible = false
                binding.ivRecentNegative.setImageResource(DrawableResIds.expandIcon)
                requireActivity().invalidateOptionsMenu()
                true
            }
        // Vertical and not reversed, so the first prompt in the list is at the top.
        binding.rvRecentPrompt.layoutManager =
            LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false,
            )
        binding.rvRecentPrompt.adapter = recentPromptsAdapter
        binding.rvRecentPrompt.addItemDecoration(DividerItemDecoration(requireContext()))
        binding.rvRecentNegativePrompt.layoutManager =
            LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false,
            )
        binding.rvRecentNegativePrompt.adapter = recentNegativePromptsAdapter
        binding.rvRecentNegativePrompt.addItemDecoration(DividerItemDecoration(requireContext()))
    }

    private fun setupClearPromptButton() {
        // Setting empty text goes through the watcher, which disables the button and hides this
        // clear icon.
        binding.ivClearPrompt.setOnClickListener { binding.secondInputField.setText("") }
    }

    private fun setupClearNegativePromptButton() {
        binding.ivClearNegativePrompt.setOnClickListener { binding.inputField.setText("") }
    }

    private fun observeGenerationEvents() {
        // Every action passes through consume() as the filter before this observer sees it, so the
        // observer only handles what that call lets through.
        FilteredLiveData(remixViewModel.actions) { it.consume() }
            .observe(viewLifecycleOwner) { action ->
                when (val content = action.content) {
                    is RemixAction.Generate -> {
                        // The prompt text is handed to Text2ImageViewModel before the request is
                        // made.
                        text2ImageViewModel.setPrompt(binding.secondInputField.text.toString())
                        // The engine is always SDEngine.Standard. Style and background come from
                        // upscaleResult when it exists; otherwise the view model's defaults are
                        // used.
                        remixViewModel.generate(
                            requireContext(),
                            binding.secondInputField.text.toString(),
                            SDEngine.Standard,
                            text2ImageViewModel.upscaleResult?.style ?: text2ImageViewModel.defaultStyle,
                            text2ImageViewModel.upscaleResult?.bg ?: text2ImageViewModel.defaultBg,
                        )
                        // The screen is closed straight after generate is called; it does not wait
                        // for a result.
                        findNavController().popBackStack()
                    }
                    is RemixAction.Error -> {
                        // The checks run in order: an "invalid_prompts" message first, then a
                        // missing connection, then a "timeout" message. Anything else shows the
                        // generic error, except an HttpException whose isGone is true, which shows
                        // no dialog.
                        val t = content.throwable
                        if (t.message?.contains("invalid_prompts") == true) {
                            showErrorDialog(StringResources.invalidPrompts)
                        } else if (!ResourceUtils.hasInternetConnection(AppCore.getAppContext())) {
                            showErrorDialog(StringResources.noConnection)
                        } else if (t.message?.contains("timeout") == true) {
                            showErrorDialog(StringResources.timeout)
                        } else if (t !is HttpException || !t.isGone()) {
                            showErrorDialog(StringResources.error)
                        }
                    }
                    else -> Unit
                }
            }
    }

    /**
     * Guidance scale and bar progress are linked by progress = scale * 2 - 35 and scale =
     * (progress + 35) / 2. With a maximum of 35, progress 35 gives scale 35, progress 0 gives
     * 17.5, and scale 7.5 is drawn at progress -20.
     */
    private fun setupCfgScrollBar() {
        binding.scrollBarCfg.doOnNextLayout {
            binding.scrollBarCfg.setDrawProgress(false)
            binding.scrollBarCfg.setFirstDraw(false)
            binding.scrollBarCfg.setMaxValue(35)
            binding.scrollBarCfg.setOnProgressChangeListener {
                // Recomputed from the float progress on every change, so half steps such as 7.5
                // can be stored.
                remixViewModel.guidanceScale = (it.progressFloat + 35f) / 2
            }
            binding.scrollBarCfg.setValueFormatter(SliderValueFormatter)
            binding.scrollBarCfg.setValue(remixViewModel.guidanceScale * 2 - 35)
            binding.scrollBarCfg.invalidate()
        }
    }

    /**
     * Shows the label as the guidance scale, not the raw progress, using the same conversion.
     * Whole scales have no decimals, so value -25 gives "5"; other scales get two decimals, so -20
     * gives "7.50". String.format uses the default locale, so the decimal separator follows the
     * device.
     */
    private object SliderValueFormatter : LabelFormatter {
        override fun getFormattedValue(value: Float) =
            String.format(
                if (((value + 35f) / 2f) == ((value + 35f) / 2f).toInt().toFloat()) "%.0f" else "%.2f",
                (value + 35f) / 2f,
            )
    }

    /**
     * Every error dialog shares the same title and a single OK button; only the message resource
     * changes.
     */
    private fun showErrorDialog(
        @StringRes
        messageResId: Int,
    ) {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(StringResources.errorTitle)
            .setMessageId(messageResId)
            .setPositiveTextId(StringResources.ok)
            .build()
            .show(requireActivity())
    }
}
