/*
 * MiniatureModel subtype, equal only to same-class instances with the same id.
 */
package app.model

class MiniatureModelZeta(id: Int) : MiniatureModel(id)
