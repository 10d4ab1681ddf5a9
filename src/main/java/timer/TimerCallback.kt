package timer

/** Told each interval while a CountdownTimer runs, and once when it ends. */
interface TimerCallback {
    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
