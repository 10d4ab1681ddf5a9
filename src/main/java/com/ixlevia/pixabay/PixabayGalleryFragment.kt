package com.ixlevia.pixabay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.chip.Chip
import com.ixlevia.pixabay.fragment.MultiSelectImageFragment
import com.ixlevia.pixabay.fragment.SelectImageFragment
import com.ixlevia.pixabay.viewmodel.PixabayViewModel
import com.ixlevia.telmelix.R
import databinding.PixabayGalleryBinding

class PixabayGalleryFragment : Fragment() {

    private var _binding: PixabayGalleryBinding? = null
    private lateinit var viewModelPixabay: PixabayViewModel
    private var listener: PxbListener? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding
        get() = _binding!!
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val backStackListener = FragmentManager.OnBackStackChangedListener { handleBackStack() }


    private fun handleActivityResultData(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The extra must be an ImageItem or the cast throws. The image is stored before the
            // recent list is shown so the list includes it.
            result.data?.getSerializableExtra("EXTRA_IMAGE_DATA")?.let {
                viewModelPixabay.addRecentImage(it as ImageItem)
                showRecentImages()
            }
            result.data?.getParcelableArrayListExtra<PxbEvent>("EXTRA_EVENTS")?.forEach { event ->
                listener?.onEvent(event)
            }
        }
    }

    private fun handleBackStack() {
        if (childFragmentManager.backStackEntryCount > 0) {
            listener?.onError()
        } else {
            listener?.onSearchCleared()
        }
    }

    /**
     * Adds a [Fragment] to the [FragmentManager].
     *
     * @param fragment the [Fragment] instance to be added
     */
    private fun addFragment(fragment: Fragment) {
        // Each add goes on the back stack so onBackPressed can pop it. Each add also fires the
        // back-stack listener registered in onViewCreated.
        childFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .add(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Shows a fragment with recent images. */
    private fun showRecentImages() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // Only add the recent-images fragment when it is not already on top, so repeated clicks or
        // results don't stack copies.
        if (fragment !is MultiSelectImageFragment) {
            listener?.onEvent(PxbEvent(PxbEvent.EventType.PIXABAY_RECENT_CLICK))
            addFragment(MultiSelectImageFragment.newInstance(requireArguments()))
        }
    }

    /** Shows a fragment for the selected [tag]. */
    private fun openTag(tag: Tag) {
        val eventParams = mapOf("tag" to tag.tag, "displayTag" to tag.sanitizedTag)
        listener?.onEvent(PxbEvent(PxbEvent.EventType.PIXABAY_TAG_CLICK, eventParams))

        addFragment(SelectImageFragment.newInstance(tag.tag, requireArguments()))
    }

    /** Renders tags. */
    private fun updateTags(tags: List<Tag>) {
        // The LiveData is observed with the view's lifecycle. A null binding means there is no
        // view, and the check keeps the binding getter from throwing. Tags sent then are dropped
        // until the next emission.
        if (_binding == null) return

        val binding = binding
        val chipsContainer = binding.tagsContainer
        // Falls back to R.style.PixabayTags, because newInstance omits ARG_TAGS_THEME when
        // tagsTheme is null.
        val theme = requireArguments().getInt("ARG_TAGS_THEME", R.style.PixabayTags)
        val contextThemeWrapper = ContextThemeWrapper(activity, theme)

        val defaultTextColor = contextThemeWrapper.getChipColor()

        // The tags are rebuilt in full on each emission, so old chips must go first.
        chipsContainer.removeAllViews()

        for (tag in tags) {
            val chip = Chip(contextThemeWrapper)

            when (tag) {
                is Tag.LocalizedTag -> {
                    chip.text = tag.sanitizedTag
                }
                is Tag.ResIdTag -> {
                    chip.isChipIconVisible = true
                    // A single enabled-state list tints the icon with the chip's own text color.
                    val colorStateList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(chip.currentTextColor)
                    )
                    chip.chipIconTint = colorStateList
                    chip.chipIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_search)

                    // A new Chip has not been laid out yet, so this usually falls to the listener.
                    // Padding needs the real width, e.g. width 120 and icon width 24 give (120 -
                    // 24) / 3 = 32.
                    if (chip.isLaidOut && !chip.isLayoutRequested) {
                        chip.iconStartPadding = (chip.width - chip.chipIcon!!.minimumWidth).toFloat() / 3
                    } else {
                        chip.addOnLayoutChangeListener(ChipLayoutListener(chip))
                    }
                }
                is Tag.ResIdTagAlt -> {
                    chip.setText(tag.tagResId)
                    val colorStateList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(defaultTextColor)
                    )
                    chip.chipBackgroundColor = colorStateList
                }
                is Tag.TextTag -> {
                    chip.text = tag.sanitizedTag
                    chip.setCloseIconResource(android.R.drawable.ic_delete)
                    chip.isCloseIconVisible = true
                    chip.setOnCloseIconClickListener { view -> onTagCloseClick(tag, view) }
                }
            }

            chip.setOnClickListener { onTagClick(tag, it) }
            // The search chip is built but only added when ARG_WITH_SEARCH_ITEM is true. A missing
            // key reads as false, but newInstance always writes it.
            if (tag is Tag.ResIdTag && !requireArguments().getBoolean("ARG_WITH_SEARCH_ITEM")) continue
            chipsContainer.addView(chip)
        }
    }

    private fun onTagCloseClick(tag: Tag, view: View) {
        viewModelPixabay.deleteTag(tag.tag)
    }

    private fun onTagClick(tag: Tag, view: View) {
        when(tag) {
            is Tag.ResIdTag -> openAddTag()
            is Tag.ResIdTagAlt -> showRecentImages()
            is Tag.LocalizedTag, is Tag.TextTag -> openTag(tag)
        }
    }

    /** Returns the API key from the `ARG_API_KEY` argument. */
    private fun getApiKey(): String {
        return requireArguments().getString("ARG_API_KEY", "")
    }

    private fun getThemeResId(context: Context): Int {
        val attrs = intArrayOf(R.attr.pixabayTagsStyle)
        val typedArray = context.obtainStyledAttributes(attrs)
        // Yields 0 when the theme does not define pixabayTagsStyle. The array is recycled right
        // after reading.
        val themeResId = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        return themeResId
    }

    /**
     * Obtains the background color of the recent images chip from the tags style of the given [Context].
     *
     * @return the color from the tags style, or the default color if no style is set
     */
    private fun Context.getChipColor(): Int {
        val defaultTextColor = ContextCompat.getColor(this, R.color.recent_tag_color)
        val resId = getThemeResId(this)
        // A result of 0 means no tags style is set, so the default color is used.
        if (resId == 0) return defaultTextColor

        val textColor =
            obtainStyledAttributes(resId, intArrayOf(R.attr.recentTagColor))
        // The finally block recycles the array even if reading the color throws.
        try {
            val colorAttribute = textColor.getColor(0, defaultTextColor)
            return colorAttribute
        } finally {
            textColor.recycle()
        }
    }


    /** Observes the view model's live data and forwards it to the listener and the tags. */
    private fun observeLiveData() {
        viewModelPixabay.selectedImage.observe(viewLifecycleOwner) { pair ->
            listener?.onImageSelected(pair.first, pair.second)
        }

        viewModelPixabay.events.observe(viewLifecycleOwner) { event ->
            listener?.onEvent(event)
        }
        viewModelPixabay.combinedItems.observe(viewLifecycleOwner, ::updateTags)
    }

    /** Allows you to programmatically select an image based on [position]. */
    fun selectImage(position: Int) {
        // Calls made before onViewCreated has created the view model are ignored.
        if (::viewModelPixabay.isInitialized) {
            viewModelPixabay.selectedPosition = position
        }
    }

    /** Opens an [AddTagActivity] for adding a new tag. */
    fun openAddTag() {
        val intent = Intent(context, AddTagActivity::class.java).apply {
            putExtra("EXTRA_ARGS", this@PixabayGalleryFragment.arguments)
        }
        resultLauncher?.launch(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)

        // This older result path repeats handleActivityResultData, but only for this request code.
        if (requestCode == 44723) {
            if (resultCode == Activity.RESULT_OK) {
                data?.getSerializableExtra("EXTRA_IMAGE_DATA")?.let {
                    viewModelPixabay.addRecentImage(it as ImageItem)
                    showRecentImages()
                }
                data?.getParcelableArrayListExtra<PxbEvent>("EXTRA_EVENTS")?.forEach { event ->
                    listener?.onEvent(event)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already set is kept. A parent fragment is preferred over the host activity.
        if (listener == null) {
            listener = when {
                parentFragment is PxbListener -> parentFragment as PxbListener
                context is PxbListener -> context
                else -> null
            }
        }
    }

    /**
     * Pops the child back stack if it has entries.
     *
     * @return `true` if the child back stack was empty
     */
    fun onBackPressed(): Boolean {
        // Returns false after popping to mean the press was handled. True tells the caller to
        // handle back itself.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate, because registration must happen before the
        // fragment is started.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            handleActivityResultData(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment manager attaches the returned view itself.
        _binding = PixabayGalleryBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroy() {
        resultLauncher?.unregister()
        super.onDestroy()
    }

    override fun onDestroyView() {
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        // The binding is dropped with the view. The binding getter throws from here until the next
        // onCreateView.
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // The listener is cleared on detach and only set again on the next onAttach.
        listener = null
        super.onDetach()
    }

    /**
     * Initializes the gallery fragment and shows recent images if a selected
     * image is available, and also observes changes in the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModelPixabay = ViewModelProvider(this)[PixabayViewModel::class.java]

        viewModelPixabay.searchQuery = getApiKey()
        viewModelPixabay.pageSize = requireArguments().getInt("ARG_COLUMN_COUNT", 5)
        // as? gives null when the tags are absent or of another type.
        viewModelPixabay.setTags(requireArguments().getSerializable("ARG_TAGS") as? HashMap<String, String>)
        val selectedImageId = requireArguments().getInt("ARG_SELECTED_IMAGE_ID", -1)
        // Only positive ids select an image, so 0 acts like the -1 default.
        if (selectedImageId > 0) {
            viewModelPixabay.selectedPosition = selectedImageId
            showRecentImages()
        }
        // The -1 default applies when newInstance was given no backgroundColor, since the key is
        // then omitted.
        val colorResId = requireArguments().getInt("ARG_BACKGROUND_COLOR", -1)
        if (colorResId !=  -1) {
            binding.root.background = ResourcesCompat.getDrawable(resources, colorResId, null)
        }
        observeLiveData()
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    private class ChipLayoutListener(private val chip: Chip) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            leftWas: Int,
            topWas: Int,
            rightWas: Int,
            bottomWas: Int
        ) {
            // Remove the listener first so the padding is set once, on the first layout pass only.
            view.removeOnLayoutChangeListener(this)
            chip.iconStartPadding = (chip.width - chip.chipIcon!!.minimumWidth).toFloat() / 3
        }
    }

    companion object Factory {
        /**
         * Creates a new [PixabayGalleryFragment] as a fragment factory.
         *
         * @param apiKey A key from Pixabay account for authentication and access to resources.
         * @param tags A map of tags.
         * @param columnCount The number of columns.
         * @param backResId `resId` for back button icon.
         * @param placeholderResId `resId` for placeholder icon.
         * @param applyResId `resId` for apply button icon.
         * @param tintColor The tint color.
         * @param backgroundColor `resId` for the background. If not specified, no background is set.
         * @param selectedImageId The ID of the selected image. Pass `-1` to avoid selecting any image.
         * @param themeId `resId` for Theme.
         * @param tagsTheme `resId` for Theme for tags.
         * @param selectType The image selection type.
         * @param withSearchItem A flag indicating whether to include a search item in the UI.
         *
         * @return An instance of [PixabayGalleryFragment] configured with the provided parameters.
         */
        fun newInstance(
            apiKey: String,
            tags: HashMap<String, String>? = null,
            columnCount: Int = 5,
            backResId: Int = R.drawable.ic_back,
            placeholderResId: Int = R.drawable.ic_placeholder,
            applyResId: Int = R.drawable.ic_back,
            tintColor: Int,
            selectedImageId: Int = -1,
            themeId: Int = -1,
            backgroundColor: Int? = null,
            tagsTheme: Int? = null,
            selectType: ImageSelectType = ImageSelectType.BACKGROUND_SELECT,
            withSearchItem: Boolean = true
        ): PixabayGalleryFragment {
            return PixabayGalleryFragment().apply {
                arguments = Bundle().apply {
                    putString("ARG_API_KEY", apiKey)
                    putInt("ARG_COLUMN_COUNT", columnCount)
                    putInt("ARGS_BACK_ICON_RES", backResId)
                    putInt("ARGS_PLACEHOLDER_ICON_RES", placeholderResId)
                    putInt("ARGS_TINT_COLOR", tintColor)
                    putInt("ARG_APPLY_ICON_RES", applyResId)
                    putInt("ARG_SELECTED_IMAGE_ID", selectedImageId)
                    putInt("ARG_THEME_ID", themeId)
                    // Keys are omitted when null, so the readers' defaults take effect.
                    tagsTheme?.let { putInt("ARG_TAGS_THEME", tagsTheme) }
                    backgroundColor?.let { putInt("ARG_BACKGROUND_COLOR", backgroundColor) }
                    putSerializable("ARG_SELECT_TYPE", selectType)
                    putSerializable("ARG_TAGS", tags)
                    putBoolean("ARG_WITH_SEARCH_ITEM", withSearchItem)
                }
            }
        }
    }
}
