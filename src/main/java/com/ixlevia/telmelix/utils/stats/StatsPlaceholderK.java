/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.utils.stats;

public final class StatsPlaceholderK {
}
