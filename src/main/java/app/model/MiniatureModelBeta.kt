/*
 * MiniatureModel subtype, equal only to same-class instances with the same id.
 */
package app.model

class MiniatureModelBeta(id: Int) : MiniatureModel(id)
