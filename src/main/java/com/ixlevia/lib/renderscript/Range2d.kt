/*
 * Declares Range2d, an empty class with no members or behavior.
 */
package com.ixlevia.lib.renderscript

class Range2d
