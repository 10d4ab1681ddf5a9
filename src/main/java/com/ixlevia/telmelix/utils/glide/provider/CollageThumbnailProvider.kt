/*
 * Renders a square thumbnail of a collage layout. provide sets the side length and allocates the
 * bitmap, then calls drawTemplate. drawTemplate paints the background and, for each cell of the
 * template, a white outer frame, a gray inner frame and a light-gray diagonal hatch. computeX and
 * computeY place cells by following anchor chains to earlier cells, and computeRotationOffset
 * moves rotated cells so their chosen pivot stays in place. When the template's flag is set,
 * shrinkToFit first lowers the corners difference until every visible cell lies inside its allowed
 * box.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

import com.ixlevia.telmelix.collage.data.CollageLayoutTemplate
import com.ixlevia.telmelix.collage.utils.CollageLayoutRegistry
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.HackBitmapFactory
import layout.LayoutCell
import model.CollageTemplateModel

import kotlin.math.cos
import kotlin.math.sin

/**
 * All geometry helpers read the mutable size field, which only provide assigns, so provide must run
 * before any of them.
 */
class CollageThumbnailProvider : BitmapProvider<CollageTemplateModel> {
    /**
     * Starts at 0, which as an ARGB int is fully transparent, and is the color drawTemplate paints
     * under the cells, including for id 0.
     */
    private var backgroundColor = 0
    /**
     * Side length in pixels of the square thumbnail, passed as both width and height to every
     * corners, position and anchor call.
     */
    private var size = 0

    /**
     * Returns a corners difference that starts at initialDiff and drops by one whenever some
     * visible cell's center or rotated corners fall outside its box. A null template or an id of
     * zero or below returns initialDiff unchanged. Each failure restarts the check of all cells
     * with the new value. Example: with initialDiff 0 and a cell that only fits after three
     * decrements, the result is -3.
     */
    private fun shrinkToFit(t: CollageLayoutTemplate?, id: Int, initialDiff: Int): Int {
        var ctoDiff = initialDiff
        if (t == null || id <= 0) return ctoDiff

        val template = t.defaultCells
        // Inset of the acceptable area for cells that are not full-bleed
        val inset = LayoutCell.cellMargin(size.toFloat(), size.toFloat())

        // Both matrices are reused for every cell; setTranslate and setRotate replace the previous
        // transform instead of composing with it.
        val matRotateCorners = Matrix()
        val matInnerFrameRotate = Matrix()

        // For every visible cell of the template check whether it fits
        // into the acceptable area. If one of the cells does not fit,
        // decrement the corners difference and check all cells again.
        // Stop after 50 passes.
        var again = true
        var tries = 0
        while (again) {
            tries++
            again = false

            for (i in template.indices) {
                if (template[i].locked()) continue

                val minX: Float
                val maxX: Float
                val minY: Float
                val maxY: Float
                // Ordinary cells must stay inside the inset margin, while full-bleed cells may
                // reach the thumbnail edges; for example, size 100 and inset 8 give the box 8..92
                // for normal cells and 0..100 for full-bleed ones.
                if (!template[i].fullSize()) {
                    minX = inset
                    maxX = size - inset
                    minY = inset
                    maxY = size - inset
                } else {
                    minX = 0f
                    maxX = size.toFloat()
                    minY = 0f
                    maxY = size.toFloat()
                }
                var fits = true

                // Size of the cell with the current corners difference
                val cc = template[i].cellSize(size, size, ctoDiff)
                val cx = cc[0]
                val cy = cc[1]
                // This check uses the plain position from computeX and computeY, without the
                // computeRotationOffset shift that drawTemplate adds for rotated cells.
                matRotateCorners.setTranslate(computeX(template, i, ctoDiff), computeY(template, i, ctoDiff))

                // Corner points of the cell, without rotation
                val pointsTopLeft = rectPoints(0f, 0f, cx, cy)
                matRotateCorners.mapPoints(pointsTopLeft)

                // Compute the coordinates of the center of the cell
                val translateX = Math.abs((pointsTopLeft[0] + pointsTopLeft[4]) / 2f)
                val translateY = Math.abs((pointsTopLeft[1] + pointsTopLeft[5]) / 2f)

                // A cell whose center lies outside the box fails at once, without any corner
                // check.
                if (translateX < minX || translateX > maxX || translateY < minY || translateY > maxY) {
                    fits = false
                } else {
                    // Rotate points of the cell around its center
                    val rotateAngle = template[i].angle()
                    if (rotateAngle != 0f) {
                        matInnerFrameRotate.setRotate(rotateAngle, translateX, translateY)
                        matInnerFrameRotate.mapPoints(pointsTopLeft)
                    }
                    // All four corners, after rotation about the center, must lie inside the box;
                    // the first corner outside marks the cell as not fitting.
                    for (j in 0 until 4) {
                        val x = pointsTopLeft[j * 2]
                        val y = pointsTopLeft[j * 2 + 1]
                        if (x < minX || x > maxX || y < minY || y > maxY) {
                            fits = false
                            break
                        }
                    }
                }
                // Breaking out with again set restarts the scan from the first cell with the
                // smaller value, because every cell's size and anchored position depend on it.
                if (!fits) {
                    ctoDiff--
                    again = true
                    break
                }
            }
            // The return comes after the fiftieth pass even when that pass has just lowered
            // ctoDiff, so the value reached is returned whether or not everything fits.
            if (tries == 50) return ctoDiff
        }
        return ctoDiff
    }


    /**
     * Id 0 paints only the background. An id with no registered template leaves the canvas
     * untouched, and negative ids draw nothing because all drawing is inside the positive-id
     * branch. Each cell becomes two quadrilaterals, moved to the cell position and rotated about
     * their own centers, filled white and then gray, with a stroked hatch on top.
     */
    private fun drawTemplate(id: Int, canvas: Canvas) {
        if (id == 0) { // Empty layout
            canvas.drawColor(backgroundColor)
            return
        }
        val t = CollageLayoutRegistry.getInstance().getTemplate(id) ?: return

        if (id > 0) {
            canvas.drawColor(backgroundColor)

            // When set, the corners difference is reduced until all cells fit
            val isAdjustmentMode = t.isFlagOneSet

            val path1 = Path() // Outer frame
            val path2 = Path() // Inner frame
            val matMoveOuterFrame = Matrix()  // Translation of the frames
            val matRotateCorners = Matrix() // Rotation of the frames

            val paint = Paint()
            paint.color = Color.WHITE

            // Without adjustment the layout uses a corners difference of 0. The same value goes to
            // every corners and compute call, so the drawn layout matches the one shrinkToFit
            // tested.
            val cornersDiff = if (isAdjustmentMode) shrinkToFit(t, id, 0) else 0

            val template = t.defaultCells

            // Every cell is drawn here, hidden ones included; only shrinkToFit skips hidden cells.
            for (i in template.indices) {
                val thisCell = template[i]
                // Width and height of the cell
                val (x, y) = thisCell.cellSize(size, size, cornersDiff)
                val cx = x
                val cy = y

                // Rotation angle of the cell
                val rotateAngle = template[i].angle()
                // Compute translations
                var trX = computeX(template, i, cornersDiff)
                var trY = computeY(template, i, cornersDiff)

                // computeRotationOffset also stores the pivot in the cell's x and y, which type-5
                // cells later read from their parent, so cells must be processed in array order.
                if (rotateAngle != 0f) {
                    val (rx, ry) = computeRotationOffset(template, rotateAngle, trX, trY, cx, cy, i)
                    trX += rx
                    trY += ry
                }

                val pointsTopLeft = rectPoints(0f, 0f, cx, cy)
                // The inner frame starts 3 pixels in and is 5 pixels smaller, and with the extra
                // 1-pixel shift it spans 4..cx-4 relative to the cell; for example, cx 40 at trX
                // 10 gives an outer x of 10..50 and an inner x of 14..46.
                val pointsBottomRight = rectPoints(3f, 3f, cx - 5, cy - 5)

                // Move the outer frame to the cell position
                matMoveOuterFrame.setTranslate(trX, trY)
                matMoveOuterFrame.mapPoints(pointsTopLeft)

                // The inner frame is shifted by one pixel
                matMoveOuterFrame.setTranslate(trX + 1, trY + 1)
                matMoveOuterFrame.mapPoints(pointsBottomRight)

                // Current coordinates of the frame center
                var translateCenterX = Math.abs((pointsTopLeft[0] + pointsTopLeft[4]) / 2)
                var translateCenterY = Math.abs((pointsTopLeft[1] + pointsTopLeft[5]) / 2)

                // Rotate the outer frame
                if (rotateAngle != 0f) {
                    matRotateCorners.setRotate(rotateAngle, translateCenterX, translateCenterY)
                    matRotateCorners.mapPoints(pointsTopLeft)

                    // We rotate the inner frame with the same matrix, but we must first compute its new center
                    translateCenterX = Math.abs((pointsBottomRight[0] + pointsBottomRight[4]) / 2)
                    translateCenterY = Math.abs((pointsBottomRight[1] + pointsBottomRight[5]) / 2)
                    matRotateCorners.setRotate(rotateAngle, translateCenterX, translateCenterY)
                    matRotateCorners.mapPoints(pointsBottomRight)
                }
                // Both paths are reused for every cell, so reset clears the previous cell's
                // outline; returning to the first point closes a quadrilateral that follows the
                // rotated corners.
                path1.reset()
                path1.moveTo(pointsTopLeft[0], pointsTopLeft[1])
                path1.lineTo(pointsTopLeft[2], pointsTopLeft[3])
                path1.lineTo(pointsTopLeft[4], pointsTopLeft[5])
                path1.lineTo(pointsTopLeft[6], pointsTopLeft[7])
                path1.lineTo(pointsTopLeft[0], pointsTopLeft[1])


                path2.reset()
                path2.moveTo(pointsBottomRight[0], pointsBottomRight[1])
                path2.lineTo(pointsBottomRight[2], pointsBottomRight[3])
                path2.lineTo(pointsBottomRight[4], pointsBottomRight[5])
                path2.lineTo(pointsBottomRight[6], pointsBottomRight[7])
                path2.lineTo(pointsBottomRight[0], pointsBottomRight[1])

                // Fill
                paint.style = Paint.Style.FILL
                paint.isAntiAlias = true
                paint.color = Color.WHITE
                // A white outer fill under the gray inner fill leaves a white border around each
                // cell; later cells paint over earlier ones where they overlap.
                canvas.drawPath(path1, paint)

                paint.color = Color.GRAY
                canvas.drawPath(path2, paint)

                // The hatch area is 5 pixels in and 7 pixels smaller, shifted by 1 like the inner
                // frame, so it spans 6..cx-6 inside the gray area. Its points are not rotated; for
                // rotated cells the canvas is rotated about the inner frame's center instead.
                val pointsGrid = rectPoints(5f, 5f, cx - 7, cy - 7)
                matMoveOuterFrame.setTranslate(trX + 1, trY + 1)
                matMoveOuterFrame.mapPoints(pointsGrid)

                // Draw the grid when we have rotation
                if (rotateAngle != 0f) {
                    canvas.rotate(rotateAngle, translateCenterX, translateCenterY)
                }

                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 2f
                paint.color = Color.LTGRAY
                drawGrid(canvas, paint, pointsGrid)
                // Undoing the rotation returns the canvas to unrotated space; without it, every
                // later cell would be drawn at the wrong angle.
                if (rotateAngle != 0f) {
                    // Rotating in the opposite direction
                    canvas.rotate(-rotateAngle, translateCenterX, translateCenterY)
                }
            }
        }

    }

    /**
     * Returns the shift to add to a rotated cell's position so that rotating about the cell center
     * gives the same result as rotating about the pivot chosen by the cell type. It rotates the
     * pivot's offset from the center and returns the pivot minus the rotated pivot.
     */
    private fun computeRotationOffset(
        items: Array<LayoutCell>,
        rotateAngle: Float,
        startX: Float,
        startY: Float,
        itemW: Float,
        itemH: Float,
        index: Int,
    ): Pair<Float, Float> {
        var trXVisual = startX
        var trYVisual = startY

        // Center of the item
        val fx = itemW / 2 + trXVisual
        val fy = itemH / 2 + trYVisual

        // Pivot point of the item depends on its type
        when (items[index].type()) {
            1 -> {
                // top left
            }

            2 -> {
                // top right
                trXVisual += itemW
            }

            3 -> {
                // bottom left
                trYVisual += itemH
            }

            4 -> {
                // bottom right
                trXVisual += itemW
                trYVisual += itemH
            }

            // The parent's x and y are whatever this method stored when it handled the parent, so
            // the parent must be processed first.
            5 -> {
                // pivot of the parent item
                trXVisual = items[items[index].refIndex()].x()
                trYVisual = items[items[index].refIndex()].y()
            }

            else -> {
                // center
                trXVisual = fx
                trYVisual = fy
            }
        }
        // save current pivot of the item
        items[index].setX(trXVisual)
        items[index].setY(trYVisual)

        // Degrees are converted to radians for sin and cos; positive angles turn the same way as
        // Matrix.setRotate and Canvas.rotate, which is clockwise on screen.
        val angleRadians = (rotateAngle * Math.PI / 180).toDouble()

        // Rotate the pivot around the center of the item
        val dx = trXVisual - fx
        val dy = trYVisual - fy
        val sinA = sin(angleRadians).toFloat()
        val cosA = cos(angleRadians).toFloat()
        val newX = dx * cosA - dy * sinA
        val newY = dx * sinA + dy * cosA

        // Offset that keeps the pivot at its place after the rotation
        val rX = trXVisual - (fx + newX)
        val rY = trYVisual - (fy + newY)
        return Pair(rX, rY)
    }

    /**
     * Hatches the rectangle with parallel lines. The width is |points[4]| - |points[6]|, that is
     * the right x minus the left x.
     */
    private fun drawGrid(canvas: Canvas, paint: Paint, points: FloatArray) {
        val fulllength = Math.abs(points[4]) - Math.abs(points[6])
        if (fulllength <= 0f) return

        // Pick the smallest line count, starting from 3, that gives a spacing of at most 10
        var gridLines = 3
        var lineLength: Float
        // Example: a width of 40 gives 40/3 = 13.3, which is above 10, then 40/4 = 10, which stops
        // the loop, so lines are 10 pixels apart.
        do {
            lineLength = fulllength / gridLines
            gridLines++
        } while (lineLength > 10)


        // Diagonal lines from the left edge to the top edge
        val left = points[0]
        val top = points[1]
        val maxX = points[2]
        val maxY = points[7]
        var x = left
        var y = top
        // Each segment joins (left, y) to (x, top) with equal offsets from the corner, so all
        // lines in this pass are parallel; the pass ends once y reaches the bottom edge.
        while (y < maxY) {
            canvas.drawLine(left, y, x, top, paint)
            y += lineLength
            x += lineLength
        }

        // Diagonal lines from the bottom edge to the right edge
        x = left
        y = top
        // In this pass both endpoints slide toward the bottom-right corner, one along the bottom
        // edge and one down the right edge, until x reaches the right edge.
        while (x < maxX) {
            canvas.drawLine(x, maxY, maxX, y, paint)
            x += lineLength
            y += lineLength
        }
    }

    // Fill points array as a rectangle x1, y1, x2, y1, x2, y2, x1, y2
    private fun rectPoints(x1: Float, y1: Float, x2: Float, y2: Float): FloatArray {
        // The order runs clockwise from the top-left, so indices 0,1 and 4,5 are opposite corners,
        // which the center calculations rely on.
        return floatArrayOf(x1, y1, x2, y1, x2, y2, x1, y2)
    }


    /**
     * Recursively computing the offset of the element of the layout
     * @param items array of all cells in the template
     * @param index current cell index
     * @return regular x offset of the cell
     */
    private fun computeX(items: Array<LayoutCell>, index: Int, ctoDiff: Int): Float {
        val thisCellW = items[index].cellSize(size, size, ctoDiff)[0]

        // Only an anchor that comes earlier in the array is taken into account
        if (items[index].hasXRef() && items[index].xRef() >= 0 && items[index].xRef() < index) {
            val anchorX = items[items[index].xRef()]
            val anchorW = anchorX.cellSize(size, size, ctoDiff)[0]

            // The anchor may itself be anchored to another cell
            val anchorTotalOffsetX = if (anchorX.hasXRef()) {
                // Recursion follows the chain back to the first cell without a usable anchor,
                // whose positionX becomes the base offset.
                computeX(items, items[index].xRef(), ctoDiff)
            } else {
                anchorX.startX(size, anchorW)
            }
            return items[index].placeX(size, thisCellW, anchorW, anchorTotalOffsetX)
        }
        return items[index].startX(size, thisCellW)
    }


    /**
     * Works like computeX on the vertical axis, using the height at index 1 of corners and the y
     * anchor fields.
     */
    private fun computeY(items: Array<LayoutCell>, index: Int, ctoDiff: Int): Float {
        val thisCellH = items[index].cellSize(size, size, ctoDiff)[1]

        if (items[index].hasYRef() && items[index].yRef() >= 0 && items[index].yRef() < index) {
            val anchor = items[items[index].yRef()]
            val anchorH = anchor.cellSize(size, size, ctoDiff)[1]

            // The anchor may itself be anchored to another cell
            val anchorTotalOffsetY = if (anchor.hasYRef()) computeY(items, items[index].yRef(), ctoDiff) else anchor.startY(size, anchorH)
            return items[index].placeY(size, thisCellH, anchorH, anchorTotalOffsetY)
        }
        return items[index].startY(size, thisCellH)
    }

    /**
     * Sets size before drawing because every geometry helper reads it; the bitmap is returned even
     * when drawTemplate leaves it blank, as for an id without a template.
     */
    override fun provide(model: CollageTemplateModel): Bitmap? {
        val id = model.id

        size = AppCore.getDimenSmall()
        val bitmap = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        drawTemplate(id, canvas)

        return bitmap
    }
}
