/*
 * Turns a held touch on a shift control into repeated shift callbacks whose speed factor grows
 * with hold time. onTouch records each action; on press it starts a producer coroutine that queues
 * the direction once per key-repeat delay. A lazily started flow polls that queue at the same
 * period and passes each direction, with a progress factor, to the ShiftListener. The volatile
 * last action is the shared signal: release or cancel stops the producer and makes the poller
 * clear the queue, and both executors are closed when the scope's Job completes.
 */
package com.ixlevia.posters.ui.listener.shift

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import com.ixlevia.posters.utils.shift.ShiftListener

class ShiftTouchProcessor(
    private val scope: CoroutineScope,
    private val shiftCallback: ShiftListener,
) {
    private val touchDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val shiftDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay().toLong()

    /**
     * Written by the producer on shiftDispatcher and read by the poller on touchDispatcher. Both
     * ends work at the tail, so the newest direction is emitted first.
     */
    private val pendingDirections = ConcurrentLinkedDeque<ShiftDirection>()
    /**
     * Written on the touch thread and read by both coroutine threads, hence volatile.
     */
    @Volatile
    private var lastAction: Int? = null
    private var downTime: Long? = null
    private var producerJob: Job? = null
    /**
     * Lazy, so the polling job starts on the first ACTION_DOWN and then runs for the life of the
     * scope.
     */
    private val eventsJob by lazy { createEventsJob() }

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion {
            touchDispatcher.close()
            shiftDispatcher.close()
        }
    }

    /**
     * Handles a touch on a shift control. On [MotionEvent.ACTION_DOWN] the direction is queued repeatedly
     * until the touch is released or cancelled; returns whether the event was consumed.
     */
    fun onTouch(v: View, event: MotionEvent, shiftDirection: ShiftDirection): Boolean {
        val action = event.actionMasked
        lastAction = action
        var consumed: Boolean
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                // True only while the polling job is active. Once the scope is cancelled, no
                // producer is launched and the press is not consumed.
                consumed = eventsJob.isActive
                // key has been pressed AND not released, so create callbacks
                if (consumed) {
                    // Cancelling the earlier producer keeps a new press from running two producers
                    // that queue at once.
                    producerJob?.cancel()
                    producerJob = scope.launch(shiftDispatcher) {
                        while (isActive) {
                            // If UP arrives before the loop's first check, the producer exits
                            // without queueing anything.
                            if (lastAction == MotionEvent.ACTION_UP) break
                            if (lastAction == MotionEvent.ACTION_CANCEL) break

                            pendingDirections.addLast(shiftDirection)
                            delay(keyRepeatDelay)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The producer is not cancelled here; it sees the new lastAction on its next
                // check, within one repeat delay.
                consumed = true
                downTime = null
            }
            else -> consumed = false
        }

        return consumed
    }

    private fun createEventsFlow(period: Duration, initialDelay: Duration = Duration.ZERO): Flow<ShiftDirection> {
        return flow {
            delay(initialDelay)
            while (currentCoroutineContext().isActive) {
                Logger.tag("ShiftTouchListener").debug("eventsFlow lastAction: $lastAction")
                if (!pendingDirections.isEmpty()) {
                    emit(pendingDirections.removeLast())
                }
                // Clearing drops any backlog, so shifting stops at release instead of draining the
                // leftover entries.
                if (lastAction == MotionEvent.ACTION_UP || lastAction == MotionEvent.ACTION_CANCEL) {
                    pendingDirections.clear()
                }

                delay(period)
            }
        }
    }

    private fun createEventsJob(): Job {
        val eventsFlow = createEventsFlow(keyRepeatDelay.toDuration(DurationUnit.MILLISECONDS))
        return eventsFlow
            .map {
                // shift speed grows exponentially with the number of seconds the touch has been held
                val progress = downTime?.let {
                    val duration = System.currentTimeMillis() - it
                    // toSeconds truncates. A hold of 800 ms gives e^0 = 1, 1500 ms gives e^1 ≈
                    // 2.72, and 2500 ms gives e^2 ≈ 7.39.
                    exp(TimeUnit.MILLISECONDS.toSeconds(duration).toDouble()).toFloat()
                } ?: 1f
                it to progress
            }
            .onEach { (shiftDirection, progress) ->
                Logger.tag("ShiftTouchListener").debug("ShiftEvent")
                shiftCallback.onShift(shiftDirection, progress)
            }
            .flowOn(touchDispatcher)
            .launchIn(scope)
    }
}
