package com.ixlevia.telmelix.visual.fragment.shapes

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.NoneModelItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionType
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionViewModel
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapesComplexFragmentViewModel
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapesSimpleFragmentViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import java.util.Vector

/**
 * The shape panel of the shapes screen: the simple or the complex shapes in a list, and the buttons
 * that flip and turn the shape and apply it. Every choice goes to the screen's ShapeSelectionViewModel,
 * which the screen watches to draw the shape.
 */
class ShapeSelectionFragment : Fragment(R.layout.fragment_shape_selection) {
    private val shapeOptions: ShapeSelectionViewModel by activityViewModels()
    private val simpleShapes: ShapesSimpleFragmentViewModel by viewModels()
    private val complexShapes: ShapesComplexFragmentViewModel by viewModels()
    private val itemAdapter = ItemAdapter<NoneModelItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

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
            shapeOptions.shape = item.identifier.toInt()
            false
        }

        view.findViewById<View>(R.id.shapes_simple_button).setOnClickListener { shapeOptions.selectSimple() }
        view.findViewById<View>(R.id.shapes_complex_button).setOnClickListener { shapeOptions.selectComplex() }
        view.findViewById<View>(R.id.flip_horizontal_button).setOnClickListener { shapeOptions.flipHorizontally() }
        view.findViewById<View>(R.id.flip_vertical_button).setOnClickListener { shapeOptions.flipVertically() }
        view.findViewById<View>(R.id.rotate_left_button).setOnClickListener { shapeOptions.rotateLeft() }
        view.findViewById<View>(R.id.rotate_right_button).setOnClickListener { shapeOptions.rotateRight() }
        view.findViewById<View>(R.id.apply_button).setOnClickListener { shapeOptions.pulseApplyPress() }

        shapeOptions.shapeSelectionTypeStream.observe(viewLifecycleOwner) { type ->
            view.findViewById<View>(R.id.shapes_simple_button).isSelected = type == ShapeSelectionType.SIMPLE
            view.findViewById<View>(R.id.shapes_complex_button).isSelected = type == ShapeSelectionType.COMPLEX
            showShapes(if (type == ShapeSelectionType.COMPLEX) complexShapes.shapesLiveData.value else simpleShapes.shapesLiveData.value)
        }
        // Each list shows when it arrives, if its kind is the one chosen.
        simpleShapes.shapesLiveData.observe(viewLifecycleOwner) { shapes ->
            if (shapeOptions.shapeSelectionType == ShapeSelectionType.SIMPLE) showShapes(shapes)
        }
        complexShapes.shapesLiveData.observe(viewLifecycleOwner) { shapes ->
            if (shapeOptions.shapeSelectionType == ShapeSelectionType.COMPLEX) showShapes(shapes)
        }
        shapeOptions.shapeStream.observe(viewLifecycleOwner) { shape -> markSelected(shape) }
    }

    private fun showShapes(shapes: Vector<Miniature>?) {
        itemAdapter.set(shapes.orEmpty().map { NoneModelItem(it.model) })
        markSelected(shapeOptions.shape ?: -1)
    }

    private fun markSelected(shape: Int) {
        with(fastAdapter.getSelectExtension()) {
            deselect()
            selectByIdentifier(shape.toLong(), false, false)
        }
    }
}
