/*
 * Supplies a BaseAdController for a given tab index.
 */
package com.ixlevia.telmelix.ads

interface AdProvider {
    fun getAd(tab: Int): BaseAdController
}
