/*
 * Shows a poster text list as ordered columns of text rows, all drawn, hit-tested and moved
 * through one shared TextLayer renderer. Construction turns a StyleTextList into one text layer
 * per row, grouped by column UUID in insertion order, and hands their text components to the
 * renderer. Edits arrive as TextListCookie values, either directly or from undo history, and are
 * pushed into the row components and renderer settings. updateColumnRows then inserts or removes
 * placeholder columns when the two-column flag changes. State leaves again as a cookie with a
 * page-relative pivot or as JSON with a pixel pivot.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.cookie.TextListColumnCookie
import com.ixlevia.posters.data.cookie.TextListCookie
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleTextList
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.TextListHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.view.StylePageLayout
import com.ixlevia.posters.utils.TextListType
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.LayerFactory
import app.resources.DimenRes
import java.util.LinkedHashMap
import java.util.UUID

class StyleTextListLayer(
    context: Context,
    styleTextList: StyleTextList,
    width: Int,
    height: Int,
    private val pageWidth: Int,
    private val pageHeight: Int,
    private val stylePageLayout: StylePageLayout,
    isStudioVersion: Boolean,
    isNewCreated: Boolean = false
) : BaseLayer<StyleTextList, TextListCookie>(context, styleTextList, width, height) {
    override val clipBounds: RectF
        get() = contentBounds
    /**
     * Clip and content bounds both come from the renderer, so the layer clips exactly to the area
     * the list occupies.
     */
    override val contentBounds: RectF
        get() = renderer.getBounds()
    val renderer: TextLayer
    /**
     * Kept as a LinkedHashMap so column order stays stable; the placeholder insert and remove
     * logic in updateColumnRows relies on positions, and export order follows it too.
     */
    private val columns: MutableMap<UUID, MutableList<PosterTextLayer<*>>>
    /**
     * Backing field for isSelected; the renderer's guides are toggled alongside it.
     */
    private var editorMode = false
    private var forceTouch = false
    private val margin: Float

    init {
        columns = LinkedHashMap()
        renderer = TextLayer(context, width, height)
        margin =
            AppCore.getAppContext().resources.getDimensionPixelSize(DimenRes.text_list_margin)
                .toFloat()
        isEditable = isStudioVersion
        uuid = styleItem.uuid
        // The style's animation is wrapped in a new Animation here, so the layer holds its own
        // Animation object.
        if (styleItem.animation != null) {
            val anim: Animation = Animation(styleItem.animation!!)
            animation = anim
        }
        for (column in styleTextList.columns) {
            for (text in column.textList) {
                // Empty rows become a single space before layers are built; createStyleText
                // applies the same rule to new rows.
                if (text.text.isEmpty()) {
                    text.text = " "
                }
            }
        }
        // make same font size for all columns
        val fontSize = styleTextList.columns
            .map { column -> column.textList }
            .minOf { texts -> texts.filter { it.fontSize != -1f }.minOf { it.fontSize } }
        for (column in styleTextList.columns) {
            for (text in column.textList) {
                text.fontSize = fontSize
                val layer = LayerFactory.createTextLayer(context, text, width, height, pageWidth, pageHeight,
                        isStudioVersion, stylePageLayout)
                columns.computeIfAbsent(column.uuid) { ArrayList() }.add(layer)
            }
        }
        renderer.addObserver(stylePageLayout)
        renderer.setRotationAndUpdate(styleItem.angle, false)
        // Case state and list type are looked up by stored ordinal, so an out-of-range value
        // throws.
        renderer.setCaseState(BaseTextComponent.CaseState.entries[styleItem.caseState])
        renderer.setListType(TextListType.entries[styleItem.listType])
        renderer.setShowUnderline(styleItem.drawUnderline)
        renderer.setShowBackground(styleItem.drawBorder)
        renderer.setTwoColumns(styleItem.drawDots)
        // The renderer receives only the text components, keyed by column UUID in map order.
        renderer.loadComponents(columns.mapValues { entry -> entry.value.map { it.textComponent } }, isNewCreated, false)
    }

    /**
     * Builds maxRowCount dotted filler rows used as a placeholder column; createStyleText may
     * replace their black background from the page's style pack.
     */
    private fun createPlaceholderRows(maxRowCount: Int): MutableList<PosterTextLayer<*>> {
        val rows = ArrayList<PosterTextLayer<*>>()
        for (i in 0 until maxRowCount) {
            val text = createStyleText(stylePageLayout, 0, "................", null, false, styleBgColor = Color.BLACK)
            rows.add(LayerFactory.createTextLayer(context, text, width, height, pageWidth, pageHeight,
                    isEditable, stylePageLayout))
        }
        return rows
    }

    override fun containsTouch(event: MotionEvent): Boolean {
        return renderer.isInsideBounds(event)
    }

    override fun handleTouchUp(event: MotionEvent): Boolean {
        return renderer.isTouchInside(event)
    }

    /** Makes this list the page's selected layer; true when it is selected afterwards. */
    private fun select(): Boolean {
        stylePageLayout.selectLayer(this)
        return isSelected
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        var touched = false
        // While intercepting, non-move events go to the renderer and select the list when
        // consumed, but this branch still reports false.
        if (isInterceptingTouch) {
            if (event.action != MotionEvent.ACTION_MOVE && renderer.onTouch(event)) {
                select()
            }
        } else {
            if (isEditable) {
                // With forceTouch, selection must succeed first, and the renderer then sees the
                // event whatever it returns.
                if (forceTouch) {
                    if (!select()) {
                        return false
                    }
                    renderer.onTouch(event)
                } else if (!select() || !renderer.onTouch(event)) {
                    return false
                }
            } else if (!renderer.onTouch(event) || !select()) {
                return false
            }
            touched = true
        }
        return touched
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // Only text-list items for this same style uuid apply; anything else is ignored.
        if (item is TextListHistoryItem) {
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)
                renderer.notifyChanged()
            }
        }
    }

    override fun applyCookie(cookie: Any) {
        if (cookie !is TextListCookie) return

        // A cookie without animation clears the current one.
        animation = cookie.animation?.let { Animation(it) }
        renderer.setRotation(cookie.angle)

        renderer.setListType(TextListType.entries.get(cookie.listType))
        renderer.setShowUnderline(cookie.drawUnderline)
        renderer.setShowBackground(cookie.drawBorder)
        for (columnCookie in cookie.columnCookies) {
            // Text cookies are matched to rows by column id and position; an unknown column or an
            // index past the row count updates nothing.
            columnCookie.textCookies.forEachIndexed { k, textCookie ->
                val component = columns[columnCookie.columnId]?.getOrNull(k)?.textComponent
                columns[columnCookie.columnId]?.let { column ->
                    for (layer in column) {
                        // Each component and cookie pair must agree: PosterTextComponent with the
                        // posters TextCookie, or EditorTextComponent with the telmelix TextCookie.
                        // Mismatched pairs are skipped.
                        if (component is PosterTextComponent && textCookie is TextCookie) {
                            component.applyCookie(textCookie, false)
                        } else if (component is EditorTextComponent && textCookie is com.ixlevia.telmelix.data.TextCookie) {
                            component.setCookie(textCookie)
                        }
                    }
                }
            }
        }
        renderer.applyCaseState(BaseTextComponent.CaseState.entries.get(cookie.caseState), false)
        renderer.updateBounds()
        // Runs last, after bounds are updated; it reads the last component's cookie and the
        // renderer center to lay the columns out again.
        updateColumnRows(cookie.drawDots)
    }

    override var isSelected: Boolean
        get() = editorMode
        set(value) {
            editorMode = value
            renderer.setShowGuides(value)
        }

    override fun draw(canvas: Canvas) {
        // Plain drawing is used when the layer is not hidden or has no real animation; only a
        // hidden layer with an animation goes down the animated path.
        if (!this.isHidden || animation == null || !animation!!.isAnimationExist) {
            renderer.draw(canvas)
            return
        }
        val anim: Animation = animation!!
        // A finished animation that does not support repeats draws normally. A progress of -1
        // draws nothing at all.
        if (anim.progress == 1f && !anim.isSupportMultiAnimation) {
            renderer.draw(canvas)
        } else if (anim.progress != -1f) {
            AnimationRenderer.draw(
                anim,
                canvas,
                renderer.getBounds(),
                previewBitmap
            ) { canvas1: Canvas ->
                renderer.draw(canvas1)
            }
        }
    }

    override fun onMove(dx: Float, dy: Float) {
        renderer.moveComponents(dx, dy)
    }

    /**
     * Toggles placeholder columns to match forceAddColumn and reloads the renderer only when the
     * flag differs from renderer.twoColumns; otherwise it returns early.
     */
    fun updateColumnRows(forceAddColumn: Boolean) {
        // Captured before columns change, so the reload can reuse the last row's styling.
        val lastCookie: BaseTextCookie = renderer.lastComponent.cookie

        if (forceAddColumn && !renderer.twoColumns) {
            // insert a placeholder column between every two existing columns
            val maxRowCount = columns.entries.maxOf { it.value.size }
            val old = LinkedHashMap(columns)
            columns.clear()
            old.entries.forEachIndexed { i, entry ->
                columns[entry.key] = entry.value
                if (i < old.size - 1) {
                    columns[UUID.randomUUID()] = createPlaceholderRows(maxRowCount)
                }
            }
            old.clear()
        } else if (!forceAddColumn && renderer.twoColumns) {
            // drop the placeholder columns again
            columns.keys
                .filterIndexed { i, _ -> i > 0 && i < columns.size - 1 && i % 2 == 1 }
                .forEach { columns.remove(it) }
        } else return
        // Read before setTwoColumns so the reloaded list keeps its previous center.
        val center = renderer.getCenter()
        renderer.setTwoColumns(forceAddColumn)
        renderer.loadComponents(columns.mapValues { entry -> entry.value.map { it.textComponent } }, false, true, lastCookie, center)
    }

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val result = JsonObject()
        val columnsJsonArray = JsonArray()
        for (entry in columns) {
            val columnObj = JsonObject()
            columnObj.add("uuid", JsonPrimitive(entry.key.toString()))
            val textListJsonArray = JsonArray()
            for (layer in entry.value) {
                val layerJSON = layer.exportState(savePath, isForEditor)
                // Every row also records its columnId, so rows carry their column without needing
                // the parent object.
                layerJSON.addProperty("columnId", entry.key.toString())
                textListJsonArray.add(layerJSON)
            }
            columnObj.add("textList", textListJsonArray)
            columnsJsonArray.add(columnObj)
        }
        // Columns are stored as a JSON string, not a nested array, so readers must parse this
        // property a second time.
        result.addProperty("columns", columnsJsonArray.toString())
        result.addProperty("angle", renderer.getRotation())
        // The pivot is exported in renderer pixels, unlike createCookie, which stores it as a
        // fraction of the view size.
        result.addProperty("pivotX", renderer.getBounds().centerX())
        result.addProperty("pivotY", renderer.getBounds().centerY())
        result.addProperty("caseState", renderer.getCaseState().ordinal)
        result.addProperty("listType", renderer.getListType().ordinal)
        result.addProperty("drawUnderline", renderer.showUnderline)
        result.addProperty("drawBorder", renderer.showBackground)
        result.addProperty("drawDots", renderer.twoColumns)
        if (this.animation != null) {
            result.add("animation", AnimationJsonHelper.getGson().toJsonTree(this.animation))
        }
        result.addProperty("layerIndex", this.styleItem.layerIndex)
        result.addProperty("pageIndex", this.styleItem.pageIndex)
        if (isForEditor) {
            // The uuid is written only for editor exports.
            result.addProperty("uuid", this.styleItem.uuid.toString())
        }
        return result
    }

    override fun createCookie(withLastOffset: Boolean): TextListCookie {
        val columnCookies = ArrayList<TextListColumnCookie>()
        // Placeholder columns are part of the map, so they are included in the cookie too.
        for (entry in columns) {
            val textCookies = ArrayList<BaseTextCookie>()
            for (layer in entry.value) {
                textCookies.add(layer.createCookie(withLastOffset))
            }
            columnCookies.add(TextListColumnCookie(entry.key, textCookies))
        }
        return TextListCookie(
            columnCookies,
            renderer.getRotation(),
            renderer.getBounds().centerX().toDouble() / renderer.getViewWidth(),
            renderer.getBounds().centerY().toDouble() / renderer.getViewHeight(),
            renderer.getCaseState().ordinal,
            renderer.getListType().ordinal,
            renderer.showUnderline,
            renderer.showBackground,
            renderer.twoColumns,
            uuid,
            animation
        )
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        // Stores a clone of the style item, so later edits to styleItem do not change the history
        // entry.
        return TextListHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }

    companion object {
        fun createStyleText(
            stylePageLayout: StylePageLayout,
            layerIndex: Int,
            text: String,
            maxWidth: Int?,
            isTextCellSelected: Boolean,
            fontName: String = "JustOldFashion",
            fontId: Int = -1,
            alignment: String = "left",
            styleBgColor: Int = Color.WHITE
        ): StyleText {
            var updatedBgColor = styleBgColor

            // With a style pack loaded, the page may replace the requested background color;
            // without one, styleBgColor is used as given.
            stylePageLayout.stylePack?.let {
                val style = (it.getItem() as Style)
                updatedBgColor = stylePageLayout.getBackgroundColor(style, updatedBgColor)
            }

            val styleText = StyleText.createForList(
                text.ifEmpty { " " },
                stylePageLayout.stylePageWidth,
                stylePageLayout.stylePageHeight,
                layerIndex,
                0,
                updatedBgColor,
                maxWidth,
                fontName,
                fontId,
                alignment,
                isTextCellSelected
            )

            return styleText
        }
    }
}
