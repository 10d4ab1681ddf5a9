/*
 * Lists the selectable transition kinds: none, two fades, horizontal blinds and move.
 */
package com.ixlevia.clipstudio.utils.transitions;

public enum TransitionAlgorithm {
    NONE, FADE_IN, FADE_OUT, BLIND_HORIZONTAL, MOVE
}
