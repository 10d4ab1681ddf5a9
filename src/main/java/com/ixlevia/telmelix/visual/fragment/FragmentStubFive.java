/*
 * An empty final class with no fields or methods, holding no behavior.
 */
package com.ixlevia.telmelix.visual.fragment;

public final class FragmentStubFive {
}
