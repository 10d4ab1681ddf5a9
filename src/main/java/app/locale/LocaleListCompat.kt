/*
 * Read-only collection of LocaleItem values backed by a list, with value equality and indexed
 * access. current asks the shared provider on every read, and the provider may hand back a cached
 * instance.
 */
package app.locale

class LocaleListCompat(val localeList: List<LocaleItem>) : Collection<LocaleItem> {

    /**
     * Fixed at construction, so it reflects the list's size at that moment.
     */
    override val size: Int = localeList.size

    override fun contains(element: LocaleItem): Boolean = localeList.contains(element)

    override fun containsAll(
        elements: Collection<LocaleItem>
    ): Boolean = localeList.containsAll(elements)

    operator fun get(index: Int): LocaleItem = localeList.get(index)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocaleListCompat) return false

        // Uses list equality, so the same locales in a different order are unequal.
        if (localeList != other.localeList) return false

        return true
    }

    override fun hashCode(): Int {
        return localeList.hashCode()
    }

    override fun isEmpty(): Boolean = localeList.isEmpty()

    override fun iterator(): Iterator<LocaleItem> = localeList.iterator()

    override fun toString(): String = "LocaleList(localeList=$localeList)"

    companion object {

        val current: LocaleListCompat
            get() = LocaleProviderHolder.provider.getLocales()

        /**
         * Shared instance with no locales, so callers need no new empty list.
         */
        val empty = LocaleListCompat(emptyList())
    }
}
