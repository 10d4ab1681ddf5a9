/*
 * Shows rendered previews of text styles in a RecyclerView, drawing each style into a bitmap off
 * the main thread. On bind, a cached bitmap is shown at once; otherwise one render task per cookie
 * id is queued on a single-thread executor. Each task stores its result in the id-keyed cache and
 * posts a refresh to the main looper. In user-style mode, a remove button drops the cookie from
 * the list and from TextCookieCache and reports the next position to select. Detaching from the
 * RecyclerView stops the executor and clears the cache, and the next bind creates a new executor.
 */
package app.pager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.resources.R

import com.bumptech.glide.Glide
import com.ixlevia.telmelix.algorithm.TextCookieRenderer
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.CookieDiffCallback
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.utils.TextMeasurer
import com.ixlevia.telmelix.visual.components.PathTextLayout
import com.ixlevia.telmelix.visual.components.TextPathDetails
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.utils.LayoutUtils

import logging.Logger2

import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PreviewAdapter(
    context: Context,
    textCookies: List<TextCookie>,
    sampleText: String?,
    private val fontId: Int,
    private val itemWidth: Int,
    private val isFullRestore: Boolean,
    private val isUsersStyle: Boolean
) : BaseRecyclerAdapter<PreviewAdapter.PreviewViewHolder>(context) {

    /**
     * Zero means no background resource; onCreateViewHolder applies this value when it creates a
     * holder.
     */
    private var backgroundResId = 0
    private var backgroundColor = 0
    /**
     * Smallest height a rendered preview may have; shorter crops are scaled up to it.
     */
    private val thumbnailSize = context.resources.getDimensionPixelSize(R.dimen.preview_size_presets_view)

    /**
     * A null or empty argument falls back to the string resource.
     */
    private val sampleText: String = if (sampleText.isNullOrEmpty()) {
        context.resources.getString(R.string.sample_text_for_style)
    } else {
        sampleText
    }

    /**
     * A private copy, so removals here leave the caller's list unchanged.
     */
    private val textCookies = textCookies.toMutableList()
    /**
     * Keyed by cookie id. It is synchronized because the executor thread writes it and the main
     * thread reads it.
     */
    private val bitmapCache = Collections.synchronizedMap(mutableMapOf<Long, Bitmap>())

    /**
     * Nullable so it can be dropped on detach and created again by the next bind.
     */
    private var executor: ThreadPoolExecutor? = createExecutor()
    /**
     * Ids of cookies whose render task is queued or running, so rebinding does not queue a task
     * twice.
     */
    private val pending = Collections.synchronizedList(mutableListOf<Long>())

    /**
     * A message's what is treated as the position to refresh; the render task uses post instead of
     * messages.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            notifyItemChanged(msg.what)
        }
    }

    /**
     * One core thread, one maximum thread and an unbounded queue, so previews render one at a time
     * in submission order.
     */
    private fun createExecutor(): ThreadPoolExecutor =
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())

    /**
     * onBindViewHolder sets each item view's id to its position, so the id is already the adapter
     * position.
     */
    override fun toAdapterPosition(id: Int): Int = id

    /**
     * Creates a copy of the text cookie at [position].
     */
    fun getCookieCopy(position: Int): TextCookie = TextCookie(textCookies[position])

    fun isFullRestore(): Boolean = isFullRestore

    /**
     * The background is applied only when the holder is created, so a later setBackgroundResId
     * call does not reach existing holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = View.inflate(context, R.layout.item_preview, null)
        view.setBackgroundResource(backgroundResId)
        return PreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        // Id and tag both carry the position, and `toAdapterPosition` returns the id unchanged.
        holder.itemView.id = position
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        bindPreview(holder, position)

        // The remove button's tag holds the cookie id rather than the position, so onClick can
        // find the item after other removals.
        if (isUsersStyle) {
            holder.removeButton.visibility = View.VISIBLE
            holder.removeButton.setOnClickListener(this)
            holder.removeButton.setTag(R.id.preview_data, textCookies[position].id)
        }
        holder.selectionMark.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = textCookies.size

    /**
     * Uses cookie ids as item ids.
     */
    override fun getItemId(position: Int): Long = textCookies[position].id

    /**
     * Shows the cached bitmap if there is one. Otherwise it hides the image and queues a render,
     * and the task's posted refresh rebinds the item later.
     */
    private fun bindPreview(holder: PreviewViewHolder, position: Int) {
        val cookie = textCookies[position]
        val cached = bitmapCache[cookie.id]
        if (cached == null) {
            holder.previewImage.visibility = View.INVISIBLE
            // Needed after onDetachedFromRecyclerView has shut down the executor and cleared the
            // field.
            if (executor == null) executor = createExecutor()
            if (!pending.contains(cookie.id)) {
                pending.add(cookie.id)
                executor?.execute(PreviewRenderTask(cookie, position))
            }
        } else {
            holder.previewImage.visibility = View.VISIBLE
            holder.previewImage.setImageBitmap(cached)
        }
    }

    /**
     * A zero id leaves backgroundColor at its previous value. The color fills the render canvas
     * behind the text.
     */
    fun setBackgroundResId(backgroundResId: Int) {
        this.backgroundResId = backgroundResId
        if (backgroundResId != 0) {
            backgroundColor = ThemeUtils.getColor(context, backgroundResId)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.remove_button) {
            val cookieId = v.getTag(R.id.preview_data) as Long
            // The tag holds the cookie id from bind time, which may no longer be in the list after
            // earlier removals.
            val position = textCookies.indexOfFirst { it.id == cookieId }
            if (position < 0 || position >= textCookies.size) return

            // Snapshot taken before removal so DiffUtil can compare the old and new lists.
            val oldList = textCookies.toMutableList()
            val removed = textCookies.removeAt(position)

            val diffResult = DiffUtil.calculateDiff(CookieDiffCallback(oldList, textCookies))
            diffResult.dispatchUpdatesTo(this)

            TextCookieCache.getInstance().deleteCookie(removed.id)

            // Picks the same index if items remain after it, else the new last index, else -1. For
            // example, removing index 2 of 3 gives 1, and removing the only item gives -1.
            listener?.let { removalListener ->
                val posToSelect = if (itemCount > 0) {
                    if (position < itemCount) position else itemCount - 1
                } else {
                    -1
                }
                // Compared with the selection as it was before the removal.
                val wasSelected = position == selectedPosition
                removalListener.onItemRemoved(wasSelected, posToSelect)
            }
        } else {
            super.onClick(v)
        }
    }

    var listener: RemovalListener? = null

    /**
     * A context that implements RemovalListener becomes the listener automatically.
     */
    init {
        if (context is RemovalListener) {
            listener = context
        }
    }

    /**
     * shutdownNow interrupts a running task and discards queued ones. Clearing pending lets later
     * binds queue those ids again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        executor?.shutdownNow()
        executor = null
        bitmapCache.clear()
        pending.clear()
    }

    /**
     * Renders a copy of the cookie, so the size, font and text changes made here never touch the
     * cookie held in the list.
     */
    private inner class PreviewRenderTask(
        cookie: TextCookie,
        private val position: Int
    ) : Runnable {

        private val cookie = TextCookie(cookie)

        override fun run() {
            // Lets a task interrupted by shutdownNow exit before doing any work.
            if (Thread.currentThread().isInterrupted) return

            try {
                // A missing size defaults to a square of itemWidth.
                if (cookie.bmpWidth == 0) cookie.bmpWidth = itemWidth
                if (cookie.bmpHeight == 0) cookie.bmpHeight = itemWidth
                if (cookie.fontSize == 0f) {
                    cookie.fontSize = context.resources.getDimension(R.dimen.preview_style_render_font_size) /
                            cookie.bmpHeight
                }

                // The larger ratio makes both sides at least itemWidth; for example, itemWidth 300
                // and a 600x400 cookie give scale max(0.5, 0.75) = 0.75 and a 450x300 bitmap.
                val scale = maxOf(itemWidth / cookie.bmpWidth.toFloat(), itemWidth / cookie.bmpHeight.toFloat())
                val width = (cookie.bmpWidth * scale).toInt()
                val height = (cookie.bmpHeight * scale).toInt()

                cookie.angle = 0f

                var fontApplied = false
                // A fontId of -1, or an id the editor core does not know, keeps the cookie's own
                // font.
                if (fontId != -1 && AppCore.getEditorCore().getFontById(fontId) != null) {
                    cookie.fontId = fontId
                    fontApplied = true
                }

                // In full-restore mode the cookie keeps its own text and is only re-measured when the font changed
                val keepOwnText = isFullRestore() && !TextUtils.isEmpty(cookie.text)
                if (!keepOwnText || fontApplied) {
                    if (!keepOwnText) {
                        // The line count follows the newlines, so "a\nb" gives 2.
                        cookie.text = sampleText
                        cookie.linesCount = sampleText.split("\n").size
                    }

                    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        textSize = cookie.fontSize * cookie.bmpHeight
                    }
                    // The exception is caught and logged below, so no preview is cached for this
                    // cookie.
                    val font = AppCore.getEditorCore().getFontById(cookie.fontId)
                        ?: throw IllegalArgumentException("Font with id ${cookie.fontId} not found")
                    textPaint.typeface = font.typeface
                    textPaint.letterSpacing = cookie.letterSpacingMultiplier
                    textPaint.textScaleX = cookie.scaleX

                    val measuredWidth = TextMeasurer.measureMaxLineWidth(cookie.text, textPaint).toInt()
                    // The layout is limited to the narrower of the bitmap width and the widest
                    // measured line.
                    var resultWidth = PathTextLayout(
                        cookie.text, textPaint,
                        minOf(width, measuredWidth),
                        Layout.Alignment.ALIGN_CENTER,
                        cookie.lineSpacingMultiplier, 0f, false,
                        TextPathDetails(cookie.textPathCookie),
                        false
                    )

                    // When the wrap differs from the stored line count, the layout is refit, and
                    // the font size is re-derived from the fitted paint.
                    if (cookie.linesCount != resultWidth.lineCount) {
                        resultWidth = LayoutUtils.fitLineCount(resultWidth, cookie.linesCount)
                        cookie.fontSize = resultWidth.paint.textSize / cookie.bmpHeight
                    }

                    // Only multi-line text records its widest line, as a fraction of bmpWidth.
                    if (resultWidth.lineCount > 1) {
                        val maxLine = LayoutUtils.getMaxLineWidthIndex(resultWidth)
                        if (maxLine > -1) {
                            val leftShift = resultWidth.getLineWidth(maxLine)
                            cookie.maxLineWidth = leftShift / cookie.bmpWidth
                        }
                    }

                    // Size is stored as fractions of the bitmap, which the renderer and the bounds
                    // below scale back to pixels.
                    cookie.width = resultWidth.width / cookie.bmpWidth.toFloat()
                    cookie.height = resultWidth.height / cookie.bmpHeight.toFloat()
                }

                // Centers the text; for example, a width of 0.6 gives cx 0.2.
                cookie.cx = (1 - cookie.width) / 2
                cookie.cy = (1 - cookie.height) / 2

                cookie.textLeft = cookie.cx
                cookie.textTop = cookie.cy

                val bmp = Glide.get(context).bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                canvas.drawColor(backgroundColor)

                val algorithm = TextCookieRenderer(null, null, width, height, cookie)
                algorithm.drawText(canvas)

                val textBounds = RectF()
                // Prefers the renderer's background bounds. Otherwise it scales the fractional box
                // to pixels and widens it by DEFAULT_PADDING on every side.
                if (!algorithm.backgroundBounds.isEmpty) {
                    textBounds.set(algorithm.backgroundBounds)
                } else if (cookie.width != 0F && cookie.height != 0F) {
                    textBounds.set(
                        cookie.textLeft * width,
                        cookie.textTop * height,
                        cookie.textLeft * width + cookie.width * width,
                        cookie.textTop * height + cookie.height * height
                    )
                    textBounds.inset(-BaseTextComponent.DEFAULT_PADDING.toFloat(), -BaseTextComponent.DEFAULT_PADDING.toFloat())
                }
                // Clamps the crop to the bitmap so createBitmap stays within bmp.
                textBounds.left = maxOf(0f, textBounds.left)
                textBounds.top = maxOf(0f, textBounds.top)
                textBounds.right = minOf(width.toFloat(), textBounds.right)
                textBounds.bottom = minOf(height.toFloat(), textBounds.bottom)

                if ((textBounds.left + textBounds.width()) > width) textBounds.right = width.toFloat()
                if ((textBounds.top + textBounds.height()) > height) textBounds.bottom = height.toFloat()

                // A crop with zero width or height makes createBitmap throw, and the catch below
                // logs it.
                var resultBmp = Bitmap.createBitmap(
                    bmp, textBounds.left.toInt(), textBounds.top.toInt(),
                    textBounds.width().toInt(), textBounds.height().toInt()
                )

                // make sure that the bitmap's height is not smaller
                // than the smallest height that is used for previews
                if (resultBmp.height < thumbnailSize) {
                    val newHeight = thumbnailSize
                    // Keeps the aspect ratio; for example, a 200x50 crop with thumbnailSize 100
                    // becomes 400x100.
                    val newWidth = (resultBmp.width * (newHeight.toFloat() / resultBmp.height)).toInt()
                    resultBmp = Bitmap.createScaledBitmap(resultBmp, newWidth, newHeight, true)
                }

                // Stored before the refresh is posted, so the rebind finds the bitmap.
                bitmapCache[cookie.id] = resultBmp
                // The render runs on the executor thread, so the refresh is posted to the main
                // looper, where the item's current position is looked up by its id.
                val renderedId = cookie.id
                handler.post {
                    val index = textCookies.indexOfFirst { it.id == renderedId }
                    if (index >= 0) notifyItemChanged(index)
                }
            } catch (ex: Exception) {
                // Logs the bind-time position. The id is still released in finally, so a later
                // bind retries the render.
                Logger2.error(ex, "CreatePreviewViaAlgorithmTask $position")
            } finally {
                // Runs on success and failure alike, so the id is never left blocking future
                // renders.
                pending.remove(cookie.id)
            }
        }
    }

    class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val previewImage: ImageView = view.findViewById(R.id.thumbnail)
        val removeButton: View = view.findViewById(R.id.remove_button)
        val selectionMark: View = view.findViewById(R.id.selection_mark)
    }

    /**
     * Updates only the selection mark, leaving the preview image as it is.
     */
    override fun bindSelection(holder: PreviewViewHolder, position: Int) {
        holder.selectionMark.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
    }

    /**
     * The activity context is picked up as this listener in the init block; it is told whether the
     * removed item was selected and where the selection should move.
     */
    interface RemovalListener {
        /**
         * Called when an item has been removed.
         *
         * @param wasSelected `true` if the selected item was removed.
         * @param nextSelectedPosition The position of the next selected item.
         */
        fun onItemRemoved(wasSelected: Boolean, nextSelectedPosition: Int)
    }
}
