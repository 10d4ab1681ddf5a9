/*
 * Searches the pack catalog for a query and builds a term-to-pack-id index for lookup. search
 * collects exact name or id hits and keyword hits, and only when keywords give nothing does it
 * fall back to tags and categories for a second "similar" list. buildKeywordIndex gathers terms
 * from tags, keywords and recommendations, attaches packs by substring and category match, merges
 * in each source's own pack ids, then maps every term and synonym to its id set. Both read the
 * shared AppCore.getPackManager<PackItem<*>, Any>(), ContentRepository and KeywordRepository singletons and keep no state
 * of their own.
 */
package com.ixlevia.telmelix.data.repository

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.KeywordRepository
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.extensions.equalsIgnoreCaseNullable
import java.util.Locale

class PackRepository {

    /**
     * Matching is exact and case-insensitive, not substring: "cat" does not find a pack named
     * "Cats".
     */
    fun search(query: String, contentType: Int): SearchResult {
        val queryString = query.trim()
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        // 14 selects packs of all content types
        val packs = if (contentType == 14) {
            packManager.activePacks
        } else {
            packManager.getPacksOfType(contentType)
        }

        // A query that parses as an Int also matches by packId; any other query is compared
        // against -1 instead.
        val packs1 = packs.asSequence()
            .filter { packs1 -> packs1.name.equalsIgnoreCaseNullable(queryString) || packs1.packId == queryString.toIntOrNull() ?: -1 }
            .toSet()

        // A keyword with null synonyms matches only by name; its packs are resolved through
        // getPackByIds and narrowed to contentType unless it is 14.
        val packs2 = KeywordRepository.getKeywords().asSequence()
            .filter { keyword -> keyword.word.equalsIgnoreCaseNullable(queryString)
                || keyword.synonyms?.any { synonyms -> synonyms.equalsIgnoreCaseNullable(queryString) } ?: false
            }
            .flatMap { keyword ->
                val keywordPacks = packManager.getPacksFromIds(keyword.ids)
                if (contentType == 14) keywordPacks else keywordPacks.filter { it.contentType == contentType }
            }
            .toSet()

        var similarPacks: List<PackItem<*>> = emptyList()

        // Direct name or id hits do not block this fallback; only an empty keyword result triggers
        // it.
        if (packs2.isEmpty()) {
            val tagPacks = ContentRepository.getInstance().packs.asSequence()
                .filter { tag -> tag.id.equalsIgnoreCaseNullable(queryString)
                    || tag.getDisplayName().equalsIgnoreCaseNullable(queryString)
                    || tag.alterNames?.any { alterName -> alterName.equalsIgnoreCaseNullable(queryString) } ?: false
                }
                .flatMap {
                    val tgPacks = packManager.getPacksFromIds(it.packs)
                    if (contentType == 14) tgPacks else tgPacks.filter { it.contentType == contentType }
                }

            // Category members are drawn from the pack list chosen at the top of search, not from
            // getPackByIds.
            val categoryPacks = packManager.storeItems.asSequence()
                .filter { it.title.equalsIgnoreCaseNullable(queryString) }
                .flatMap {
                    if (contentType == 14) {
                        packs.asSequence().filter { pack ->  pack.categoryIdList.contains(it.id) }
                    } else {
                        packs.asSequence().filter { pack -> pack.contentType == contentType }
                            .filter { pack ->  pack.categoryIdList.contains(it.id) }
                    }
                }

            // Removing both match sets keeps every pack in at most one of the two result lists.
            val similarPacksSet = (tagPacks + categoryPacks).toMutableSet()
            similarPacksSet.removeAll(packs1)
            similarPacksSet.removeAll(packs2)
            similarPacks = ListUtils.sortPacks(similarPacksSet, AppCore.getPackManager<PackItem<*>, Any>().typeIds)
        }

        // Example: query "Nature" with keyword "nature" listing packs 5 and 7, where pack 7 is
        // named "nature": packs1={7}, packs2={5,7}, so the match list holds both packs once and no
        // tag or category search runs.
        val matchPacks = ListUtils.sortPacks((packs1 + packs2).toMutableList(), AppCore.getPackManager<PackItem<*>, Any>().typeIds)

        return SearchResult(matchPacks, similarPacks)
    }

    /**
     * Строит индекс поисковых терминов в разрезе категорий`contentType`.
     *
     * @param contentType Категория для построения индекса. По умолчанию индекс строится по всем категориям.
     */
    fun buildKeywordIndex(contentType: Int = 14): Map<String, Set<Int>> {
        val indexBuilder = mutableListOf<Pair<String, MutableList<Int>>>()
        val indexBuilderTemp = mutableMapOf<String, LocalKeyword>()

        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        val tags = ContentRepository.getInstance().packs
        val keywords = mutableListOf<String>()
        keywords.addAll(tags.map { tag -> tag.getDisplayName() })
        keywords.addAll(KeywordRepository.getKeywords().map { keyword -> keyword.word!! })
        keywords.addAll(KeywordRepository.getRecommendations().map { recommendation ->
            recommendation.word!!
        })

        // distinct gives a name shared by a tag and a keyword a single entry. Terms keep their
        // case here and are lowercased only for the substring match against pack and category
        // names.
        indexBuilder.addAll(keywords.distinct().map { keyword -> keyword to mutableListOf<Int>() })

        val packs = if (contentType == 14) {
            packManager.activePacks
        } else {
            packManager.getPacksOfType(contentType)
        }
        // Sorting by lowercase name makes ids go in alphabetical order, and toMutableSet later
        // keeps that order.
        val normalizedPacks = packs.map { pack ->
            pack to pack.name.lowercase(Locale.ROOT)
        }
            .sortedWith(PairSecondComparator())

        for (pair in indexBuilder) {
            val normalizedTerm = pair.first.lowercase(Locale.ROOT)
            val packIdsFromTerm = pair.second
            // Substring test: term "sea" picks up packs named "seasons" and "summer sea".
            val filtered = normalizedPacks.filter { pair -> pair.second.contains(normalizedTerm) }

            packIdsFromTerm.addAll(filtered.map { pair -> pair.first.packId })

            // Every pack in a matching category is added even if its own name lacks the term;
            // repeats collapse when the list becomes a set.
            val categories = packManager.storeItems.filter { category ->
                category.title.lowercase(Locale.ROOT).contains(normalizedTerm)
            }

            categories.forEach { category ->
                val f = normalizedPacks.filter { pair ->
                    pair.first.categoryIdList.contains(category.id)
                }
                packIdsFromTerm.addAll(f.map { pair -> pair.first.packId })
            }
        }
        indexBuilderTemp.putAll(indexBuilder.map { pair ->
            pair.first to LocalKeyword(
                pair.first,
                mutableSetOf(),
                pair.second.toMutableSet()
            )
        })

        // Lookups use the exact name the term was built from, so each source finds its entry, and
        // sources sharing a name merge their synonyms and packs.
        for (tag in ContentRepository.getInstance().packs) {
            val item = indexBuilderTemp[tag.getDisplayName()]
            item?.let {
                it.synonyms.addAll(tag.alterNames ?: listOf())
                if (contentType == 14) {
                    it.packs.addAll(tag.packs)
                } else {
                    it.packs.addAll(packManager.getPacksFromIds(tag.packs)
                        .filter { pack -> pack.contentType == contentType }
                        .map { pack -> pack.packId })
                }
            }
        }

        for (keyword in KeywordRepository.getKeywords()) {
            val item = indexBuilderTemp[keyword.word]
            item?.let {
                it.synonyms.addAll(keyword.synonyms ?: listOf())

                if (contentType == 14) {
                    // With contentType 14 a keyword whose packs list is null throws here.
                    it.packs.addAll(keyword.ids!!)
                } else {
                    it.packs.addAll(packManager.getPacksFromIds(keyword.ids)
                        .filter { pack -> pack.contentType == contentType }
                        .map { pack -> pack.packId })
                }
            }
        }

        for (recommendation in KeywordRepository.getRecommendations()) {
            val item = indexBuilderTemp[recommendation.word]
            item?.let {
                it.synonyms.addAll(recommendation.synonyms ?: listOf())

                if (contentType == 14) {
                    it.packs.addAll(recommendation.ids!!)
                } else {
                    it.packs.addAll(packManager.getPacksFromIds(recommendation.ids)
                        .filter { pack -> pack.contentType == contentType }
                        .map { pack -> pack.packId })
                }
            }
        }

        // Entries go in insertion order (tags, keywords, recommendations), and a later term or
        // synonym with the same text overwrites an earlier one's set.
        val hashMap = mutableMapOf<String, Set<Int>>()
        indexBuilderTemp.forEach {
            hashMap[it.key] = it.value.packs
            // Each synonym maps to the same set object as its term, not a copy; empty synonyms are
            // dropped.
            hashMap.putAll(it.value.synonyms.filter { it.isNotEmpty() }.map { element -> element to it.value.packs })
        }

        return hashMap
    }

    /**
     * Контейнер для поисковых данных набора пакетов
     */
    private data class LocalKeyword(
        val name: String,
        val synonyms: MutableSet<String>,
        val packs: MutableSet<Int>
    )

    data class SearchResult(

        /**
         * Список найденных пакетов из текстового запроса
         */
        val matchPackages: List<PackItem<*>>,

        /**
         * Список найденных пакетов на основе категорий и тегов
         */
        val similarPackages: List<PackItem<*>>
    ) {

        /**
         * True only when both the match list and the similar list are empty.
         */
        fun hasNoResults(): Boolean = matchPackages.isEmpty() && similarPackages.isEmpty()
    }

    /**
     * Orders pairs by their already-lowercased name using natural String order.
     */
    private class PairSecondComparator : Comparator<Pair<PackItem<*>, String>> {
        override fun compare(
            o1: Pair<PackItem<*>, String>,
            o2: Pair<PackItem<*>, String>
        ): Int {
            return compareValues(o1.second, o2.second)
        }
    }
}
