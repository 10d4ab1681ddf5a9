/*
 * Builds frame textures by id, routing each id to one of six frame builders according to
 * FrameIdTable checks. The textures serve as miniatures and as overlays stretched onto an existing
 * bitmap. Builders are lazy, so each is created on first use, and one shared instance is reached
 * through getInstance.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import app.effects.FrameIdTable
import app.model.MiniatureModelKappa

import com.ixlevia.telmelix.utils.SvgFrameBuilderAlt
import com.ixlevia.telmelix.utils.PrimaryFrameBuilder
import com.ixlevia.telmelix.utils.FrameBuilder
import com.ixlevia.telmelix.utils.NarrowFrameBuilder
import com.ixlevia.telmelix.utils.PipFrameBuilder
import com.ixlevia.telmelix.utils.SvgFrameBuilder

class FrameBitmapProvider : BitmapProvider<MiniatureModelKappa> {

    private val narrowBuilder by lazy { createNarrowBuilder() }
    private val primaryBuilder by lazy { createPrimaryBuilder() }
    private val defaultBuilder by lazy { createDefaultBuilder() }
    private val patternBuilder by lazy { createPatternBuilder() }
    private val svgBuilder by lazy { createSvgBuilder() }
    private val frameBuilder by lazy { createFrameBuilder() }

    /**
     * Branches are tried in order and the first match wins, so an installed id always goes to the
     * primary builder even if another check would also match. Ids matching no check fall to the
     * plain FrameBuilder. Synchronized serialises builds on this instance.
     */
    @Synchronized
    private fun loadBitmap(id: Int) = when {
        FrameIdTable.getInstance().isFrameInstalled(id) -> primaryBuilder.createFrame(id)
        FrameIdTable.getInstance().isNarrowFrame(id) -> narrowBuilder.createFrame(id)
        FrameIdTable.isSpecialFrameId(id) || FrameIdTable.isSpecialLayout(id) -> defaultBuilder.createFrame(id)
        FrameIdTable.isPolFrameId(id) -> patternBuilder.createFrame(id)
        FrameIdTable.isRange2601(id) -> svgBuilder.createFrame(id)
        else -> frameBuilder.createFrame(id)
    }

    fun drawFrame(bmp: Bitmap, id: Int) {
        val canvas = Canvas(bmp)
        val texture = loadBitmap(id)
        // Scales the texture to cover the whole bitmap, stretching when the aspects differ: a 200
        // by 100 bitmap with a 100 by 100 texture uses factors 2 and 1.
        canvas.scale(bmp.width.toFloat() / texture.width, bmp.height.toFloat() / texture.height)
        canvas.drawBitmap(texture, 0f, 0f, Paint())
        canvas.scale(1f, 1f)
    }

    override fun provide(model: MiniatureModelKappa) = loadBitmap(model.id)

    companion object {
        private val instance = FrameBitmapProvider()

        @JvmStatic
        fun getInstance() = instance

        private fun createPrimaryBuilder() = PrimaryFrameBuilder()
        private fun createPatternBuilder() = PipFrameBuilder()
        private fun createNarrowBuilder() = NarrowFrameBuilder()
        private fun createDefaultBuilder() = SvgFrameBuilderAlt()
        private fun createSvgBuilder() = SvgFrameBuilder()
        private fun createFrameBuilder() = FrameBuilder()
    }
}
