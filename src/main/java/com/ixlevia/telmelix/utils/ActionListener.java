/*
 * Callback contract with one method for success and one for failure.
 */
package com.ixlevia.telmelix.utils;

public interface ActionListener {

    void onComplete();

    void onFailure();
}
