/*
 * Wraps a plain integer id as a MiniatureModel, passing it unchanged to the base constructor.
 */
package com.ixlevia.clipstudio.data

import app.model.MiniatureModel

class ClipStudioId(id: Int) : MiniatureModel(id)
