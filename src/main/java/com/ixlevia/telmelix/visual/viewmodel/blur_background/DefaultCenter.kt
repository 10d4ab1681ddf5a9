package com.ixlevia.telmelix.visual.viewmodel.blur_background

import android.graphics.PointF

/**
 * Every caller gets the same PointF at (0.5, 0.5).
 */
fun getDefaultCenter() = defaultCenter
private val defaultCenter = PointF(0.5f, 0.5f)
