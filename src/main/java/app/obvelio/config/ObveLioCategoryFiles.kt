/*
 * Category of type files; it adds no fields to the base.
 */
package app.obvelio.config

class ObveLioCategoryFiles : ObveLioCategory() {

    override fun toString(): String {
        return "ObveLioCategoryFiles(${super.toString()}, more=$more)"
    }
}
