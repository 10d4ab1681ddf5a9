/*
 * Guesses a text's case style from its first two letters, skipping anything that is not a letter,
 * and cycles through the three case styles in a fixed order.
 */
package com.ixlevia.telmelix.utils.extensions

import com.ixlevia.posters.ui.layer.BaseTextComponent

fun CharSequence.detectCaseState() = when {
    isEmpty() -> BaseTextComponent.CaseState.ALL_BIG
    else -> {
        // For example, "Hello" gives FIRST_BIG, "hello" gives ALL_SMALL, and "HEllo" or "hEllo"
        // gives ALL_BIG; empty text or text with no letters also gives ALL_BIG.
        val subString = filter { it.isLetter() }.take(2)
        when {
            subString.isEmpty() -> BaseTextComponent.CaseState.ALL_BIG
            subString.length == 1 -> {
                // A single letter with no case equals its upper-case form, so it counts as
                // ALL_BIG.
                if (subString[0] == subString[0].uppercaseChar())
                    BaseTextComponent.CaseState.ALL_BIG
                else
                    BaseTextComponent.CaseState.ALL_SMALL
            }

            else -> {
                val first = subString[0]
                val second = subString[1]
                when {
                    first.isUpperCase() && second.isLowerCase() -> BaseTextComponent.CaseState.FIRST_BIG
                    first.isLowerCase() && second.isLowerCase() -> BaseTextComponent.CaseState.ALL_SMALL
                    else -> BaseTextComponent.CaseState.ALL_BIG
                }
            }
        }
    }
}

/**
 * The cycle runs from ALL_BIG to ALL_SMALL to FIRST_BIG and then back to ALL_BIG.
 */
fun BaseTextComponent.CaseState.nextCaseState():BaseTextComponent.CaseState = when(this) {
    BaseTextComponent.CaseState.ALL_BIG -> BaseTextComponent.CaseState.ALL_SMALL
    BaseTextComponent.CaseState.ALL_SMALL -> BaseTextComponent.CaseState.FIRST_BIG
    BaseTextComponent.CaseState.FIRST_BIG -> BaseTextComponent.CaseState.ALL_BIG
}
