package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Наблюдатель за адаптером, который пересылает уведомления об изменениях подписанному слушателю.
 * Слушатель и адаптер хранятся по слабым ссылкам
 */
public class AdapterChangeRelay extends RecyclerView.AdapterDataObserver {

    /**
     * Ссылка на слушатель
     */
    private final WeakReference<ItemChangeListener> listenerRef;

    /**
     * Ссылка на адаптер
     */
    private final WeakReference<RecyclerView.Adapter> adapterRef;

    /**
     * Объект, который передается слушателю с каждым уведомлением
     */
    private final Object payload;

    /**
     * Интерфейс слушателя изменений, который будет уведомлен об изменении данных в адаптере
     */
    public interface ItemChangeListener {

        /**
         * Элементы в диапазоне были изменены
         *
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         * @param positionStart позиция в адаптере, с которой начинается диапазон измененных элементов
         * @param itemCount количество элементов в диапазоне
         */
        void onItemsChanged(RecyclerView.Adapter adapter, Object payload, int positionStart, int itemCount);

        /**
         * Элементы в диапазоне были изменены
         *
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         * @param positionStart позиция в адаптере, с которой начинается диапазон измененных элементов
         * @param itemCount количество элементов в диапазоне
         * @param changePayload Объект описывает изменение
         */
        void onItemsChangedWithPayload(RecyclerView.Adapter adapter, Object payload, int positionStart, int itemCount, Object changePayload);

        /**
         * Новые элементы были добавлены начиная с позиции {@code positionStart}
         *
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         * @param positionStart Позиция, с которой были добавлены новые элементы
         * @param itemCount Количество новых элементов
         */
        void onItemsInserted(RecyclerView.Adapter adapter, Object payload, int positionStart, int itemCount);

        /**
         * Количество элементов было удалено с заданной позиции
         *
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         * @param positionStart Позиция первого удаленного элемента
         * @param itemCount Количество удаленных элементов
         */
        void onItemsRemoved(RecyclerView.Adapter adapter, Object payload, int positionStart, int itemCount);

        /**
         * Элементы, расположенные в заданном диапазоне, были перемещены в новое место
         *
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         * @param fromPosition Позиция первого элемента, который был перемещен
         * @param toPosition Позиция, в которую был перемещен первый элемент диапазона
         * @param itemCount Количество перемещенных элементов
         */
        void onItemsMoved(RecyclerView.Adapter adapter, Object payload, int fromPosition, int toPosition, int itemCount);

        /**
         * Данные в адаптере изменились, и набор данных нужно обновить
         * @param adapter Данный адаптер
         * @param payload Объект, переданный в конструктор наблюдателя
         */
        void onDataChanged(RecyclerView.Adapter adapter, Object payload);
    }

    /**
     * Конструктор
     *
     * @param listener Слушатель событий. Должен реализовывать интерфейс
     * @param adapter  Адаптер, за которым ведется наблюдение
     * @param payload  Полезная нагрузка, передается в слушатель с каждым уведомлением
     */
    public AdapterChangeRelay(ItemChangeListener listener, RecyclerView.Adapter adapter, Object payload) {
        // Both the listener and the adapter are held only weakly, so this relay never keeps either
        // alive. The caller must keep its own strong reference to the listener, or notifications
        // can stop silently once it is collected.
        listenerRef = new WeakReference<>(listener);
        adapterRef = new WeakReference<>(adapter);
        this.payload = payload;
    }

    @Override
    public void onChanged() {
        // Each callback reads both references again. If either has been collected, the
        // notification is dropped without error.
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            // The payload given to the constructor is passed unchanged with every notification,
            // and may be null.
            listener.onDataChanged(adapter, payload);
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemsChanged(adapter, payload, positionStart, itemCount);
        }
    }

    /**
     * The change argument is RecyclerView's per-change payload, separate from this relay's own
     * payload field. It is forwarded as is and may be null.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object change) {
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemsChangedWithPayload(adapter, payload, positionStart, itemCount, change);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemsInserted(adapter, payload, positionStart, itemCount);
        }
    }

    /**
     * Arguments keep their order: source position, target position, then count.
     */
    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemsMoved(adapter, payload, fromPosition, toPosition, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        ItemChangeListener listener = listenerRef.get();
        RecyclerView.Adapter adapter = adapterRef.get();
        if (listener != null && adapter != null) {
            listener.onItemsRemoved(adapter, payload, positionStart, itemCount);
        }
    }

}
