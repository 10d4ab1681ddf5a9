/*
 * Miniature model that also carries a level. Equality and hashCode extend the base class-and-id
 * check with it, so two instances with the same id but different levels are unequal.
 */
package app.model

class OperationMiniatureModel(id: Int, val level: Int) : MiniatureModel(id) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as OperationMiniatureModel

        if (level != other.level) return false

        return true
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + level
    }
}
