/*
 * Registers a page-change callback that forwards only page selections, passing the selected
 * position to the lambda.
 */
package com.ixlevia.telmelix.utils.extensions

import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.setOnPageSelectedCallback(callback: (Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            callback(position)
        }
    })
}
