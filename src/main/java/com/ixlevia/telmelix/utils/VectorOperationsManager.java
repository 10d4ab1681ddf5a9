/*
 * OperationsManager whose getVector returns a new, empty Vector on each call.
 */
package com.ixlevia.telmelix.utils;

import java.util.Vector;

public class VectorOperationsManager extends OperationsManager {
    @Override
    public Vector<Integer> getVector() {
        return new Vector<>();
    }
}
