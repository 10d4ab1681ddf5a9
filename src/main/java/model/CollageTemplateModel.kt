package model

import app.model.MiniatureModel

/**
 * The miniature of a collage layout template (CollageLayoutRegistry), by the template's id; its
 * thumbnail is drawn by CollageThumbnailProvider.
 */
class CollageTemplateModel(id: Int) : MiniatureModel(id)
