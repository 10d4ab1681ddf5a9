package tasks

import app.gradient2.GradientStop
import java.util.concurrent.CopyOnWriteArrayList
import pager.PackToItemMapper

/**
 * The gradient being edited in a dialog: its color stops, and the watchers told of each change.
 */
class PendingTask(colors: Array<GradientStop>) {

    private val listeners = CopyOnWriteArrayList<PackToItemMapper.TagItem>()

    var colors: Array<GradientStop> = colors
        set(value) {
            field = value
            listeners.forEach { it.onReset() }
        }

    fun addListener(listener: PackToItemMapper.TagItem) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PackToItemMapper.TagItem) {
        listeners.remove(listener)
    }

    /** Replaces the stop at position; action is passed on to the watchers as given. */
    fun setStop(position: Int, stop: GradientStop, action: Int) {
        colors[position] = stop
        listeners.forEach { it.onChanged(position, action) }
    }
}
