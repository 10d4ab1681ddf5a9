/*
 * Compares dotted version strings numerically and returns -1, 0 or 1.
 */
package com.ixlevia.telmelix.utils

object VersionComparator {
    @JvmStatic
    fun compareVersions(version1: String, version2: String): Int {
        val parts1 = version1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val parts2 = version2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var i = 0
        while (i < parts1.size && i < parts2.size && parts1[i] == parts2[i]) {
            i++
        }
        // At the first differing part, both parts are parsed as integers, so 1.10 vs 1.9 gives 1.
        if (i < parts1.size && i < parts2.size) {
            val diff = Integer.valueOf(parts1[i]).compareTo(Integer.valueOf(parts2[i]))
            return Integer.signum(diff)
        }
        // When one version is a prefix of the other, the longer one wins, so 1.2.0 vs 1.2 gives 1.
        return Integer.signum(parts1.size - parts2.size)
    }
}
