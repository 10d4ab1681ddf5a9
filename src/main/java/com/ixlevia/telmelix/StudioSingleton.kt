/*
 * Declares StudioSingleton, an empty object with a single shared instance.
 */
package com.ixlevia.telmelix

object StudioSingleton
