/*
 * Turns a held touch on a view into repeated shift callbacks whose multiplier grows the longer the
 * press lasts. On ACTION_DOWN a producer coroutine on touchDispatcher queues a token every
 * key-repeat interval until lastAction becomes up or cancel. A lazily launched flow on
 * eventDispatcher polls that queue at the same period, derives the multiplier from touchDownTime
 * and calls onShift. The two sides share pendingEvents, touchDownTime and lastAction across
 * threads, which is why those fields are volatile or concurrent.
 */
package com.ixlevia.posters.ui.listener.shift

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.ixlevia.posters.utils.shift.ShiftListener
import com.ixlevia.posters.utils.shift.ShiftDirection
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.exp
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

internal class ShiftTouchListener(
    shiftDirection: ShiftDirection,
    val scope: CoroutineScope,
    val shiftCallback: ShiftListener
) : View.OnTouchListener {
    /**
     * The platform key-repeat interval in milliseconds, used as the period of both the producer
     * loop and the polling flow.
     */
    private val keyRepeatDelay: Long = ViewConfiguration.getKeyRepeatDelay().toLong()
    @Volatile
    private var touchDownTime: Long? = null

    private val eventDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val touchDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        // Closing the two single-thread executors when the scope's job completes ties their
        // threads to the scope's lifetime.
        scope.coroutineContext[Job]?.invokeOnCompletion {
            eventDispatcher.close()
            touchDispatcher.close()
        }
    }

    private val pendingEvents = ConcurrentLinkedDeque<Unit>()

    /**
     * The flow is launched on the first ACTION_DOWN and then keeps polling for the life of the
     * scope. Seconds are truncated before exp: a press held 2.5 s gives e^2 ≈ 7.39, under 1 s
     * gives 1. A null touchDownTime after release also gives 1.
     */
    private val job by lazy {
        eventsFlow(keyRepeatDelay.toDuration(DurationUnit.MILLISECONDS))
            .map {
                // The shift multiplier grows exponentially with the seconds the touch is held
                touchDownTime?.let {
                    (System.currentTimeMillis() - it)
                        .let { ms -> TimeUnit.MILLISECONDS.toSeconds(ms) }
                        .let { sec -> exp(sec.toDouble()).toFloat() }
                }
                    ?: 1f
            }
            .onEach { multiplier ->
                Timber.tag("ShiftTouchListener").d("ShiftEvent")
                shiftCallback.onShift(shiftDirection, multiplier)
            }
            .flowOn(eventDispatcher)
            .launchIn(scope)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.actionMasked
        val shift = when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
                lastAction = action
                // A job that has already ended starts no producer, and the touch is reported as
                // not consumed.
                val active = job.isActive
                if (active)
                    scope.launch(touchDispatcher) {
                        while (isActive) {
                            if (lastAction == MotionEvent.ACTION_UP) break
                            if (lastAction == MotionEvent.ACTION_CANCEL) break
                            pendingEvents.addLast(Unit)
                            delay(keyRepeatDelay)
                        }
                    }
                active
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                touchDownTime = null
                true
            }

            else ->
                false
        }

        // Every action is recorded, including moves, so only up or cancel stops the producer loop.
        lastAction = action

        return shift
    }

    @Volatile
    private var lastAction : Int? = null

    private fun eventsFlow(period: Duration, initialDelay: Duration = Duration.ZERO) = flow<Unit> {
        delay(initialDelay)
        while (currentCoroutineContext().isActive) {
            Timber.tag("ShiftTouchListener").d("eventsFlow lastAction: $lastAction")
            if (pendingEvents.isNotEmpty()) {
                // Only the newest token is taken on each poll, so at most one shift is emitted per
                // period.
                emit(pendingEvents.removeLast())
            }
            if (lastAction == MotionEvent.ACTION_UP ||
                lastAction == MotionEvent.ACTION_CANCEL
            ) {
                // Tokens still queued after release are dropped, so the finished press emits no
                // more shifts.
                pendingEvents.clear()
            }
            delay(period)
        }
    }
}
