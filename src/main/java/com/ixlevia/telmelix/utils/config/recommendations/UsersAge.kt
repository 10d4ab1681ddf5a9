package com.ixlevia.telmelix.utils.config.recommendations

/**
 * The age group a user gave in the onboarding survey. [value] is what the recommendations config
 * and the stored USERS_AGE preference hold; NONE is no answer yet, SKIP a skipped question.
 */
enum class UsersAge(val value: String) {
    NONE("none"),
    SKIP("skip"),
    MINORS("minors"),
    YOUNG_ADULTS("young_adults"),
    ADULTS("adults"),
    MATURE_ADULTS("mature_adults")
}
