/*
 * Arranges the image views of a DraggableLayout into the cells of a collage template looked up by
 * id, and scatters any views without a cell around the layout. applyTemplate drives the work. It
 * assigns views to cells in order, sizes and tilts each view through the cell's fitScale and
 * angle, and positions it with getItemX/getItemY, which follow each cell's x or y reference back
 * to an earlier cell. When the template's first flag is set, fitTemplate first checks the mapped
 * cell corners against the layout bounds and lowers the failedPlacements counter until they fit or
 * 50 passes run out. Every later cellSize and fitScale call then receives that counter. On a size
 * change the current template is reapplied with randomize off, which keeps each view's rotation
 * and leaves no cell empty by chance.
 */
package com.ixlevia.telmelix.collage.components

import android.graphics.Matrix
import androidx.core.view.children
import layout.LayoutCell
import com.ixlevia.telmelix.collage.data.CollageLayoutTemplate
import com.ixlevia.telmelix.collage.utils.CollageLayoutRegistry
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import events.SizeChangeListener
import java.util.Collections
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class CollageLayoutTemplateDelegate (private val draggableLayout: DraggableLayout): SizeChangeListener {
    /**
     * Exif rotation in degrees of the view last passed to readExifAngle; it is shared scratch
     * state, so it is re-read for each view before use.
     */
    private var exifAngle = 0f
    /**
     * True only for quarter-turn exif angles (±90, ±270); it turns on the sideways corner
     * correction in applyTemplate.
     */
    private var isSideways = false
    /**
     * Reset to 0 at the start of each applyTemplate and only decremented, once per failed fit
     * pass; passed as the last argument to every cellSize and fitScale call.
     */
    private var failedPlacements = 0
    /**
     * 0 means no template; applyTemplate does nothing for ids <= 0.
     */
    private var templateId = 0
    /**
     * Scratch matrices are reused to emulate a view's translate, scale and rotation without
     * allocating; each use starts with setTranslate or setRotate, which resets them.
     */
    private val translateMatrix = Matrix()
    private val rotateMatrix = Matrix()

    /**
     * Chooses between template.getCellsFor(photo count) and template.defaultCells in
     * applyTemplate.
     */
    private var randomizeCells = true

    init {
        draggableLayout.setSizeChangeListener(this)
    }

    override fun onSizeChanged() {
        applyTemplate(templateId, false)
    }

    fun setRandomizeCells(value: Boolean) {
        randomizeCells = value
    }

    /**
     * Returns the left edge of cell itemId. The width comes from the placed view (display width
     * less both corner insets, times scaleX), or from cellSize for an empty cell. A cell whose
     * xRef names an earlier cell is placed by placeX from that cell's width and x; otherwise
     * startX positions it alone. Requiring xRef < itemId means each recursive call goes to a lower
     * index, so the chain always ends.
     */
    private fun getItemX(items: Array<LayoutCell>, itemId: Int): Float {
        val item = items[itemId]
        val itemWidth: Float

        if (item.view != null) {
            val itemView = item.view
            itemWidth = (getDisplayWidth(itemView!!, false) - ImageDraggableView.cornerInset * 2) * itemView.scaleX
        } else {
            val size = item.cellSize(draggableLayout.width,
                    draggableLayout.width, failedPlacements)
            itemWidth = size[0]
        }

        if (item.hasXRef() && item.xRef() >= 0 && item.xRef() < itemId) {
            val otherItemView = items[item.xRef()].view
            val otherItem = items[item.xRef()]
            val otherItemWidth = if (otherItemView != null) (getDisplayWidth(otherItemView, false) - ImageDraggableView.cornerInset * 2) * otherItemView.scaleX else {
                val size = otherItem.cellSize(draggableLayout.width, draggableLayout.width, failedPlacements)
                size[0]
            }
            // The referenced cell's own x is resolved recursively only if it has a reference too;
            // otherwise its startX is used directly.
            val otherItemX = if (otherItem.hasXRef()) getItemX(items, item.xRef()) else otherItem.startX(draggableLayout.width, otherItemWidth)

            return item.placeX(draggableLayout.width, itemWidth, otherItemWidth, otherItemX)
        }

        return item.startX(draggableLayout.width, itemWidth)
    }

    /**
     * Vertical twin of getItemX: it uses height, yRef, placeY, startY and the layout height for
     * positioning, while cellSize still gets the layout width for both size arguments.
     */
    private fun getItemY(items: Array<LayoutCell>, itemId: Int): Float {
        val item = items[itemId]
        val itemHeight: Float

        if (item.view != null) {
            val itemView = item.view
            itemHeight = (getDisplayHeight(itemView!!, false) - ImageDraggableView.cornerInset * 2) * itemView.scaleY
        } else {
            val size = item.cellSize(draggableLayout.width, draggableLayout.width, failedPlacements)
            itemHeight = size[1]
        }

        if (item.hasYRef() && item.yRef() >= 0 && item.yRef() < itemId) {
            val otherItemView = items[item.yRef()].view
            val otherItem = items[item.yRef()]
            val otherItemHeight = if (otherItemView != null) (getDisplayHeight(otherItemView, false) - ImageDraggableView.cornerInset * 2) * otherItemView.scaleY else {
                val size = otherItem.cellSize(draggableLayout.width,
                        draggableLayout.width, failedPlacements)
                size[1]
            }

            val otherItemY = if (otherItem.hasYRef()) getItemY(items, item.yRef()) else otherItem.startY(draggableLayout.height, otherItemHeight)

            return item.placeY(draggableLayout.height, itemHeight, otherItemHeight, otherItemY)
        }

        return item.startY(draggableLayout.height, itemHeight)
    }

    /**
     * Only quarter turns count as sideways; 0 and 180 leave isSideways false.
     */
    private fun readExifAngle(view: ImageDraggableView) {
        exifAngle = view.exifAngle.toFloat()
        isSideways = exifAngle == 90f || exifAngle == -90f || exifAngle == 270f || exifAngle == -270f
    }

    /**
     * Codes 0, 1 and 2 on each axis mean start, centre and end; at start and end a fifth of the
     * view hangs past the layout edge. Example: layout 1000 wide, view 400 wide: code 0 gives x
     * −80, code 1 gives 300, code 2 gives 680. Any other code leaves that axis unchanged.
     */
    private fun placeView(view: ImageDraggableView, horizontal: Int, vertical: Int) {
        when (horizontal) {
            0 -> view.setNewX(-view.width * 0.2f)
            1 -> view.setNewX(draggableLayout.width * 0.5f - view.width * 0.5f)
            2 -> view.setNewX(draggableLayout.width - view.width * 0.8f)
        }

        when (vertical) {
            0 -> view.setNewY(-view.height * 0.2f)
            1 -> view.setNewY(draggableLayout.height * 0.5f - view.height * 0.5f)
            2 -> view.setNewY(draggableLayout.height - view.height * 0.8f)
        }
    }

    /**
     * With real false, any non-zero exifAngle (180 included) swaps width and height, giving the
     * size as shown after the exif turn; with real true the unrotated size is returned.
     */
    private fun getDisplayWidth(iv: ImageDraggableView, real: Boolean) = if (real || iv.exifAngle == 0) iv.width.toFloat() else iv.height.toFloat()

    private fun getDisplayHeight(iv: ImageDraggableView, real: Boolean) = if (real || iv.exifAngle == 0) iv.height.toFloat() else iv.width.toFloat()

    /**
     * Used only for cells without a view. For a tilted cell it stores an anchor point by type: 1
     * top-left, 2 top-right, 3 bottom-left, 4 bottom-right, 5 the stored point of the cell at
     * refIndex, and any other type the centre. Untilted cells are left as they are.
     */
    private fun alignItem(items: Array<LayoutCell>, i: Int) {
        val arr = items[i].cellSize(draggableLayout.width, draggableLayout.width, failedPlacements)
        val width = arr[0]
        val height = arr[1]
        var nx = getItemX(items, i)
        var ny = getItemY(items, i)

        if (items[i].angle() != 0f) {
            when (items[i].type()) {
                1 -> {}

                2 -> nx += width

                3 -> ny += height

                4 -> {
                    nx += width
                    ny += height
                }

                5 -> {
                    // Reads the referenced cell's x and y as currently stored; cells later in the
                    // loop have not been updated yet in this pass.
                    nx = items[items[i].refIndex()].x()
                    ny = items[items[i].refIndex()].y()
                }

                else -> {
                    nx += width / 2
                    ny += height / 2
                }
            }

            items[i].setX(nx)
            items[i].setY(ny)
        }
    }

    /**
     * Returns the adjusted failedPlacements, unchanged for a null template or templateId <= 0.
     * Each pass walks the cells in order, skips locked ones and stops at the first cell whose
     * centre or rotated corners leave the allowed box. That failure lowers the counter by one and
     * starts a new pass. With at most 50 passes, the result lies between 0 and −50.
     */
    private fun fitTemplate(template: CollageLayoutTemplate?, draggableLayoutImageViews: List<ImageDraggableView>, items: Array<LayoutCell>): Int {
        if (template == null || templateId <= 0) {
            return failedPlacements
        }

        var fitAttempts = 0
        // applyTemplate only calls this with at least one image view, so index 0 exists.
        val isLockUsed = draggableLayoutImageViews[0].isLocked
        val collageViews = draggableLayoutImageViews.size
        val clientWidth = draggableLayout.width.toFloat()
        val clientHeight = draggableLayout.height.toFloat()
        // repeat while some cell lies outside the layout bounds (none to fit: no photo, or only the locked background)
        var retry = !(collageViews == 0 || collageViews == 1 && isLockUsed)

        // The cellMargin inset bounds the allowed box for ordinary cells; fullSize cells may reach
        // the layout edges.
        val margin = LayoutCell.cellMargin(clientWidth, clientHeight)
        while (retry) {
            fitAttempts++
            retry = false
            for (i in items.indices) {
                if (items[i].view != null) {
                    readExifAngle(items[i].view!!)
                }

                if (items[i].locked()) {
                    continue
                }

                val fitXFrom: Float
                val fitXTo: Float
                val fitYFrom: Float
                val fitYTo: Float
                if (!items[i].fullSize()) {
                    fitXFrom = margin
                    fitXTo = clientWidth - margin
                    fitYFrom = margin
                    fitYTo = clientHeight - margin
                } else {
                    fitXFrom = 0f
                    fitXTo = clientWidth
                    fitYFrom = 0f
                    fitYTo = clientHeight
                }

                var width: Float
                var height: Float
                var scale = 1f
                val angle = items[i].angle()

                if (items[i].view != null) {
                    width = getDisplayWidth(items[i].view!!, false) - ImageDraggableView.cornerInset * 2
                    height = getDisplayHeight(items[i].view!!, false) - ImageDraggableView.cornerInset * 2
                    // The scale is set on the view at once, so getItemX/getItemY below, which
                    // multiply by scaleX/scaleY, see this pass's scale.
                    scale = items[i].fitScale((getDisplayWidth(items[i].view!!, false) - ImageDraggableView.cornerInset * 2),
                            (getDisplayHeight(items[i].view!!, false) - ImageDraggableView.cornerInset * 2),
                            draggableLayout.width, draggableLayout.height, failedPlacements)

                    items[i].view!!.setScaleFactor(scale)
                } else {
                    val cellSize = items[i].cellSize(draggableLayout.width, draggableLayout.width, failedPlacements)
                    width = cellSize[0]
                    height = cellSize[1]
                }

                val otherItemX = getItemX(items, i)
                val otherItemY = getItemY(items, i)

                // emulate transformations
                translateMatrix.setTranslate(otherItemX, otherItemY)

                // Empty cells are mapped at their cellSize without scaling.
                if (items[i].view != null) {
                    translateMatrix.preScale(scale, scale)
                }

                // map points
                val pnts = floatArrayOf(0f, 0f, width, 0f, width, height, 0f, height)
                // Corners are x,y pairs clockwise from top-left. Example: width 100, height 50,
                // position (10, 20) and scale 2 map to (10,20), (210,20), (210,120), (10,120).
                translateMatrix.mapPoints(pnts)

                // The centre is the midpoint of the top-left and bottom-right corners; for the
                // example above it is (110, 70).
                val icx = Math.abs(pnts[0] + pnts[4]) / 2
                val icy = Math.abs(pnts[1] + pnts[5]) / 2

                var fits = !(icx < fitXFrom || icx > fitXTo || icy < fitYFrom || icy > fitYTo)

                // map points
                if (fits) {
                    // The corners are turned about the centre by the cell angle, and all four must
                    // then fall inside the box. A centre already outside skips this check.
                    if (angle != 0f) {
                        rotateMatrix.setRotate(angle, icx, icy)
                        rotateMatrix.mapPoints(pnts)
                    }

                    var jx: Float
                    var jy: Float
                    for (j in 0..3) {
                        jx = pnts[j shl 1]
                        jy = pnts[(j shl 1) or 1]
                        if (jx < fitXFrom || jx > fitXTo || jy < fitYFrom || jy > fitYTo) {
                            fits = false
                            break
                        }
                    }
                }

                // Decrementing first changes what cellSize and fitScale receive on the next pass;
                // the break restarts from the first cell.
                if (!fits) {
                    failedPlacements--
                    retry = true
                    break
                }
            }
            // Caps the retries so a cell that never fits cannot loop forever; the last decremented
            // value is still returned.
            if (fitAttempts == 50) {
                break
            }
        }

        return failedPlacements
    }

    /**
     * Steps run in a fixed order: assign views to cells, scatter leftover views, optionally fit,
     * then position each cell's view. Fitting comes before positioning because positioning reads
     * failedPlacements.
     */
    fun applyTemplate(id: Int, randomize: Boolean = true) {
        val template = CollageLayoutRegistry.getInstance().getTemplate(id)
        if (template == null || id <= 0) {
            return
        }

        val draggableLayoutImageViews = draggableLayout.children.filterIsInstance<ImageDraggableView>().toList()
        if (draggableLayoutImageViews.isEmpty()) {
            return
        }

        // One offset index per call, so every tilted cell and every scattered view gets the same
        // extra tilt: ±2, ±3 or ±4 degrees.
        val angleOffset = random.nextInt(angleOffsets.size)
        val isFitFlagSet = template.isFlagOneSet

        // Each layout starts from zero, so fit retries from earlier calls do not accumulate.
        failedPlacements = 0

        var pos = 0

        // A locked first view stays out of the cells. From here on, pos is the index of the next
        // view to assign.
        if (draggableLayoutImageViews[0].isLocked) {
            pos = 1
        }
        val collageViews = draggableLayoutImageViews.size - pos // кол-во фото в коллаже
        var items = if (randomizeCells) template.getCellsFor(collageViews) else template.defaultCells//Шаблоны коллажей для каждого элемента, контейнеры

        // Number of cells that may stay empty; it is decremented for each filled cell, even below
        // zero.
        var remainingPhotosCount = if (items.size > collageViews) items.size - collageViews else 0 // на сколько ячеек шаблона больше, чем фото

        for (j in items.indices) { // Проход по всем элементам коллажа
            // randomly leave surplus template items empty
            if (randomize && remainingPhotosCount > 0 && j < items.size - collageViews && random.nextInt(angleOffsets.size) % 2 == 0 || pos > collageViews) {
                // && binds tighter than ||, so pos > collageViews alone empties the cell. The
                // random part applies only to the first items.size − collageViews cells, each with
                // even odds, since three of the six values of nextInt(6) are even. Example: 5
                // cells and 3 unlocked photos, so only cells 0 and 1 may be skipped.
                items[j].view = null
            } else {
                remainingPhotosCount--
                items.getOrNull(j)?.view = draggableLayoutImageViews.getOrNull(pos) // в j-ый контейнер помещаем ImageView
                pos++
            }
        }

        // prepare rand pos
        if (pos <= collageViews) {
            // Reshuffles the slot order so leftover views land in new spots on each apply; this
            // runs even when no view is left over.
            positionCycler.shuffleGroups()

            for (i in pos until draggableLayoutImageViews.size) {
                // place remaining images around the layout and resize them
                var size = 0.5f
                // Views at pos and beyond got no cell. Each is set to half scale and parked at the
                // next cycler slot, and tilted only when randomizing.
                val view = draggableLayoutImageViews[i]
                if (randomize) {
                    readExifAngle(view)
                    view.setRotateAngle(exifAngle + angleOffsets[angleOffset])
                }

                val position = positionCycler.nextOffset()
                view.setScaleFactor(size)
                placeView(view, position[0], position[1])
            }
        }

        if (isFitFlagSet) {
            // Runs before the positioning loop, whose cellSize and fitScale calls use the returned
            // counter.
            failedPlacements = fitTemplate(template, draggableLayoutImageViews, items)
        }

        for (j in items.indices) {
            // Empty cells only get an anchor point from alignItem.
            val view = items[j].view
            if (view == null) {
                alignItem(items, j)
                continue
            }

            readExifAngle(view)
            var scale = 1.0f
            var dx = 0.0f
            var dy = 0.0f

            if (j < items.size) {
                var rotateAngle = items[j].angle()
                // Rotation is set only when randomizing; on a size change the view keeps the
                // rotation it already has.
                if (randomize) {
                    // try to rotate nearest cells
                    if (template.isFlagTwoSet && rotateAngle != 0f) {
                        rotateAngle += angleOffsets[angleOffset].toFloat()
                    }

                    view.setRotateAngle(exifAngle + rotateAngle)
                }

                // The scale uses the display size, which follows the exif turn. It is set before
                // getItemX/getItemY read scaleX/scaleY.
                scale = items[j].fitScale((getDisplayWidth(view, false) - ImageDraggableView.cornerInset * 2),
                        (getDisplayHeight(view, false) - ImageDraggableView.cornerInset * 2),
                        draggableLayout.width, draggableLayout.height, failedPlacements)
                view.setScaleFactor(scale)

                var otherItemX = getItemX(items, j)
                var otherItemY = getItemY(items, j)

                // For a tilted cell, an anchor on the unrotated cell box is picked by type and
                // stored in the cell. Then the shift is computed that keeps that anchor in place
                // once the view turns about the box centre.
                if (rotateAngle != 0f) {
                    val cx = (getDisplayWidth(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleX / 2 + otherItemX
                    val cy = otherItemY + (getDisplayHeight(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleY / 2
                    var nx = cx
                    var ny = cy

                    when (items[j].type()) {
                        1 -> {
                            nx = otherItemX
                            ny = otherItemY
                        }

                        2 -> {
                            nx = otherItemX + (getDisplayWidth(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleX
                            ny = otherItemY
                        }

                        3 -> {
                            ny = otherItemY + (getDisplayHeight(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleY
                            nx = otherItemX
                        }

                        4 -> {
                            nx = otherItemX + (getDisplayWidth(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleX
                            ny = otherItemY + (getDisplayHeight(view, false) - ImageDraggableView.cornerInset * 2) * view.scaleY
                        }

                        5 -> {
                            nx = items[items[j].refIndex()].x()
                            ny = items[items[j].refIndex()].y()
                        }
                    }

                    items[j].setX(nx)
                    items[j].setY(ny)

                    // rotate the anchor point around the cell center
                    val dvx = nx - cx
                    // Worked case: angle 90, centre (50, 50), anchor (0, 0). The vector (−50, −50)
                    // rotates to (50, −50), which is the point (100, 0), so dx = −100 and dy = 0.
                    // A centre anchor gives no shift.
                    val dvy = ny - cy
                    val sin = sin(rotateAngle.toDouble() * PI / 180.0).toFloat()
                    val cos = cos(rotateAngle.toDouble() * PI / 180.0).toFloat()
                    val x = dvx * cos - dvy * sin
                    val y = dvx * sin + dvy * cos
                    dx = nx - (x + cx)
                    dy = ny - (y + cy)
                }

                // fix exif rotation
                if (isSideways) {
                    // emulate transformations
                    translateMatrix.setTranslate(otherItemX, otherItemY)
                    // For quarter-turn exif angles, the scaled cell box is turned 90 degrees about
                    // its centre. Its former bottom-left corner, now the top-left of the turned
                    // box, becomes the cell position. Example: a 100 by 50 box at the origin has
                    // centre (50, 25), and (0, 50) maps to (25, −25).
                    translateMatrix.preScale(scale, scale)

                    // map points
                    var width = getDisplayWidth(view, false) - ImageDraggableView.cornerInset * 2
                    var height = getDisplayHeight(view, false) - ImageDraggableView.cornerInset * 2
                    val pnts = floatArrayOf(0f, 0f, width, 0f, width, height, 0f, height)
                    translateMatrix.mapPoints(pnts)
                    val icx = Math.abs(pnts[0] + pnts[4]) / 2
                    val icy = Math.abs(pnts[1] + pnts[5]) / 2
                    rotateMatrix.setRotate(90f, icx, icy)
                    rotateMatrix.mapPoints(pnts)

                    otherItemX = pnts[6]
                    otherItemY = pnts[7]
                }

                // fix to scale is 1 during image fit
                val newX: Float
                val newY: Float
                // Both branches reduce to cellX + (w·s − w)/2 − inset·s, with real width w and
                // scale s. For a view scaled about its centre, this puts the visible left edge one
                // scaled corner inset left of the cell. Example: w 200, s 0.5 and inset 10 give
                // cellX − 55.
                if (view.scaleX >= 1) {
                    newX = otherItemX + ((getDisplayWidth(view, true) * view.scaleX - getDisplayWidth(view, true)) / 2 - ImageDraggableView.cornerInset * view.scaleX)
                    newY = otherItemY + ((getDisplayHeight(view, true) * view.scaleY - getDisplayHeight(view, true)) /
                            2 - ImageDraggableView.cornerInset * view.scaleY)
                } else {
                    newX = otherItemX - ((getDisplayWidth(view, true) - getDisplayWidth(view, true) * view.scaleX) / 2 + ImageDraggableView.cornerInset * view.scaleX)
                    newY = otherItemY - ((getDisplayHeight(view, true) - getDisplayHeight(view, true) * view.scaleY) /
                            2 + ImageDraggableView.cornerInset * view.scaleY)
                }

                // The rotation shift is added last, after any sideways correction.
                view.setNewX(newX + dx)
                view.setNewY(newY + dy)
            } else {
                view.setScaleFactor(0.5f)
                view.rotation = Random().nextFloat() * 120 - 30
            }
        }
    }

    fun getTemplateId(): Int {
        return templateId
    }

    /**
     * Only zero counts as no template here, while applyTemplate also ignores negative ids.
     */
    fun isNoTemplate(): Boolean {
        return templateId == 0
    }

    /**
     * Reapplies with randomization on, which draws a new tilt, new empty cells and a new scatter,
     * then asks the layout to redraw.
     */
    fun refresh() {
        if (!isNoTemplate()) {
            applyTemplate(templateId)
            draggableLayout.invalidate()
        }
    }

    /**
     * Only stores the id; nothing is laid out until applyTemplate, refresh or a size change.
     */
    fun setTemplateId(id: Int) {
        templateId = id
    }

    /**
     * Stores the id, lays out, redraws, and saves the id to app preferences under
     * COLLAGE_LAYOUT_TEMPLATE_ID.
     */
    fun selectTemplate(id: Int) {
        templateId = id
        applyTemplate(id)
        draggableLayout.invalidate()
        AppCore.getPreferences().putInt("COLLAGE_LAYOUT_TEMPLATE_ID", id)
    }

    companion object {
        /**
         * Extra tilt in degrees added on top of cell angles. Being in the companion, the random
         * source and the cycler are shared by every delegate.
         */
        private val angleOffsets = intArrayOf(2, -2, 3, -3, 4, -4)
        private val random = Random()
        private val positionCycler = PositionCycler()
    }


    /**
     * Hands out placeView codes for scattered views in a repeating pattern: two corner slots, two
     * edge-middle slots, then the centre. Each group is walked in shuffled order with a wrapping
     * cursor. Example: if the shuffle gives corners [2, 0, 3, 1] and edges [5, 7, 4, 6], the slots
     * come out as 2, 0, 5, 7, 8, 3, 1, 4, 6, 8.
     */
    private class PositionCycler {
        private val firstGroup = ArrayList<Int>()
        private val secondGroup = ArrayList<Int>()
        private val thirdGroup = ArrayList<Int>()
        private val off = IntArray(2)
        private var cursorFirstGroup = 0
        private var cursorSecondGroup = 0
        private var cursorthirdGroup= 0
        /**
         * Position in the five-call cycle: 0–1 corners, 2–3 edges, 4 centre.
         */
        private var step = 0

        init {
            // Slots 0–3 are corners, 4–7 edge middles and 8 the centre, as nextOffset maps them.
            for (i in 0..8) {
                if (i < 4) {
                    firstGroup.add(i)
                } else if (i < 8) {
                    secondGroup.add(i)
                } else {
                    thirdGroup.add(i)
                }
            }
        }

        private fun nextSlot(): Int {
            if (step < 2) {
                // The cursor wraps when it reaches the group size.
                if (cursorFirstGroup == firstGroup.size) {
                    cursorFirstGroup = 0
                }
                val ret = firstGroup[cursorFirstGroup++]
                step++
                return ret
            }

            if (step < 4) {
                if (cursorSecondGroup == secondGroup.size) {
                    cursorSecondGroup = 0
                }
                val ret = secondGroup[cursorSecondGroup++]
                step++
                return ret
            }

            // The centre group holds one slot, so its cursor wraps at 1.
            if (cursorthirdGroup == 1) {
                cursorthirdGroup = 0
            }

            val ret = thirdGroup[cursorthirdGroup++]
            step = 0
            return ret
        }

        /**
         * Returns (horizontal, vertical) codes for placeView. The same array is overwritten on
         * every call, so callers read it before the next call.
         */
        fun nextOffset(): IntArray {
            when (nextSlot()) {
                0 -> {
                    off[0] = 0
                    off[1] = 0
                }

                1 -> {
                    off[0] = 2
                    off[1] = 0
                }

                2 -> {
                    off[0] = 2
                    off[1] = 2
                }

                3 -> {
                    off[0] = 0
                    off[1] = 2
                }

                4 -> {
                    off[0] = 1
                    off[1] = 0
                }

                5 -> {
                    off[0] = 2
                    off[1] = 1
                }

                6 -> {
                    off[0] = 1
                    off[1] = 2
                }

                7 -> {
                    off[0] = 0
                    off[1] = 1
                }

                8 -> {
                    off[0] = 1
                    off[1] = 1
                }
            }
            return off
        }

        /**
         * Resets all cursors and the step, so each apply starts its cycle with a corner.
         */
        fun shuffleGroups() {
            Collections.shuffle(firstGroup)
            Collections.shuffle(secondGroup)
            Collections.shuffle(thirdGroup)
            cursorFirstGroup = 0
            cursorSecondGroup = 0
            cursorthirdGroup = 0
            step = 0
        }
    }
}
