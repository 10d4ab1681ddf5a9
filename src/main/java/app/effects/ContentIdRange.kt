/*
 * Holds the inclusive start and end ids a pack owns. Equality and hashing use both bounds, so two
 * equal ranges count as one key in hashed collections.
 */
package app.effects

class ContentIdRange(
    val startId: Int,
    val endId: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is ContentIdRange) {
            return false
        }

        if (this.startId != other.startId) {
            return false
        }

        return this.endId == other.endId
    }

    override fun hashCode(): Int =
        31 * this.startId + this.endId

    override fun toString(): String =
        "PackageContentIdRange(startId=${this.startId}, endId=${this.endId})"
}
