/*
 * Holds two in-memory keyword lists. Each setter replaces its list wholesale and keeps only
 * entries whose word and ids are both non-null and non-empty. The getters hand out the backing
 * lists themselves, so a later set changes what earlier callers hold.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.utils.config.Keyword

object KeywordRepository {

    private val keywords = mutableListOf<Keyword>()
    private val recommendations = mutableListOf<Keyword>()

    /**
     * Returns a cached list of keywords.
     */
    fun getKeywords(): List<Keyword> = keywords

    fun getRecommendations(): List<Keyword> = recommendations


    /**
     *  Sets list of keywords.
     */
    fun setKeywords(keywords: List<Keyword>) {
        // Each setter locks only its own list.
        synchronized(this.keywords) {
            this.keywords.clear()
            this.keywords.addAll(
                keywords.asSequence()
                    .filter { !it.word.isNullOrEmpty() }
                    .filter { !it.ids.isNullOrEmpty() }
            )
        }
    }

    fun setRecommendations(searchRecommendations: List<Keyword>) {
        synchronized(recommendations) {
            this.recommendations.clear()
            this.recommendations.addAll(
                searchRecommendations.asSequence()
                    .filter { !it.word.isNullOrEmpty() }
                    .filter { !it.ids.isNullOrEmpty() }
            )
        }
    }
}
