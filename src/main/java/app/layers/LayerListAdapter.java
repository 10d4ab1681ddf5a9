/*
 * Builds the thumbnails for the layers list and binds each row to its layer. onBindViewHolder
 * picks a source by layer kind: a photo bitmap with its EXIF angle and alpha, a texture or
 * gradient loaded through Glide, or a bitmap drawn here for colors, text and stickers. Drawn
 * bitmaps are kept in one map, keyed by position or layer hash plus a fixed offset. moveItem swaps
 * entries in the shared list and moves the selection, and release empties the cache and detaches
 * listeners.
 */
package app.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import app.glide.bitmap.GlideImageLoader;
import app.model.MiniatureModel;
import app.model.MiniatureModelLambda;
import app.overlay.StickerRenderer;
import app.pager.BaseRecyclerAdapter;
import app.cache.ActionTracker2;
import app.cache.EffectTracker;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.data.LayerInfo;
import com.ixlevia.telmelix.collage.views.ImageDraggableView;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextFitter;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.EditorTextComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the layers with a thumbnail, a title, a selection mark and move up, move down and duplicate
 * buttons. Clicks on rows and buttons go to this adapter, with the row position as the view tag.
 */
public class LayerListAdapter extends BaseRecyclerAdapter<LayerListAdapter.LayerViewHolder> {
    /**
     * This is the list passed to the constructor, held by reference. moveItem swaps entries in it,
     * so the caller sees the new order too, and every position used here indexes into it.
     */
    private final List<LayerInfo> layers;

    /**
     * Cache for drawn thumbnails, keyed by a base value plus an offset: position + 2000 for
     * colors, layer hash + 2100 for text and layer hash + 2200 for stickers. Entries stay until
     * release() clears the map.
     */
    private final HashMap<Integer, Bitmap> bitmapCache;
    /**
     * This anti-aliased paint is reused for every text thumbnail, and createTextBitmap sets its
     * typeface and size before each use.
     */
    private final Paint paint;

    /**
     * Created by initTextRenderer on the first text thumbnail and reused for every later one.
     */
    private EditorTextComponent textRenderer;

    /**
     * Edge length in pixels of each drawn square thumbnail, read from the layers_photo_size
     * dimension.
     */
    private final int thumbSize;

    static class LayerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;

        View selectedIndicator;

        AppCompatImageButton moveUpButton;
        AppCompatImageButton moveDownButton;
        AppCompatImageButton deleteButton;

        LayerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumb);
            titleView = itemView.findViewById(R.id.title);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
            moveUpButton = itemView.findViewById(R.id.btn_move_to_top);
            moveDownButton = itemView.findViewById(R.id.btn_move_to_bottom);
            deleteButton = itemView.findViewById(R.id.btn_duplicate);
        }
    }

    public LayerListAdapter(Context context, List<LayerInfo> layers) {
        super(context);
        this.layers = layers;
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.layers_photo_size);
        bitmapCache = new HashMap<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Returns a square filled with the color layer's payload. onBindViewHolder passes the row's
     * view id, which it has just set to the position.
     */
    private Bitmap createColorBitmap(int position) {
        // Keyed by position, so a different color layer later bound at the same position reuses the
        // bitmap already cached there, repainted with its own color. For example, position 3 uses key 2003.
        final int key = position + 2000;
        final LayerInfo item = layers.get(position);
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) {
            bitmap.eraseColor((int) item.getPayload());
            return bitmap;
        }

        bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_4444);
        // For a color layer getPayload() must hold an Integer ARGB value; the cast unboxes it.
        bitmap.eraseColor((int) item.getPayload());
        bitmapCache.put(key, bitmap);

        return bitmap;
    }

    /**
     * Draws a sticker thumbnail once per hash value and afterwards returns the cached bitmap
     * without redrawing, so the thumbnail changes only when the layer's hashCode changes.
     */
    private Bitmap createSvgBitmap(SvgCookies svgCookies, int hash) {
        final int key = hash + 2200;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // These setters change the cookie object itself, which onBindViewHolder passes straight
        // from the layer payload, so the reset offsets, scale and position stay on it after
        // drawing. Float.MIN_VALUE is the smallest positive float, not a negative value.
        svgCookies.setLeftOffset(Float.MIN_VALUE);
        svgCookies.setTopOffset(Float.MIN_VALUE);
        svgCookies.setScaleX(1.0f);
        svgCookies.setScaleY(1.0f);
        svgCookies.setX(0.0f);
        svgCookies.setY(0.0f);
        svgCookies.setDiff(1.0f);
        StickerRenderer.drawStickerSimple(canvas, svgCookies);
        bitmapCache.put(key, bitmap);

        return bitmap;
    }

    /**
     * Draws a text thumbnail into a cached square, once per hash value. The text size is 14% of
     * thumbSize. The fitting limit is 65% for the SVG draw type or text on a path, and 97%
     * otherwise. With thumbSize 200, that gives size 28 and a limit of 130 or 194.
     */
    private Bitmap createTextBitmap(TextCookie textCookie, int hash) {
        final int key = hash + 2100;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        if (textRenderer == null) {
            initTextRenderer();
        }

        bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        try {
            textRenderer.reset();
            textRenderer.applyCookie(textCookie, true);
            textRenderer.setTextSize((int) (thumbSize * 0.14f));
            textRenderer.setRotation(0.0f);
            textRenderer.reset();
            textRenderer.setLayoutOptions(false, false);
            // The paint copies the renderer's typeface and size because it is the paint TextFitter
            // measures with on the horizontal branch.
            paint.setTypeface(textRenderer.getTypeface());
            paint.setTextSize((int) (thumbSize * 0.14f));

            int textSize;
            if (textCookie.getDrawType() == DrawFigureBgHelper.DrawType.SVG || textCookie.getTextPathCookie() != null) {
                textSize = (int) (thumbSize * 0.65f);
            } else {
                textSize = (int) (thumbSize * 0.97);
            }

            if (textCookie.isVertical()) {
                // trim the text until it fits, then end it with an ellipsis line
                float txtHeight = textRenderer.getTextBounds().height();
                StringBuilder stringBuilder = new StringBuilder(textCookie.getText());
                // Only text taller than the limit is changed. The last character is removed and
                // the height remeasured until the text fits. Then a trailing space is turned into
                // a line break, or a break is added unless one already ends the text, and "..." is
                // appended.
                if (txtHeight > textSize) {
                    while (txtHeight > textSize) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        textRenderer.setText(stringBuilder.toString());
                        textRenderer.measure();
                        txtHeight = textRenderer.getTextBounds().height();
                    }
                    char lastChar = stringBuilder.charAt(stringBuilder.length() - 1);
                    if (lastChar == ' ') {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        stringBuilder.append("\n");
                    } else if (lastChar != '\n') {
                        stringBuilder.append("\n");
                    }
                    textRenderer.setText(stringBuilder.append("...").toString());
                }
            } else {
                textRenderer.setText(TextFitter.truncateWithEmoji(textCookie.getText(), textSize, paint));
            }
            textRenderer.setShadowEnabled(textCookie.getShadowRadius() > 0);
            textRenderer.finishLayout();
            textRenderer.setAlignment(5);
            textRenderer.invalidateLayout();
            textRenderer.updateBounds();
            textRenderer.draw(canvas);
        } catch (Exception ignored) {
        }
        // This is also reached after any exception while drawing, for example when vertical text
        // is trimmed to nothing and index -1 is used. In that case a blank or partly drawn bitmap
        // is still cached and returned for this hash.
        bitmapCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Called only from createTextBitmap, the first time a text thumbnail is needed.
     */
    private void initTextRenderer() {
        textRenderer = new EditorTextComponent(context, 0);
        textRenderer.setBounds(new Rect(0, 0, thumbSize, thumbSize));
        textRenderer.setMirrored(false);
        textRenderer.setEditable(false);
        textRenderer.setSelected(false);
    }

    private void applyThumbnail(LayerViewHolder holder, Bitmap bitmap, float angle) {
        applyThumbnailWithAlpha(holder, bitmap, angle, 255);
    }

    /**
     * Center-crops the bitmap and sets rotation and alpha (0 to 255) on the image view itself.
     * applyThumbnail passes 255, which is fully opaque.
     */
    private void applyThumbnailWithAlpha(LayerViewHolder holder, Bitmap bitmap, float angle, int alpha) {
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setImageBitmap(bitmap);
        holder.thumbnail.setRotation(angle);
        holder.thumbnail.setImageAlpha(alpha);
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position, and onCreateViewHolder runs once for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Besides the cache, this detaches the selection listener, the tracker listener and the
     * MiniatureModelLambda entry.
     */
    public void release() {
        clearSelectionListener();
        bitmapCache.clear();

        ActionTracker2.obtain().setListener(null);
        EffectTracker.obtain().clearForClass(MiniatureModelLambda.class);
    }

    /**
     * Swaps two layers and notifies both rows. A toPosition outside the list is ignored, but
     * fromPosition must be a valid index or Collections.swap throws IndexOutOfBoundsException. The
     * selection moves to toPosition unless toPosition is already selected. With row 2 selected,
     * moving 2 to 3 selects 3, while moving 1 to 2 leaves 2 selected, which now holds the layer
     * from 1.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (toPosition >= 0 && toPosition < layers.size()) {
            boolean isSelectedItem = toPosition != selectedPosition;

            Collections.swap(layers, fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            if (isSelectedItem) {
                setSelectedPosition(toPosition);
            }
        }
    }

    @NonNull
    @Override
    public LayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layers_list_item, parent, false);

        return new LayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LayerViewHolder holder, int position) {
        // The id and every tag hold the position, and createColorBitmap reads the id back as the
        // position.
        holder.itemView.setId(position);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        holder.moveUpButton.setTag(position);
        // With 5 layers, move up is enabled at positions 0 to 2 and move down at 1 to 3. With one
        // layer, both are disabled.
        holder.moveUpButton.setEnabled(layers.size() > 1 && position < layers.size() - 2);
        holder.moveUpButton.setOnClickListener(this);

        holder.moveDownButton.setTag(position);
        holder.moveDownButton.setEnabled(layers.size() > 1 && position > 0 && position < layers.size() - 1);
        holder.moveDownButton.setOnClickListener(this);

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);

        LayerInfo info = layers.get(position);
        holder.titleView.setText(info.getDisplayName());
        // Reset first so that a rotation or alpha from an earlier bind does not carry over to
        // kinds that only set the image.
        holder.thumbnail.setRotation(0.0f);
        holder.thumbnail.setImageAlpha(255);
        if (info.isPhoto()) {
            Bitmap bitmap = info.getBitmap();
            int alpha = 255;
            float angle = 0;
            if (info.getPayload() instanceof ImageDraggableView.ImageDraggableViewData) {
                ImageDraggableView.ImageDraggableViewData data = (ImageDraggableView.ImageDraggableViewData) info.getPayload();
                // Without view data, the photo shows unrotated and fully opaque.
                angle = data.angleExif;
                alpha = data.viewAlpha;
            }
            applyThumbnailWithAlpha(holder, bitmap, angle, alpha);
        } else if (info.isBackground()) {
            // texture or gradient
            int textureId = -1;
            Bitmap bitmap = null;
            // getPayload() is either a bare texture id or view data carrying an id and maybe a bitmap. -1
            // means no id was found.
            if (info.getPayload() instanceof Integer) {
                textureId = (int) info.getPayload();
            } else if (info.getPayload() instanceof ImageDraggableView.ImageDraggableViewData) {
                textureId = ((ImageDraggableView.ImageDraggableViewData) info.getPayload()).textureId;
                bitmap = info.getBitmap();
            }

            // A bitmap on the layer wins over the id. An id alone loads the gradient or texture
            // model through Glide. When neither is found, or the model is null, the thumbnail
            // keeps whatever image the holder already had.
            if (textureId != -1 && bitmap == null) {
                MiniatureModel miniatureModel = null;
                if (GradientManager.isGradientId(textureId)) {
                    miniatureModel = GradientManager.getInstance().getGradientTexture(textureId).getModel();
                } else {
                    miniatureModel = TextureRepository.getInstance().getTexture(textureId).getModel();
                }

                if (miniatureModel != null) {
                    GlideImageLoader.loadWithView(miniatureModel, holder.thumbnail);
                }
            } else if (bitmap != null){
                applyThumbnail(holder, bitmap, 0);
            }
        } else if (info.isBackgroundColor()) {
            // color
            holder.thumbnail.setImageBitmap(createColorBitmap(holder.itemView.getId()));
        } else if (info.isText()) {
            // The renderer gets a copy made with TextCookie's copy constructor, not the layer's
            // own cookie. The cache key is the layer's hashCode.
            TextCookie textCookie = new TextCookie((TextCookie) layers.get(position).getPayload());
            holder.thumbnail.setImageBitmap(createTextBitmap(textCookie, info.hashCode()));
        } else if (info.isSticker()) {
            SvgCookies svgCookies = (SvgCookies) info.getPayload();
            holder.thumbnail.setImageBitmap(createSvgBitmap(svgCookies, info.hashCode()));
        }
        bindSelection(holder, position);
    }

    @Override
    public int toAdapterPosition(int favoritesIndex) {
        return favoritesIndex;
    }

    @Override
    public void bindSelection(@NonNull LayerViewHolder holder, int position) {
        holder.selectedIndicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }
}
