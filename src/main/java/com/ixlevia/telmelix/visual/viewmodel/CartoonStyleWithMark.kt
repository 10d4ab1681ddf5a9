package com.ixlevia.telmelix.visual.viewmodel

import com.ixlevia.telmelix.utils.config.cartoon.CartoonToolStyle
import java.io.Serializable

/** A cartoon style of the style list; marked once a result was rendered with it. */
data class CartoonStyleWithMark(
    val style: CartoonToolStyle,
    var isMarked: Boolean = false,
) : Serializable
