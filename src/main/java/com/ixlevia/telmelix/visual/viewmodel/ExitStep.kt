package com.ixlevia.telmelix.visual.viewmodel

/**
 * The questionnaire step the user left the survey from; [value] is what logExitSurvey logs.
 */
enum class ExitStep(val value: String) {
    USER_AGE("user_age"),
    USER_SEX("user_sex"),
    CHOOSE_PHOTO("choose_photo"),
    COLLAGE("collage"),
}
