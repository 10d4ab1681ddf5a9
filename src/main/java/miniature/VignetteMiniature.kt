package miniature

import app.model.MiniatureModel

/** The thumbnail model of a vignette, drawn by VignetteBitmapProvider. */
class VignetteMiniature(id: Int) : MiniatureModel(id)
