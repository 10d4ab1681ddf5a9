/*
 * Copies the collection's elements, in iteration order, into a new Vector.
 */
package com.ixlevia.telmelix.utils.extensions

import java.util.Vector

fun <E> Collection<E>.toVector(): Vector<E> = Vector(this)
