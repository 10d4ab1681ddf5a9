package calendar

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.CalendarContract
import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An event the ad asks to add to the user's calendar (mraid.createCalendarEvent). The calendar app
 * opens with the event filled in, for the user to save; the dates are ISO 8601 text, the repeat
 * (frequency, interval, days of the week) becomes a recurrence rule. A start that can't be read is
 * reported to the ad as an error and nothing opens.
 */
class CalendarEvent(
    private val manager: AdViewManager,
    val id: String,
    val summary: String,
    val description: String,
    val location: String,
    start: String,
    end: String,
    frequency: String,
    interval: String,
    daysOfWeek: String,
    val reminder: String,
) {
    val startTime: Date? = parseDate(start)
    val endTime: Date? = parseDate(end)
    val recurrenceRule: String = recurrenceRule(frequency, interval, daysOfWeek)

    init {
        if (startTime == null) {
            fail("Start date $start is not an ISO 8601 date")
        } else {
            open()
        }
    }

    private fun open() {
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, summary)
            .putExtra(CalendarContract.Events.DESCRIPTION, description)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime!!.time)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (endTime ?: startTime).time)
            .putExtra(CalendarContract.Events.HAS_ALARM, if (reminder.isEmpty()) 0 else 1)
        if (recurrenceRule.isNotEmpty()) intent.putExtra(CalendarContract.Events.RRULE, recurrenceRule)
        if (manager.context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            manager.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            fail("No calendar app: ${e.message}")
        }
    }

    private fun fail(message: String) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING, "CalendarEvent", "MraidCreateCalenderFailed : $message",
            VisxLogLevel.INFO, "createCalendarEvent", manager
        )
        manager.adWebView?.reportError(message, "createCalendarEvent")
    }

    companion object {
        private val DATE_FORMATS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
        )

        /** Reads an ISO 8601 date, with or without time and zone; null when none fits. */
        fun parseDate(text: String): Date? {
            if (text.isEmpty()) return null
            for (pattern in DATE_FORMATS) {
                val format = SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }
                try {
                    return format.parse(text) ?: continue
                } catch (e: ParseException) {
                    // next pattern
                }
            }
            return null
        }

        /**
         * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE" from "weekly", "2" and "1,3" (0 is Sunday); empty
         * without a frequency.
         */
        fun recurrenceRule(frequency: String, interval: String, daysOfWeek: String): String {
            if (frequency.isEmpty()) return ""
            val rule = StringBuilder("FREQ=").append(frequency.uppercase(Locale.ROOT))
            interval.toIntOrNull()?.takeIf { it > 0 }?.let { rule.append(";INTERVAL=").append(it) }
            val days = daysOfWeek.split(',').mapNotNull { it.trim().toIntOrNull()?.let { d -> DAYS.getOrNull(d) } }
            if (days.isNotEmpty()) rule.append(";BYDAY=").append(days.joinToString(","))
            return rule.toString()
        }

        private val DAYS = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
    }
}
