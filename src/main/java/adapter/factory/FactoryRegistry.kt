/*
 * Maps item classes to factories; register must run before createItemFor can build items of that
 * class.
 */
package adapter.factory

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import java.util.LinkedHashMap

object FactoryRegistry {
    private val factories = LinkedHashMap<Class<out IItem<out RecyclerView.ViewHolder>>, ItemFactory<*>>()
    fun register(factory: ItemFactory<*>) {
        // A second factory for the same class replaces the first.
        factories[factory.getItemClass()] = factory
    }

    fun createItemFor(
        fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>,
        clazz: Class<out IItem<out RecyclerView.ViewHolder>>
    ): IItem<out RecyclerView.ViewHolder>? {
        // Returns null when no factory was registered for clazz.
        return factories[clazz]?.createItem(fastAdapter)
    }
}
