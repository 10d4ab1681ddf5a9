/*
 * MiniatureModel subtype, equal only to same-class instances with the same id.
 */
package app.model

class MiniatureModelTheta(id: Int) : MiniatureModel(id)
