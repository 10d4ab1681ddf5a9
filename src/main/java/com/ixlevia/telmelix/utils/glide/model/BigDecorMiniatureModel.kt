/*
 * Serializable miniature model for big decor items, identified by an integer id.
 */
package com.ixlevia.telmelix.utils.glide.model

import app.model.MiniatureModel
import java.io.Serializable

class BigDecorMiniatureModel(id: Int) : MiniatureModel(id), Serializable
