/*
 * Shows a RecyclerView list of square previews, one for each frame layout that can hold the
 * current photos. setPhotos starts an AsyncTask that works off the main thread. It picks layouts
 * from LayoutFactory by area count and by whether areas and photos are portrait, landscape or
 * square. It then loads thumbnails with Glide, places each photo into an area of matching shape
 * and draws each frame into a bitmap held in bitmaps. Only onPostExecute swaps the new list into
 * frames and asks VariantsAdapterListener to scroll. A short tap on a preview sends its layout
 * mode, orientation and placed photos to VariantClickListener, and release or detaching cancels a
 * running load.
 */
package com.ixlevia.telmelix.visual.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.belnebex.visual.BelnebexChooserActivity;
import com.ixlevia.belnebex.visual.components.frames.CArea;
import com.ixlevia.belnebex.visual.components.frames.CMarker;
import com.ixlevia.belnebex.visual.components.frames.FrameRenderer;
import app.frames.layout.LayoutFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class VariantsAdapter extends RecyclerView.Adapter<VariantsAdapter.VariantHolder> implements View.OnClickListener, View.OnTouchListener {
    /**
     * Sorting uses the ordinal, so sorted lists run PORT, LAND, SQUARE, with squares always last.
     */
    private enum Ratio {
        PORT,
        LAND,
        SQUARE
    }
    
    /**
     * Photos of the current list, replaced by setPhotos on the main thread; a running load works
     * on its own copy, while assignPhotosToFrame indexes into this list by photo position.
     */
    private ArrayList<PhotoPath> photoPaths;

    private Context context;
    private VariantsAdapterListener updateListener;
    private VariantClickListener clickListener;
    private int variantSize;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Shown list: each layout with the shape of each of its areas, in area order; replaced only in
     * onPostExecute and cleared by setPhotos for an empty list.
     */
    private ArrayList<Pair<FrameRenderer, Ratio[]>> frames;
    /**
     * One drawn preview per list position; loads reuse the bitmap at an index when there is one,
     * and the list only shrinks through recycleBitmaps.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Thumbnail per photo, filled by the background load and pruned by setPhotos on the main
     * thread. Within this adapter its bitmaps are only checked by key, and its emptiness gates
     * onBindViewHolder.
     */
    private Map<PhotoPath, Bitmap> bitmapCache;
    private long touchDownTime;
    private Random random;

    /**
     * Index of each photo in photoPaths with its shape, in photo order; rebuilt by
     * buildFrameRatios and read by assignPhotosToFrame.
     */
    private List<Pair<Integer, Ratio>> photoRatios = new ArrayList<>();
    /**
     * Scratch copy of photoRatios; assignPhotosToFrame removes each photo from it once placed, so
     * no photo goes into two areas of one frame.
     */
    private List<Pair<Integer, Ratio>> remainingRatios = new ArrayList<>();
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Orders by shape only; Collections.sort is stable, so photos of the same shape keep their
     * index order.
     */
    private Comparator<Pair<Integer, Ratio>> pairComparator = (lhs, rhs) -> compareRatioPairs(lhs, rhs);

    private Comparator<Ratio> ratioComparator = (lhs, rhs) -> compareRatios(lhs, rhs);

    /**
     * Index of the frame whose layout mode equals the chooser's selected frame id, found by the
     * background load and exposed through getSelectedPosition; it keeps its old value when no
     * frame matches.
     */
    private int selectedPosition;
    /**
     * Set by each load that keeps frames and compared with each frame's layout mode to mark the
     * selected preview.
     */
    private int selectedId;

    /**
     * Taps are reported only when the context implements VariantClickListener; every preview view
     * shares one square layout params of size pixels, and the first load starts at once through
     * setPaths.
     */
    public VariantsAdapter(Context context, ArrayList<String> paths, int size, VariantsAdapterListener listener) {
        this.context = context;
        this.updateListener = listener;
        if (context instanceof VariantClickListener) {
            this.clickListener = (VariantClickListener) context;
        }

        variantSize = size;
        layoutParams = new FrameLayout.LayoutParams(variantSize, variantSize);

        frames = new ArrayList<>();
        bitmaps = new ArrayList<>();
        bitmapCache = new ConcurrentHashMap<>();
        random = new Random();

        setPaths(paths);
    }

    /**
     * Wraps each path string with PhotoPath.create, in order, and hands the list to setPhotos,
     * which starts a new load.
     */
    public void setPaths(ArrayList<String> paths) {
        ArrayList<PhotoPath> photos = new ArrayList<>();
        for (String path : paths) {
            photos.add(PhotoPath.create(path));
        }
        setPhotos(photos);
    }

    /**
     * cancel(false) does not interrupt a running load, but a cancelled AsyncTask skips
     * onPostExecute, so its frames are never shown; after recycling, onBindViewHolder returns
     * early because the cache is empty.
     */
    public void release() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        recycleBitmaps();
    }

    /**
     * Keeps a frame when the sorted photo ratios and the sorted area ratios agree pair by pair. A
     * SQUARE on either side matches anything. Photos LAND, PORT and frame SQUARE, PORT still
     * match, because sorted they pair PORT with PORT and LAND with SQUARE.
     */
    private SparseArray<Ratio[]> filterFramesByRatio(SparseArray<Ratio[]> frames, List<Pair<Integer, Ratio>> photoRatios) {
        // Photo shapes are sorted once; each frame's shapes are sorted on a copy, so the array put
        // into the result keeps area order for assignPhotosToFrame.
        SparseArray<Ratio[]> result = new SparseArray<>();
        List<Pair<Integer, Ratio>> sortedRatios = new ArrayList<>(photoRatios);
        Collections.sort(sortedRatios, pairComparator);
        
        for (int i = 0; i < frames.size(); i++) {
            int frameId = frames.keyAt(i);
            
            Ratio[] ratios = frames.get(frameId);
            Ratio[] frameRatios = ratios.clone();
            Arrays.sort(frameRatios, ratioComparator);

            boolean match = true;
            int j = 0;
            for (Pair<Integer, Ratio> photoRatio : sortedRatios) {
                Ratio photoRatioValue = photoRatio.second;
                // j walks the sorted frame shapes beside the sorted photo shapes; buildFrameRatios
                // only passes frames with at least as many areas as photos, so extra frame areas
                // go unchecked.
                Ratio frameRatio = frameRatios[j++];
                if (photoRatioValue == Ratio.SQUARE || frameRatio == Ratio.SQUARE) {
                    continue;
                }
                // Example: photos PORT, PORT against frame PORT, LAND fail at the second pair,
                // since PORT and LAND differ and neither is SQUARE.
                if (photoRatioValue.ordinal() != frameRatio.ordinal()) {
                    match = false;
                    break;
                }
            }
            
            if (match) {
                result.put(frameId, ratios);
            }
        }
        return result;
    }

    /**
     * Maps layout index to area shapes for every layout whose area count equals the photo count,
     * or, when none does, every layout with more areas, then filters by shape. As a side effect it
     * rebuilds photoRatios.
     */
    private SparseArray<Ratio[]> buildFrameRatios(ArrayList<PhotoPath> paths) {
        int size = paths.size();
        
        // getType() is used here as the number of layouts, scanned from index 0.
        int count = LayoutFactory.getInstance().getType();
        SparseArray<Ratio[]> frames = new SparseArray<>();
        for (int i = 0; i < count; i++) {
            FrameRenderer frame = LayoutFactory.getInstance().getLayout(i);
            if (size == frame.getAreas().size()) {
                List<CArea> areas = frame.getAreas();
                Ratio[] ratios = new Ratio[areas.size()];
                for (int j = 0; j < areas.size(); j++) {
                    CArea area = areas.get(j);
                    Vector<CMarker> m = area.markers;
                    // An area's shape needs its first three markers: the vertical distance from
                    // marker 0 to 1 is compared with the horizontal distance from marker 1 to 2.
                    // Example: markers at (0,0), (0,100), (50,100) give 100 against 50, so compare
                    // returns 1 and the area is PORT.
                    int wDivide  = Float.compare(Math.abs(m.elementAt(1).getPosY()  - m.elementAt(0).getPosY()), Math.abs(m.elementAt(2).getPosX() - m.elementAt(1).getPosX()));
                    ratios[j] = toRatio(wDivide);
                }
                frames.put(i, ratios);
            }
        }

        // no frame has exactly as many areas as photos: take the frames with more areas
        if (frames.size() == 0) {
            // Scanned from the last index down, but the SparseArray keeps its keys sorted, so the
            // result's order is the same either way.
            for (int i = count - 1; i >= 0; i--) {
                FrameRenderer frame = LayoutFactory.getInstance().getLayout(i);
                if (frame.getAreas().size() > size) {
                    List<CArea> areas = frame.getAreas();
                    Ratio[] ratios = new Ratio[areas.size()];
                    for (int j = 0; j < areas.size(); j++) {
                        CArea area = areas.get(j);
                        List<CMarker> m = area.markers;
                        int wDivide  = Float.compare(Math.abs(m.get(1).getPosY()  - m.get(0).getPosY()), Math.abs(m.get(2).getPosX() - m.get(1).getPosX()));
                        ratios[j] = toRatio(wDivide);
                    }
                    frames.put(i, ratios);
                }
            }
        }

        // photoRatios is a shared field, refilled here on the load's thread.
        photoRatios.clear();
        for (int i = 0; i < size; i++) {
            ImageInfo info = OrientationUtils.getRotationInfo(paths.get(i));
            int wh[] = BitmapLoader.getImageBounds(paths.get(i), 0);
            // width and height are swapped for rotated photos
            if (info.isRotated()) {
                // Example: bounds 400 and 300 give 400 - 300 = 100 and PORT here, but 300 - 400 =
                // -100 and LAND in the branch below.
                photoRatios.add(Pair.create(i, toRatio(wh[0] - wh[1])));
            } else {
                photoRatios.add(Pair.create(i, toRatio(wh[1] - wh[0])));
            }
        }

        return filterFramesByRatio(frames, photoRatios);
    }

    /**
     * Maps the sign of a difference or comparison to a shape: negative is LAND, positive PORT,
     * zero SQUARE.
     */
    private Ratio toRatio(int wDivide) {
        if (wDivide < 0) return Ratio.LAND;
        else if (wDivide > 0) return Ratio.PORT;
        else return Ratio.SQUARE;
    }
    
    /**
     * Fills each area with the first unplaced photo of the area's exact shape, in index order,
     * else a random unplaced one. Example: photos 0 PORT and 1 LAND into areas LAND, PORT put
     * photo 1 in area 0 and photo 0 in area 1. Areas reached after every photo is placed stay
     * without a photo.
     */
    private void assignPhotosToFrame(List<Pair<FrameRenderer, Ratio[]>> frames, int position) {
        remainingRatios.clear();
        remainingRatios.addAll(photoRatios);

        Pair<FrameRenderer, Ratio[]> pair = frames.get(position);
        Ratio[] ratios = pair.second;
        FrameRenderer frame = pair.first;
        for (int j = 0; j < frame.getAreas().size(); j++) {
            Ratio ratio = ratios[j];
            Iterator<Pair<Integer, Ratio>> iterator = remainingRatios.iterator();
            int pos = -1;
            while (iterator.hasNext()) {
                Pair<Integer, Ratio> pairRatio = iterator.next();
                if (pairRatio.second == ratio) {
                    pos = pairRatio.first;
                    iterator.remove();
                    break;
                }
            }
            // no photo with a matching ratio left: take a random one
            if (pos == -1 && !remainingRatios.isEmpty()) {
                pos = remainingRatios.remove(random.nextInt(remainingRatios.size())).first;
            }

            CArea area = frame.getAreas().get(j);
            area.loadPhoto(null);
            // The bounds check guards against photoPaths having been replaced by setPhotos while
            // this load ran, since the indexes come from the load's own copy.
            if (pos > -1 && pos < photoPaths.size()) {
                PhotoPath path = photoPaths.get(pos);
                // As the frame editor fills an area: the photo decoded at the area's size, centred.
                if (area.setPhoto(path, true)) {
                    area.centerInView(true);
                }
            }
        }
    }

    /**
     * Counts the shown frames, not the frames of a load still running.
     */
    @Override
    public int getItemCount() {
        return frames.size();
    }

    /**
     * Only the drawn previews are recycled; the cache's thumbnails are just removed from the map.
     * Called by release and by setPhotos for an empty list.
     */
    public void recycleBitmaps() {
        for (Bitmap b : bitmaps) {
            b.recycle();
        }
        
        bitmaps.clear();
        bitmapCache.clear();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The selector view carries the layout mode as its id, the landscape flag as its default tag
     * and the position under R.id.custom_tag, all read by onClick.
     */
    @Override
    public void onBindViewHolder(VariantHolder holder, int position) {
        // Until a load has cached at least one thumbnail, the holder is left unbound.
        if (bitmapCache.isEmpty()) {
            return;
        }

        Pair<FrameRenderer, Ratio[]> pair = frames.get(position);
        FrameRenderer frame = pair.first;
        Bitmap bitmap = position < bitmaps.size() ? bitmaps.get(position) : null;
        
        holder.selectorView.setSelected(selectedId == frame.getLayoutMode());
        holder.selectorView.setId(frame.getLayoutMode());
        holder.selectorView.setOnTouchListener(this);
        // Layout params are set here because onCreateViewHolder inflates without a parent.
        holder.selectorView.setLayoutParams(layoutParams);
        holder.selectorView.setOnClickListener(this);
        
        // With no drawn preview the default tag is cleared and the image is not replaced.
        if (bitmap == null || bitmap.isRecycled()) {
            holder.selectorView.setTag(null);
            return;
        } else {
            // Landscape when the frame's aspect width exceeds its aspect height.
            boolean isLandscape = frame.getAspectWidth() > frame.getAspectHeight();
            holder.selectorView.setTag(isLandscape);
            holder.selectorView.setTag(R.id.custom_tag, position);
        }
        
        holder.image.setImageBitmap(bitmap);
    }

    @Override
    public VariantHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View frameView = View.inflate(viewGroup.getContext(), R.layout.variant_item, null);
        return new VariantHolder(frameView);
    }

    /**
     * Reports a tap on a bound preview: the position under R.id.custom_tag picks the frame, and
     * the photos placed in its areas, empty areas skipped, go to the listener with the view id,
     * which is the frame's layout mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag(R.id.custom_tag) != null) {
            selectedId = (Integer) v.getTag(R.id.custom_tag);

            // A missing default tag counts as not landscape.
            boolean isLandscape = v.getTag() != null ? (Boolean) v.getTag() : false;
            List<PhotoPath> photos = new ArrayList<>();
            List<CArea> areas = frames.get(selectedId).first.getAreas();
            for (CArea area : areas) {
                PhotoPath p = area.getPhoto();
                if (p != null) {
                    photos.add(p);
                }
            }

            clickListener.onVariantClick(v.getId(), isLandscape, photos);
        }
    }

    /**
     * Cancelling keeps a running load from applying its frames once the list is detached.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns true for every event, so the view's own click handling never runs and onClick is
     * called from here. A press released within 400 ms counts as a click and leaves the view
     * selected; a longer press or a cancel clears the selection.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.setSelected(true);
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if ((System.currentTimeMillis() - touchDownTime) < 400) {
                    v.setSelected(true);
                    onClick(v);
                } else {
                    v.setSelected(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Orders pairs by shape ordinal alone; the photo index is ignored.
     */
    private static int compareRatioPairs(Pair<Integer, Ratio> lhs, Pair<Integer, Ratio> rhs) {
        if (lhs.second.ordinal() < rhs.second.ordinal()) {
            return -1;
        } else if (lhs.second.ordinal() > rhs.second.ordinal()) {
            return 1;
        }
        return 0;
    }

    /**
     * Same order as compareRatioPairs, for bare shapes.
     */
    private static int compareRatios(Ratio lhs, Ratio rhs) {
        if (lhs.ordinal() < rhs.ordinal()) {
            return -1;
        } else if (lhs.ordinal() > rhs.ordinal()) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Holds the preview image and the selector view that takes taps, tags and the selected state.
     */
    static class VariantHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View selectorView;

        VariantHolder(View frameView) {
            super(frameView);
            image = frameView.findViewById(R.id.image);
            selectorView = frameView.findViewById(R.id.selector_view);
        }
    }

    /**
     * id is the frame's layout mode; photoPaths are the photos placed in the frame's areas, in
     * area order.
     */
    public interface VariantClickListener {
        void onVariantClick(int id, boolean isLandscape, List<PhotoPath> photoPaths);
    }

    /**
     * Called from onPostExecute each time a load's frames are shown.
     */
    public interface VariantsAdapterListener {
        void scrollToSelected();
    }

    /**
     * Replaces the photos and starts a load for them, cancelling any running one; an empty list
     * clears frames and previews at once, without a load.
     */
    @SuppressLint("StaticFieldLeak")
    public void setPhotos(ArrayList<PhotoPath> photos) {
        photoPaths = photos;
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        
        // drop cached bitmaps of photos that are no longer in the list
        Iterator<Map.Entry<PhotoPath, Bitmap>> iterator = bitmapCache.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!photoPaths.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }
        
        if (photoPaths.isEmpty()) {
            frames.clear();
            recycleBitmaps();
            notifyDataSetChanged();
            return;
        }

        // The load works on a copy, so a later setPhotos cannot change the list under it.
        ArrayList<PhotoPath> paths = new ArrayList<>(photoPaths);
        loadTask = new AsyncTask<Void, Void, Void>() {
            // The frames this load draws. The list shows them from onPostExecute, on the main
            // thread; until then it keeps the frames it shows.
            private ArrayList<Pair<FrameRenderer, Ratio[]>> loadedFrames = frames;

            @Override
            protected Void doInBackground(Void... voids) {
                int size = paths.size();
                ArrayList<Pair<FrameRenderer, Ratio[]>> tempFrames = new ArrayList<>();
                // Also rebuilds photoRatios for this load's photos.
                SparseArray<Ratio[]> frameRatios = buildFrameRatios(paths);

                // pixel2 is two dp and minRect is the preview size less four dp. Example: a 200 px
                // preview at 3 px per dp gives pixel2 6 and minRect 188, passed as the frame
                // bounds below.
                int pixel2 = context.getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
                int minRect = variantSize - pixel2 * 2;
                int backgroundColor = ThemeUtils.getAttributeColor(context, R.attr.colorPrimaryLite);

                for (int i = 0; i < frameRatios.size(); i++) {
                    int frameIndex = frameRatios.keyAt(i);
                    Ratio[] ratios = frameRatios.get(frameIndex);

                    // Frame objects come from LayoutFactory and are configured in place for preview
                    // drawing.
                    FrameRenderer frame = LayoutFactory.getInstance().getLayout(frameIndex);
                    // Only layouts with exactly one area per photo are previewed; layouts from the
                    // fallback in buildFrameRatios, which have more areas, are left out.
                    if (size == frame.getAreas().size()) {
                        frame.setAspectRatio(1.0f, 1.0f);
                        frame.setBorderWidth(0);
                        frame.setBackgroundColor(backgroundColor);
                        frame.setFrameBounds(pixel2, pixel2, minRect, minRect);
                        frame.setDrawDirectly(true);
                        // The areas' outlines are built at these bounds, as the frame editor
                        // builds them before its photos are placed.
                        for (CArea area : frame.getAreas()) {
                            area.refreshShapePath();
                        }

                        tempFrames.add(Pair.create(frame, ratios));
                    }
                }

                // When no layout is kept, loadedFrames stays the list already shown and the
                // selection is left alone.
                if (!tempFrames.isEmpty()) {
                    loadedFrames = tempFrames;

                    // The selection comes from the chooser's static selectedFrameId;
                    // selectedPosition becomes the index of the frame with that layout mode.
                    selectedId = BelnebexChooserActivity.selectedFrameId;
                    int position = 0;
                    for (Pair<FrameRenderer, Ratio[]> pair : loadedFrames) {
                        if (pair.first.getLayoutMode() == selectedId) {
                            selectedPosition = position;
                            break;
                        }
                        position++;
                    }
                }

                for (PhotoPath path : paths) {
                    if (bitmapCache.containsKey(path)) {
                        continue;
                    }
                    // Thumbnails load at half the preview size, from the content Uri when the
                    // photo has one and from its file path otherwise; photos already cached are
                    // skipped.
                    Future<Bitmap> bitmapTarget;
                    if (!TextUtils.isEmpty(path.getUri())) {
                        bitmapTarget = Glide.with(context)
                                .asBitmap()
                                .load(Uri.parse(path.getUri()))
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .submit(variantSize / 2, variantSize / 2);
                    } else {
                        bitmapTarget = Glide.with(context)
                                .asBitmap()
                                .load(path.getPath())
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .submit(variantSize / 2, variantSize / 2);
                    }
                    try {
                        // get() blocks this background thread until Glide finishes; a photo that
                        // fails to load is left out of the cache.
                        bitmapCache.put(path, bitmapTarget.get());
                    } catch (Exception ignore) {
                        // ignored
                    }
                }

                // Draws every frame to be shown, placing photos first; when no layout was kept,
                // this redraws the frames already shown into the same bitmaps.
                for (int i = 0; i < loadedFrames.size(); i++) {
                    FrameRenderer frame = loadedFrames.get(i).first;

                    assignPhotosToFrame(loadedFrames, i);

                    // Bitmaps are reused by index across loads, so a new one is made only when the
                    // list outgrows them.
                    if (i >= bitmaps.size()) {
                        bitmaps.add(Bitmap.createBitmap(variantSize, variantSize, Bitmap.Config.ARGB_4444));
                    }
                    Bitmap b = i < bitmaps.size() ? bitmaps.get(i) : null;
                    // A bitmap recycled meanwhile, as release does, is skipped instead of drawn.
                    if (b != null && !b.isRecycled()) {
                        b.eraseColor(backgroundColor);
                        frame.draw(new Canvas(b));
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread only if the load was not cancelled; it is the one place
                // a finished load reaches the shown list.
                frames = loadedFrames;
                notifyDataSetChanged();
                updateListener.scrollToSelected();
            }
        }.execute((Void) null);
    }
}
