package adapter.factory

import androidx.recyclerview.widget.RecyclerView
import app.resources2.FastAdapter
import app.resources2.IItem
import app.resources2.ListItem

/**
 * Фабрика, необходимая для создания элемента определенного типа <b>T</b>
 */
interface ItemFactory<T : IItem<out ListItem<out RecyclerView.ViewHolder>>> {

    /**
     * Возвращает класс элемента
     */
    fun getItemClass(): Class<T>

    /**
     * Создает новый элемент типа <b>T</b>
     */
    fun createItem(fastAdapter: FastAdapter<out ListItem<out RecyclerView.ViewHolder>>): T
}
