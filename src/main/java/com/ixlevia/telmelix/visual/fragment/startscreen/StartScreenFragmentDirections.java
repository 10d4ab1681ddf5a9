/*
 * Declares an empty final class for start screen navigation directions.
 */
package com.ixlevia.telmelix.visual.fragment.startscreen;

public final class StartScreenFragmentDirections {
}
