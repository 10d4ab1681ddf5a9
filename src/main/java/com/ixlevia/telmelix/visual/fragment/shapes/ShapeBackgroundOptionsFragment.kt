package com.ixlevia.telmelix.visual.fragment.shapes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MiniaturePreviewItemE
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundType
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import listeners.ColorEventListener
import listeners.ColorPickerCallback

/**
 * The background panel of the shapes screen: what fills the photo around the shape (a colour, a
 * texture, the blurred photo or an image from the device) and how opaque it is. Every choice goes to
 * the screen's ShapeBackgroundViewModel, which the screen watches to draw the background.
 */
class ShapeBackgroundOptionsFragment : Fragment(R.layout.fragment_shape_background_options),
    ColorEventListener, ColorPickerCallback {
    private val backgroundOptions: ShapeBackgroundViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<MiniaturePreviewItemE>()
    private val fastAdapter = FastAdapter.with(itemAdapter)
    private lateinit var slider: SeekBar
    private val colorPicker: ColorPickerController by lazy {
        ColorPickerController(activity, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            this, view as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getColor(context, R.color.primary_background))
            setColorListener(this@ShapeBackgroundOptionsFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = fastAdapter
        }
        with(fastAdapter.getSelectExtension()) {
            isSelectable = true
            multiSelect = false
        }
        fastAdapter.onClickListener = { _, _, item, _ ->
            backgroundOptions.textureId = item.identifier.toInt()
            backgroundOptions.selectTexture()
            false
        }
        slider = view.findViewById(R.id.shape_background_slider)
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // The blurred photo takes the blur level; every other background takes the opacity.
                if (backgroundOptions.backgroundType == ShapeBackgroundType.BLUR) {
                    backgroundOptions.blurProgress = progress
                } else {
                    backgroundOptions.alphaLevel = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        view.findViewById<View>(R.id.category_color).setOnClickListener { backgroundOptions.selectColor() }
        view.findViewById<View>(R.id.category_texture).setOnClickListener { backgroundOptions.selectTexture() }
        view.findViewById<View>(R.id.category_blur).setOnClickListener { backgroundOptions.resetToBlur() }
        view.findViewById<View>(R.id.category_browse).setOnClickListener { browseImage() }
        view.findViewById<View>(R.id.apply_button).setOnClickListener { backgroundOptions.pulseApplyPress() }

        backgroundOptions.backgroundTypeStream.observe(viewLifecycleOwner) { type -> showType(type) }
    }

    private fun showType(type: ShapeBackgroundType) {
        val root = requireView()
        root.findViewById<View>(R.id.category_color).isSelected = type == ShapeBackgroundType.COLOR
        root.findViewById<View>(R.id.category_texture).isSelected = type == ShapeBackgroundType.TEXTURE
        root.findViewById<View>(R.id.category_blur).isSelected = type == ShapeBackgroundType.BLUR
        root.findViewById<View>(R.id.category_browse).isSelected = type == ShapeBackgroundType.BROWSE
        colorPicker.setVisible(type == ShapeBackgroundType.COLOR)
        if (type == ShapeBackgroundType.COLOR) colorPicker.show()
        val textures = if (type == ShapeBackgroundType.TEXTURE) TextureRepository.getInstance().getSortedTextures(true, false) else emptyList()
        itemAdapter.set(textures.map { MiniaturePreviewItemE(it) })
        fastAdapter.getSelectExtension().selectByIdentifier((backgroundOptions.textureId ?: -1).toLong(), false, false)
        if (type == ShapeBackgroundType.BLUR) {
            slider.max = 100
            slider.progress = backgroundOptions.blurProgress ?: 0
        } else {
            slider.max = 255
            slider.progress = backgroundOptions.alphaLevel ?: 255
        }
    }

    /** The screen starts the picker, and hands its result to this panel. */
    private fun browseImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        @Suppress("DEPRECATION")
        requireActivity().startActivityForResult(intent, REQUEST_BROWSE)
    }

    /** The picked image becomes a custom texture, shown as the background. */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data ?: return
        if (requestCode != REQUEST_BROWSE || resultCode != Activity.RESULT_OK) return
        backgroundOptions.textureId = TextureRepository.getInstance().findOrAddTexture("", uri.toString())
        backgroundOptions.selectBrowse()
    }

    override fun onColorChanged(color: Int) {
        backgroundOptions.color = color
        backgroundOptions.selectColor()
    }

    override fun onEditColor(selectedColor: Int, defaultColor: Int) {
        colorPicker.editColor(selectedColor, defaultColor)
    }

    override fun onSelectedColorClick() {
        colorPicker.showCustomColorPicker()
    }

    /** True when back closed the colour editor, so the screen stays open. */
    fun onBackPressed(): Boolean {
        if (colorPicker.isCustomColorEditing()) {
            colorPicker.cancelCustomColor()
            return true
        }
        return false
    }

    companion object {
        private const val REQUEST_BROWSE = 4101
    }
}
