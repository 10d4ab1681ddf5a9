package adapter.factory

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

/**
 * Фабрика, необходимая для создания элемента определенного типа <b>T</b>
 */
interface ItemFactory<T : IItem<out RecyclerView.ViewHolder>> {

    /**
     * Возвращает класс элемента
     */
    fun getItemClass(): Class<T>

    /**
     * Создает новый элемент типа <b>T</b>
     */
    fun createItem(fastAdapter: FastAdapter<out IItem<out RecyclerView.ViewHolder>>): T
}
