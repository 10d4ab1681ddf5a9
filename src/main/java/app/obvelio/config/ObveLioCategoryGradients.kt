/*
 * Category of type gradients; it adds no fields to the base.
 */
package app.obvelio.config

class ObveLioCategoryGradients : ObveLioCategory() {

    override fun toString(): String {
        return "ObveLioCategoryGradients(${super.toString()}, more=$more)"
    }
}
