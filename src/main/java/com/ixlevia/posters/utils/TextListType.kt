/*
 * Names eight text-list styles, each tying a display-name string resource to a preview drawable
 * resource.
 */
package com.ixlevia.posters.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.resources.DrawableIds
import app.resources.StringIds

enum class TextListType(
    @StringRes val nameResId: Int,
    @DrawableRes val previewResId: Int,
) {
    /**
     * Declaration order sets each constant's ordinal and the order of values(), so reordering
     * changes both.
     */
    DEFAULT(StringIds.textListDefault, DrawableIds.textListDefaultPreview),
    WITH_NUMBER(StringIds.textListWithNumber, DrawableIds.textListWithNumberPreview),
    WITH_LETTER(StringIds.textListWithLetter, DrawableIds.textListWithLetterPreview),
    WITH_HYPHEN(StringIds.textListWithHyphen, DrawableIds.textListWithHyphenPreview),
    WITH_BULLET(StringIds.textListWithBullet, DrawableIds.textListWithBulletPreview),
    SCHEDULE(StringIds.textListSchedule, DrawableIds.textListSchedulePreview),
    PRICE(StringIds.textListPrice, DrawableIds.textListPricePreview),
    WITH_CHECKBOX(StringIds.textListWithCheckbox, DrawableIds.textListWithCheckboxPreview);
}
