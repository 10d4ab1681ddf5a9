package com.ixlevia.posters.utils

import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * The days of the week that head the rows of a schedule text list, in the user's language and
 * starting with the first day of the user's week.
 */
class ScheduleDays private constructor() {

    fun names(): List<String> {
        val weekdays = DateFormatSymbols.getInstance().weekdays
        val firstDay = Calendar.getInstance().firstDayOfWeek
        // weekdays holds Sunday..Saturday at Calendar.SUNDAY (1)..Calendar.SATURDAY (7).
        return (0 until DAYS_IN_WEEK).map { weekdays[(firstDay - 1 + it) % DAYS_IN_WEEK + 1] }
    }

    companion object {
        private const val DAYS_IN_WEEK = 7

        val instance = ScheduleDays()
    }
}
