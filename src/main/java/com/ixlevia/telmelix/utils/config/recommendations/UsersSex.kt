package com.ixlevia.telmelix.utils.config.recommendations

/**
 * The sex a user gave in the onboarding survey. [value] is what the recommendations config and
 * the stored USERS_SEX preference hold; NONE is no answer yet, SKIP a skipped question.
 */
enum class UsersSex(val value: String) {
    NONE("none"),
    SKIP("skip"),
    MAN("man"),
    WOMAN("woman")
}
