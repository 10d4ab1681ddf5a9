package analytics

import com.ixlevia.telmelix.core.AppCore

import java.util.concurrent.TimeUnit

/**
 * Класс для логирования событий запросов из API
 */
class ApiEventLogger(private val apiName: String) {

    /**
     * Отправляет событие с информацией из [pairs]
     *
     * @param pairs список параметров и их значений
     * @param responseStartTime время начала запроса, по умолчанию 0L
     */
    fun sendEvent(pairs: List<Pair<String, String>>, responseStartTime: Long = 0L) {
        // "api" is put first and putAll runs last, so a pair keyed "api" or "time" overwrites that
        // value.
        val paramMap = mutableMapOf("api" to apiName).apply {
            // A start time of 0 or less means no timing, and "time" is left out.
            if (responseStartTime > 0) {
                this["time"] = responseStartTime.elapsedTime().toString()
            }
            putAll(pairs)
        }
        AppCore.logEventWithArgs("apiResponse", paramMap)
    }

    /**
     * Отправляет событие с информацией из [pairs]
     *
     * @param pairs список параметров и их значений
     * @param responseStartTime время начала запроса, по умолчанию 0L
     */
    fun sendPairs(vararg pairs: Pair<String, String>, responseStartTime: Long = 0L) {
        sendEvent(pairs.toList(), responseStartTime)
    }

    /**
     * Отправляет событие с информацией об ошибке в выполнении запроса
     *
     * @param reason текст причины ошибки
     * @param responseStartTime время начала запроса, по умолчанию 0L
     */
    fun sendError(reason: String, responseStartTime: Long = 0L) {
        // Errors use the same "apiResponse" event, marked by state "error".
        sendEvent(listOf("state" to "error", "reason" to reason), responseStartTime)
    }

    /**
     * Elapsed seconds are truncated. A request started 2500 ms ago gives 2.
     */
    private fun Long.elapsedTime() = (System.currentTimeMillis() - this).toSeconds()

    private fun Long.toSeconds() = TimeUnit.MILLISECONDS.toSeconds(this)

    companion object
}
