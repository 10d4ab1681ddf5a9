/*
 * Maps view ids to tooltip strings and attaches the text to views through TooltipCompat.
 * setTooltip asks the overridable getTooltipText for the text, so a subclass that overrides the
 * mapping changes what every setTooltip call shows. getString and getFormattedString resolve
 * resources against the Context given at construction. Ids without a branch end in an
 * IllegalArgumentException, so every view passed to setTooltip needs a mapping somewhere in the
 * override chain.
 */
package app.ui.tooltip

import android.content.Context
import android.view.View

import androidx.annotation.IdRes
import androidx.appcompat.widget.TooltipCompat

import app.resources.IdResources
import app.resources.ResourceIds2

abstract class AccessibilityHelper(applicationContext: Context) {
    /**
     * The constructor's Context is kept for the object's whole lifetime and every string lookup
     * goes through it, so the text follows that Context's resources and locale.
     */
    private val context = applicationContext

    /**
     * The text is looked up before it is applied, so an unmapped id throws and the view's tooltip
     * is left unchanged.
     */
    fun setTooltip(view: View, @IdRes tooltipId: Int) {
        TooltipCompat.setTooltipText(view, getTooltipText(tooltipId))
    }

    protected fun getString(resourceId: Int): String {
        return context.getString(resourceId)
    }

    /**
     * params are spread in order into Context.getString's format arguments; for example, params of
     * "3" fill the first placeholder with 3.
     */
    protected fun getFormattedString(resourceId: Int, vararg params: String): String {
        return context.getString(resourceId, *params)
    }

    /**
     * Branches are tested top to bottom and the first match wins. Several ids share a string: idB
     * and idC both give strB, and idB4 and idN5 both give strT3.
     */
    open fun getTooltipText(@IdRes tooltipId: Int): String =
        when (tooltipId) {
            IdResources.idT0 -> getString(ResourceIds2.strY5)
            IdResources.idU0 -> getString(ResourceIds2.strZ5)
            IdResources.idS0 -> getString(ResourceIds2.strG5)
            IdResources.idI0 -> getString(ResourceIds2.strL3Low)
            IdResources.bottomBarApplyButton -> getString(ResourceIds2.strR)
            IdResources.idS -> getString(ResourceIds2.strG)
            IdResources.idB -> getString(ResourceIds2.strB)
            IdResources.idN -> getString(ResourceIds2.strM3)
            IdResources.closeTooltip -> getString(ResourceIds2.strC0)
            IdResources.rotateRightTooltip -> getString(ResourceIds2.strP)
            IdResources.idF0 -> getString(ResourceIds2.strX)
            IdResources.idD0 -> getString(ResourceIds2.strV2)
            IdResources.flipHorizontalTooltip -> getString(ResourceIds2.strO1)
            IdResources.flipVerticalTooltip -> getString(ResourceIds2.strP1)
            IdResources.idJ3 -> getString(ResourceIds2.strZ3)
            IdResources.idI3 -> getString(ResourceIds2.strY3)
            IdResources.idB4 -> getString(ResourceIds2.strT3)
            IdResources.idY3 -> getString(ResourceIds2.strX5)
            IdResources.idQ3 -> getString(ResourceIds2.strM4)
            IdResources.idI -> getString(ResourceIds2.strB0)
            IdResources.idW3 -> getString(ResourceIds2.strW)
            IdResources.idE -> getString(ResourceIds2.strU)
            IdResources.templatesTooltip -> getString(ResourceIds2.strS4)
            IdResources.idL0 -> getString(ResourceIds2.strH3)
            IdResources.maskTooltip -> getString(ResourceIds2.strP2)
            IdResources.idU -> getString(ResourceIds2.strN1)
            IdResources.idK -> getString(ResourceIds2.strG0)
            IdResources.idF1 -> getString(ResourceIds2.strJ0)
            IdResources.idY -> getString(ResourceIds2.strI2)
            IdResources.idJ -> getString(ResourceIds2.strE0)
            IdResources.fontTooltip -> getString(ResourceIds2.strR1)
            IdResources.transformTooltip -> getString(ResourceIds2.strE3)
            IdResources.idD5 -> getString(ResourceIds2.strL5)
            IdResources.textPathTooltip -> getString(ResourceIds2.strX4)
            IdResources.idQ0 -> getString(ResourceIds2.strB4)
            IdResources.idO0 -> getString(ResourceIds2.strQ4)
            IdResources.idK0 -> getString(ResourceIds2.strB3)
            IdResources.idZ -> getString(ResourceIds2.strN0)
            IdResources.idM0 -> getString(ResourceIds2.strI3)
            IdResources.idQ -> getString(ResourceIds2.strF1)
            IdResources.idF -> getString(ResourceIds2.strN)
            IdResources.idW -> getString(ResourceIds2.strA2)
            IdResources.idX -> getString(ResourceIds2.strF2)
            IdResources.idN0 -> getString(ResourceIds2.strL3)
            IdResources.filterTooltip -> getString(ResourceIds2.strM1)
            IdResources.idA0 -> getString(ResourceIds2.strO2)
            IdResources.idE0 -> getString(ResourceIds2.strR2)
            IdResources.idH1 -> getString(ResourceIds2.strA5)
            IdResources.letterSpacingTooltip -> getString(ResourceIds2.strZ4)
            IdResources.glowTooltip -> getString(ResourceIds2.strY4)
            IdResources.idT2 -> getString(ResourceIds2.strB5)
            IdResources.singleTextTooltip -> getString(ResourceIds2.strW4)
            IdResources.idC -> getString(ResourceIds2.strB)
            IdResources.idH -> getString(ResourceIds2.strD)
            IdResources.idA -> getString(ResourceIds2.strQ2)
            // This is the last mapped id; anything not matched above falls to the else branch,
            // which throws IllegalArgumentException with a message naming TooltipProvider.
            IdResources.idN5 -> getString(ResourceIds2.strT3)
            else -> throw IllegalArgumentException("Provided ID not handled by TooltipProvider!")
        }
}
