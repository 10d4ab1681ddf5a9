/*
 * MiniatureModel subtype, equal only to same-class instances with the same id.
 */
package app.model

class MiniatureModelGamma(id: Int) : MiniatureModel(id)
