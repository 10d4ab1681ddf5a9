package com.ixlevia.telmelix.utils.config.recommendations

/**
 * The user's answer to the questionnaire's age question. NONE: not asked yet; SKIP: the user
 * skipped it. [value] is what the preferences (USERS_AGE), the survey events and the
 * recommendations config hold.
 */
enum class UsersAge(val value: String) {
    NONE("none"),
    SKIP("skip"),
    MINORS("minors"),
    YOUNG_ADULTS("young_adults"),
    ADULTS("adults"),
    MATURE_ADULTS("mature_adults"),
}
