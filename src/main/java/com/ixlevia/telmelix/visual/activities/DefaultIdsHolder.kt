/*
 * Exposes a top-level mutable list of default ids, starting with 1 and 2.
 */
package com.ixlevia.telmelix.visual.activities

val defaultIds: ArrayList<Int> = arrayListOf(
    1,
    2
)
