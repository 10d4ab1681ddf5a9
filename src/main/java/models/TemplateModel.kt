package models

import app.model.MiniatureModel

/**
 * The miniature of one image template, named by the template id (-1 for "no template").
 */
class TemplateModel(id: Int) : MiniatureModel(id)
