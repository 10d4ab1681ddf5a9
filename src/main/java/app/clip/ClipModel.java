/*
 * Holds a clip's items, its queue of typed operations, an overlay and output settings, and derives
 * from them the preview size, the frame fitted into a view, total duration and the item at a given
 * time. Items enter through addItem, which also queues a per-item operation through addOperation.
 * saveState and restoreState move all of this through a Bundle. restoreState must run before
 * getProvider or the thumbnail provider is used, because only it creates the overlay default, the
 * bitmap cache for the clipId session and the ClipThumbnailProvider, which reads items directly.
 */
package app.clip;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import app.obvilix.BitmapCacheHolder;

import com.ixlevia.clipstudio.coreclip.ClipOverlay;
import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipSettings;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.data.CropVideoCookie;
import com.ixlevia.clipstudio.data.RotateVideoCookie;
import com.ixlevia.clipstudio.operations.ClipOperation;
import com.ixlevia.clipstudio.operations.VideoOperation;

import java.util.ArrayList;

import bitmapcache.BitmapLruCache;

/**
 * Модель клипа: элементы (видео и изображения), очередь операций, оверлей и настройки.
 */

public class ClipModel {

    /**
     * The six keys name the Bundle entries written by saveState and read by restoreState; renaming
     * one makes state saved under the old key unreadable on restore.
     */
    private final String idKey = "clip.id";
    private final String nameKey = "clip.name";
    private final String itemsKey = "clip.items";
    private final String operationsKey = "clip.operations";
    private final String overlayKey = "clip.overlay";
    private final String settingsKey = "clip.settings";
    /**
     * clipId is stamped onto every item passed to addItem and also picks the bitmap cache session
     * in restoreState.
     */
    protected int clipId = 0;
    protected String clipName = "";
    protected ArrayList<ClipItem> items = new ArrayList<ClipItem>();
    protected ClipSettings settings = new ClipSettings();
    /**
     * Queue of operations; type 2 is the one getAudioCookie casts to AudioCookie, and addOperation
     * keeps a single one of it by replacing in place.
     */
    private ArrayList<ClipOperation> operations = new ArrayList<ClipOperation>();
    protected ClipOverlay overlay;
    /**
     * The transient fields never go into the Bundle; cache and provider stay null until
     * restoreState builds them.
     */
    protected final transient Context context;
    private transient BitmapLruCache cache;
    private transient ClipThumbnailSource provider;

    public ClipModel(Context context) {
        this.context = context;
    }

    /**
     * Добавляет операцию <code>operation</code> в очередь операций. Операция типа 2 заменяет уже
     * имеющуюся операцию того же типа.
     *
     * @return кол-во операций в очереди после добавления.
     */
    public int addOperation(ClipOperation operation) {
        // A null operation is dropped and the unchanged size is returned.
        if (operation == null)
            return operations.size();

        // Replacing at the found index keeps the type-2 operation's place in the queue; every
        // other type is appended, so repeated operations of those types accumulate.
        if (operation.type() == 2) {
            int audioIndex = indexOfOperation(operation.type());
            if (audioIndex != -1)
                operations.set(audioIndex, operation);
            else
                operations.add(operation);
        } else {
            operations.add(operation);
        }
        return operations.size();
    }

    /**
     * Добавляет элемент клипа и соответствующую ему операцию.
     *
     * @param item данные об элементе. Если null, ничего не будет добавлено.
     */
    public void addItem(ClipItem item) {
        if (item == null)
            return;

        // The item is tagged with the current clipId, which is 0 until restoreState reads one.
        item.setClipId(clipId);
        items.add(item);

        // Each video item gets its own type-3 operation and each image item a type-4 one, linked
        // by item id; items of any other ClipItem subclass get none.
        if (item instanceof ClipVideoItem) {
            ClipOperation operation = new ClipOperation(3, null);
            operation.setItemId(item.getId());
            addOperation(operation);
        } else if (item instanceof ClipImageItem) {
            ClipOperation operation = new ClipOperation(4, null);
            operation.setItemId(item.getId());
            addOperation(operation);
        }
    }

    /**
     * Расчет размеров превью на основе {@link #settings} и размеров и пропорций элементов из
     * {@link #items}. Результат вычисления записывается в <code>size</code>.
     *
     * @param size out-параметр. Объект будет содержать рассчитанные значения.
     */
    public void computeSize(Point size) {
        // -1 means no value found; the loop stops at the first video item, and photo sizes come
        // from non-video items seen before it, the last one overwriting earlier ones.
        int videoWidth = -1;
        int videoHeight = -1;
        int photoWidth = -1;
        int photoHeight = -1;
        for (ClipItem item : items) {
            if (item instanceof ClipVideoItem) {
                if (item.isRotated90()) {
                    videoHeight = item.getWidth();
                    videoWidth = item.getHeight();
                } else {
                    videoHeight = item.getHeight();
                    videoWidth = item.getWidth();
                }
                break;
            } else {
                // Both photo dimensions start as the item's longer side; photoHeight is recomputed
                // below from the aspect factor pW.
                photoWidth = Math.max(item.getWidth(), item.getHeight());
                photoHeight = Math.max(item.getWidth(), item.getHeight());
            }
        }
        // Priority: positive settings dimensions, then the first video's size, then a size derived
        // from the photos.
        if (settings.getWidth() > 0 && settings.getHeight() > 0)
            size.set(settings.getWidth(), settings.getHeight());
        else if (videoHeight != -1 && videoWidth != -1)
            size.set(videoWidth, videoHeight);
        else {
            // With no items photoWidth and photoHeight stay -1, so size becomes (-1,-1) and the
            // negative scale skips the 1280 clamp.
            if (items.size() > 0) {
                float itemWidth, itemHeight;
                // For an unrotated item the ratio is height/width and for a rotated one
                // width/height, the same form as aspectRatio in the loop below.
                if (items.get(0).isRotated90()) {
                    itemWidth = items.get(0).getWidth();
                    itemHeight = items.get(0).getHeight();
                } else {
                    itemWidth = items.get(0).getHeight();
                    itemHeight = items.get(0).getWidth();
                }

                float pW = itemWidth / itemHeight;
                for (ClipItem item : items) {
                    float aspectRatio;
                    if (item.isRotated90())
                        aspectRatio = item.getWidth() / (float) item.getHeight();
                    else
                        aspectRatio = item.getHeight() / (float) item.getWidth();

                    // pW moves toward 1 using the item nearest to square on the same side of 1;
                    // items on opposite sides of 1, or any square item, force 1.
                    if (pW > 1 && aspectRatio < 1 || pW < 1 && aspectRatio > 1) {
                        pW = 1f;
                        break;
                    }
                    if (aspectRatio < 1)
                        pW = Math.max(pW, aspectRatio);
                    else if (aspectRatio > 1)
                        pW = Math.min(pW, aspectRatio);
                    else {
                        pW = 1f;
                        break;
                    }
                }
                // Example: one unrotated 2000x1000 photo gives pW 0.5 and photoHeight 2000*0.5 =
                // 1000; the scale 2000/1280 = 1.5625 then yields 1280x640.
                photoHeight = (int) (photoWidth * pW);
            }
            size.set(photoWidth, photoHeight);
            // большая сторона ограничивается 1280 пикселями
            float scale = Math.max(size.x, size.y) / 1280f;
            if (scale > 1) {
                size.x = (int) (size.x / scale);
                size.y = (int) (size.y / scale);
            }
        }
    }

    /**
     * Возвращает {@link ClipOperation} по её <code>type</code> или null, если такой операции нет.
     */
    public ClipOperation getOperation(int type) {
        // If several operations share the type, the first one queued is returned.
        int l = indexOfOperation(type);
        return l != -1 ? operations.get(l) : null;
    }

    /**
     * Вписывает размер клипа (с учетом обрезки и поворота первого видео-фрагмента) в
     * <code>bounds</code> с сохранением пропорций и центрированием.
     *
     * @param bounds область, в которую вписывается клип
     * @param frame  out-параметр. Объект будет содержать рассчитанные значения.
     */
    public void fitToRect(Rect bounds, Rect frame) {
        // Only the first item is checked for crop and rotation, so later items never change the
        // fitted frame.
        Point size = new Point();
        computeSize(size);
        ClipItem item = getItem(0);
        if (item instanceof ClipVideoItem) {
            ClipVideoItem video = (ClipVideoItem) item;
            if (video.hasOperation(4)) {
                CropVideoCookie crop = (CropVideoCookie) video.getOperation(4).cookie();
                // Crop coordinates act as fractions of the size: 1280x720 cropped from x 0 to 0.5
                // becomes 640x720, truncated back to int by the compound assignment.
                size.x *= crop.getX2() - crop.getX1();
                size.y *= crop.getY2() - crop.getY1();
            }
            if (video.hasOperation(5)) {
                VideoOperation rotate = video.getOperation(5);
                if (rotate != null && rotate.cookie() != null && rotate.cookie() instanceof RotateVideoCookie) {
                    // Any angle whose absolute value modulo 180 is 90, such as 90, -90 or 270,
                    // swaps width and height; 0 and 180 leave them.
                    int angle = Math.abs(((RotateVideoCookie) rotate.cookie()).getAngle()) % 180;
                    if (angle == 90) {
                        int tmp = size.x;
                        size.x = size.y;
                        size.y = tmp;
                    }
                }
            }
        }

        // Taking the smaller ratio keeps the whole clip inside bounds. Example: bounds 1000x1000
        // and size 640x720 give scale 1.389, a 889x1000 rect shifted by 55.6, so frame becomes
        // (55,0,944,1000).
        float scale = Math.min(bounds.height() / (float) size.y, bounds.width() / (float) size.x);
        RectF dst = new RectF(0, 0, size.x, size.y);
        Matrix transform = new Matrix();
        transform.setScale(scale, scale);
        transform.mapRect(dst);
        // The offset is measured from the bounds' own top-left and ignores bounds.left and
        // bounds.top, so frame is in bounds-local coordinates.
        dst.offset((bounds.width() - dst.width()) * .5f, (bounds.height() - dst.height()) * .5f);
        frame.set((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    /**
     * Аудио-операция (при наличии).
     */
    public AudioCookie getAudioCookie() {
        // Returns null when no type-2 operation is queued; otherwise that operation's cookie cast
        // to AudioCookie.
        ClipOperation strack = getOperation(2);
        return strack == null ? null : ((AudioCookie) strack.cookie());
    }

    /**
     * Клип-оверлей.
     */
    public ClipOverlay getOverlay() {
        return overlay;
    }

    /**
     * Null until restoreState has run.
     */
    public ClipThumbnailSource getProvider() {
        return provider;
    }

    /**
     * Рассчитывает суммарную длительность всех элементов; при <code>noTrim == true</code> — без
     * учета обрезки видео-фрагментов.
     *
     * @see #getItemDuration(boolean, int)
     */
    protected long calcTotalDuration(boolean noTrim) {
        long result = 0;
        for (ClipItem item : items)
            result += !noTrim && item instanceof ClipVideoItem ? item.getDuration() : item.getRawDuration();
        return result;
    }

    protected long getItemDuration(boolean noTrim, int index) {
        // An out-of-range index throws instead of returning 0, so callers summing durations must
        // stay within 0..getItemCount()-1.
        if (index < 0 || index >= items.size())
            throw new IllegalArgumentException("invalid position: " + index + ", summary item count " + items.size());
        ClipItem item = items.get(index);
        return noTrim ? item.getRawDuration() : item.getDuration();
    }

    /**
     * Возвращает элемент по <code>index</code>. В случае, когда не удалось получить элемент по
     * указанному индексу — возвращается null.
     */
    public ClipItem getItem(int index) {
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    /**
     * Возвращает элемент, на который приходится время <code>linearTime</code>.
     * <p/>
     * Для поиска используются значения {@link #getItemDuration(boolean, int) длительности} всех
     * элементов.
     */
    public ClipItem getItemAt(long linearTime) {
        if (items.isEmpty())
            return null;
        long trimStartTime = 0;
        for (int nextIndex = 0; nextIndex < items.size(); nextIndex++) {
            ClipItem item = items.get(nextIndex);
            long trimEndTime = getItemDuration(false, nextIndex) + trimStartTime;

            // Each item covers [start, end) and only the last one also claims its end. Example
            // with durations 3000 and 2000: 2999 gives item 0, 3000 and 5000 give item 1, 5001 or
            // any negative time gives null.
            if (linearTime >= trimStartTime && (linearTime < trimEndTime || (linearTime == trimEndTime && nextIndex == items.size() - 1)))
                return item;

            trimStartTime = trimEndTime;
        }
        return null;
    }

    /**
     * Возвращает кол-во всех элементов клипа.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Возвращает высоту результат-видео.
     */
    public int getHeight() {
        // This is the settings value, which stays 0 on a fresh ClipSettings; computeSize then
        // falls back to the item sizes.
        return settings.getHeight();
    }

    /**
     * Возвращает ширину результат-видео.
     */
    public int getWidth() {
        return settings.getWidth();
    }

    /**
     * Возвращает кол-во элементов клипа, являющихся {@link ClipVideoItem}.
     */
    public int getVideoItemCount() {
        int result = 0;
        for (ClipItem item : items)
            if (item instanceof ClipVideoItem)
                result++;
        return result;
    }

    /**
     * Возвращает индекс {@link ClipOperation} в очереди операций или -1, если операция с указанным
     * <code>type</code> не найдена.
     */
    public int indexOfOperation(int type) {
        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i).type() == type)
                return i;
        }
        return -1;
    }

    /**
     * Возвращает <code>true</code> — в случае отсутствия элементов в клипе.
     *
     * @see #getItemCount()
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Восстанавливает состояние Клипа.
     */
    public void restoreState(Bundle state) {
        // A null state skips every read but still falls through to create the overlay, cache and
        // provider below.
        if (state != null) {
            clipId = state.getInt(idKey, 0);
            clipName = state.getString(nameKey, "");
            ArrayList<ClipItem> items = state.getParcelableArrayList(itemsKey);
            // Lists are replaced only when their key is present; otherwise the current items and
            // operations stay.
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
            ArrayList<ClipOperation> operations = state.getParcelableArrayList(operationsKey);
            if (operations != null) {
                this.operations.clear();
                this.operations.addAll(operations);
            }
            // The overlay is overwritten even when the key is absent, and the null is replaced by
            // a fresh ClipOverlay below.
            overlay = state.getParcelable(overlayKey);
            settings = state.getParcelable(settingsKey);
            if (settings == null)
                settings = new ClipSettings();
        }
        if (overlay == null)
            overlay = new ClipOverlay();

        // This runs after clipId is restored so the cache session matches the clip; every call
        // builds a new provider, and any listener set on the previous one is not carried over.
        cache = BitmapCacheHolder.getInstance().getCacheForSession(clipId);

        provider = new ClipThumbnailProvider(this, cache);
    }

    /**
     * Сохраняет состояние Клипа.
     */
    public void saveState(Bundle state) {
        // Unlike restoreState, a null Bundle is an error here.
        if (state == null)
            throw new IllegalArgumentException("Impossible to save Clip. saveInstanceState is NULL!");

        state.putInt(idKey, clipId);
        state.putString(nameKey, clipName);
        state.putParcelableArrayList(itemsKey, items);
        state.putParcelableArrayList(operationsKey, operations);
        state.putParcelable(overlayKey, overlay);
        state.putParcelable(settingsKey, settings);
    }

}
