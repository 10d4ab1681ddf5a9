/*
 * MiniatureModel subtype, equal only to same-class instances with the same id.
 */
package app.model

class MiniatureModelPhi(id: Int) : MiniatureModel(id)
