/*
 * Keeps the selected layer of a StylePageLayout in step with alignment, position and text-size
 * events from the default EventBus, and posts its rounded bounds back on the same bus. The
 * controller registers itself in init and stays subscribed until unregister is called. Each
 * changing handler reads the selected layer and skips unsupported layer types. It passes a history
 * item built before the change to onItemChanged, applies the change to the text component or SVG
 * renderer, posts fresh TextBounds, then passes a second item built after the change to
 * onItemSelected.
 */
package com.ixlevia.telmelix.utils.artstyles

import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import com.google.gson.JsonObject
import com.ixlevia.telmelix.visual.fragment.CoordinatesEditDialogFragment
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.view.StylePageLayout
import history.HistoryManager
import kotlin.math.round
import layerbounds.MoveLayerEvent
import text.layout.TextBounds
import ui.geometry.FlipState
import ui.geometry.Offset
import ui.geometry.TextSizeHolder
import org.greenrobot.eventbus.Subscribe

class StyleTextPositionController(
    private val activity: FragmentActivity,
    private val styleLayout: StylePageLayout
) {
    /**
     * Set only when the activity implements HistoryItemListener; otherwise the safe calls skip all
     * history reporting.
     */
    private var historyListener: HistoryManager.HistoryItemListener<BaseStyleHistoryItem>? = null

    init {
        EventBus.getDefault().register(this)
        @Suppress("UNCHECKED_CAST")
        if (activity is HistoryManager.HistoryItemListener<*>) historyListener = activity as HistoryManager.HistoryItemListener<BaseStyleHistoryItem>
    }

    private fun postSelectedBounds() {
        val layer: BaseLayer = styleLayout.selected ?: return

        val state = layer.exportState(saveImagePath = false) as JsonObject

        // kotlin.math.round sends halves to the even neighbour, so 2.5 becomes 2 and 3.5 becomes
        // 4.
        val x1 = round(state.x("x1").d())
        val y1 = round(state.x("y1").d())
        val x2 = round(state.x("x2").d())
        val y2 = round(state.x("y2").d())
        // Falls back to 0 when the font_size lookup yields null, so a layer without that entry
        // still produces bounds.
        val fontSize = round(state.x("font_size")?.d() ?: 0f)

        // Called after every handled change and on each MoveLayerEvent, so TextBounds subscribers
        // always get the box after the latest edit.
        EventBus.getDefault().post(TextBounds(x1, y1, x2, y2, fontSize))
    }

    /**
     * Must be called once the controller is no longer used, because the bus keeps delivering
     * events to it until then.
     */
    fun unregister(): Unit = EventBus.getDefault().unregister(this)

    fun showPositionSettings() {
        val layer: BaseLayer = styleLayout.selected ?: return
        val state = layer.exportState(saveImagePath = false) as JsonObject
        val x1 = round(state.x("x1").d())
        val y1 = round(state.x("y1").d())
        val x2 = round(state.x("x2").d())
        val y2 = round(state.x("y2").d())
        val fontSize = round(state.x("font_size")?.d() ?: 0f)

        // The dialog is prefilled with the same rounded values that postSelectedBounds sends.
        CoordinatesEditDialogFragment.newInstance(x1, y1, x2, y2, fontSize).show(activity.supportFragmentManager, "PositionSettingsFragment")
    }

    @Subscribe
    fun onLayerAlignCenterEvent(event: FlipState) {
        val layer = styleLayout.selected ?: return
        val isText = layer is PosterTextLayer
        val isSvg = layer is SvgLayerElement

        if (!isText && !isSvg) return

        historyListener?.onItemChanged(layer.createHistoryItem("COMMON"))

        if (isText) {
            val textLayer = layer as PosterTextLayer
            // The two flags are checked separately, so an event with both set centres the layer on
            // both axes.
            if (event.horizontal) textLayer.textComponent.centerHorizontally()
            if (event.vertical) textLayer.textComponent.centerVertically()
        } else if (isSvg) {
            val renderer = (layer as SvgLayerElement).renderer
            if (event.horizontal) renderer.centerHorizontally()
            if (event.vertical) renderer.centerVertically()
        }

        postSelectedBounds()
        historyListener?.onItemSelected(layer.createHistoryItem("COMMON"))
    }

    @Subscribe
    fun onLayerPositionEvent(event: Offset) {
        val layer = styleLayout.selected ?: return
        val isText = layer is PosterTextLayer
        val isSvg = layer is SvgLayerElement

        if (!isText && !isSvg) return

        // Event offsets are scaled by the layout ratio into layer coordinates: an offset of 100
        // with ratio 2 moves the layer to 200.
        val targetX = event.offsetX * styleLayout.ratio
        val targetY = event.offsetY * styleLayout.ratio

        historyListener?.onItemChanged(layer.createHistoryItem("COMMON"))

        if (isText) {
            (layer as PosterTextLayer).textComponent.moveTo(targetX.toFloat(), targetY.toFloat(), true)
        } else if (isSvg) {
            (layer as SvgLayerElement).renderer.moveTo(targetX.toFloat(), targetY.toFloat())
        }

        postSelectedBounds()
        historyListener?.onItemSelected(layer.createHistoryItem("COMMON"))
    }

    /**
     * Обрабатывает событие изменения размера текста
     *
     * @param event Новое значение размера текста
     */
    @Subscribe
    fun onLayerTextSizeEvent(event: TextSizeHolder) {
        val layer = styleLayout.selected ?: return

        // Обрабатываем только текстовые слои
        if (layer !is PosterTextLayer) return

        // Проверяем, изменился ли размер
        if (event.textSize.compareTo(layer.textComponent.fontSize() / styleLayout.ratio) == 0) return

        // Сохраняем текущее состояние для истории изменений
        historyListener?.onItemChanged(layer.createHistoryItem("COMMON"))

        // Применяем новый размер
        val newFontSize = event.textSize / layer.textComponent.sizeDivisor() * layer.textComponent.sizeMultiplier()
        // For example, textSize 24 with divisor 2 and multiplier 3 applies a font size of 36.
        layer.textComponent.applyFontSize(newFontSize, true, false)

        // Обновляем отображаемые границы
        postSelectedBounds()

        // Фиксируем изменение в истории
        historyListener?.onItemSelected(layer.createHistoryItem("COMMON"))
    }

    /**
     * Обрабатывает событие перемещения слоя
     *
     * @param event Событие перемещения слоя
     */
    @Subscribe
    fun onMoveLayerEvent(event: MoveLayerEvent) {
        // Обновляем границы выделенного слоя
        postSelectedBounds()
    }

}
