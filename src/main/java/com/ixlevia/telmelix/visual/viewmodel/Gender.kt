/*
 * Maps gender options to short string codes and back.
 */
package com.ixlevia.telmelix.visual.viewmodel

/**
 * Enum representing gender options with their corresponding string values.
 *
 * @property value The string representation of the gender
 * @see [Gender.WOMAN] for female gender ("w")
 * @see [Gender.MAN] for male gender ("m")
 */
enum class Gender(val value: String) {
    /** Represents female gender with value "w" */
    WOMAN("w"),
    /** Represents male gender with value "m" */
    MAN("m");

    companion object {
        /**
         * Creates a [Gender] instance from its string representation.
         *
         * @param value The string value to convert to [Gender] ("w" for [WOMAN], anything else for [MAN])
         * @return [Gender] instance corresponding to the provided value
         */
        fun fromValue(value: String): Gender {
            // The comparison is exact and case-sensitive, so "W" and "m" both return MAN.
            return if (value == WOMAN.value) WOMAN else MAN
        }
    }
}
