/*
 * Base for models compared by concrete class and id, so different subtypes sharing an id stay
 * unequal.
 */
package app.model

abstract class MiniatureModel(val id: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MiniatureModel

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixing in the class name keeps the hashes of subtypes with equal ids apart.
        return 31 * javaClass.simpleName.hashCode() + id
    }
}
