package com.ixlevia.telmelix.utils.config.recommendations

/**
 * The user's answer to the questionnaire's sex question. NONE: not asked yet; SKIP: the user
 * skipped it. [value] is what the preferences (USERS_SEX), the survey events and the
 * recommendations config hold.
 */
enum class UsersSex(val value: String) {
    NONE("none"),
    SKIP("skip"),
    MAN("man"),
    WOMAN("woman"),
}
