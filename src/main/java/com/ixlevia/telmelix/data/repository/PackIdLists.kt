/*
 * Holds two fixed, ordered lists of integer ids as mutable ArrayList fields; each instance builds
 * its own lists, so changing one instance's list leaves others untouched.
 */
package com.ixlevia.telmelix.data.repository

class PackIdLists {
    val primaryIds: ArrayList<Int> = arrayListOf(
        -4,
        -3,
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20
    )

    val secondaryIds: ArrayList<Int> = arrayListOf(
        -4,
        -3,
        -2,
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16
    )
}
