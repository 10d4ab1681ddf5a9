/*
 * Shows an editable list of gradient stops, one row per stop, each with a color preview, a
 * position slider and buttons to move, remove or select that stop. It works directly on the
 * caller's stops list and keeps a selectedIndex into it, which the preview highlight, the color
 * getter and setter, and the remove logic all follow. Every change notifies RecyclerView and then
 * each StopListener with an action code: 1 after an add, and 0 after any change to colors or
 * thresholds. Moves left and right report 2 and 3 with the new index; a slider touch start reports
 * 4, and a committed slider value reports 5. With autoDistribute on, adds and removes spread all
 * thresholds evenly from 0 to 1.
 */
package app.pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gradient2.GradientStop;
import listeners.CustomScrollBarListener;
import listeners.FragmentCallbackC;
import app.resources.R;

import com.google.android.material.textfield.TextInputEditText;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.GradientColorPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradientStopAdapter extends RecyclerView.Adapter<GradientStopAdapter.StopViewHolder>
    implements View.OnClickListener, CustomScrollBarListener {
    /**
     * Listeners are notified in the order they were added, and null entries are skipped.
     */
    private List<GradientStopAdapter.StopListener> listeners;
    private ArrayList<GradientStop> stops;
    /**
     * Index of the highlighted stop, starting at 0. The color getter and setter read it, so they
     * need at least one stop.
     */
    private int selectedIndex;
    /**
     * Checker drawable built on first use and shared by every row whose stop is transparent.
     */
    private BitmapDrawable checkerBackground;

    private final int maxStops = 100;
    private boolean autoDistribute;

    public GradientStopAdapter(StopListener listener, ArrayList<GradientStop> stops) {
        autoDistribute = true;
        listeners = new ArrayList<>();
        listeners.add(listener);

        // The list is stored as passed, so adds, removes and swaps made here change the caller's
        // list.
        this.stops = stops;
    }

    public void addListener(StopListener l) {
        listeners.add(l);
    }

    /**
     * The old selection is redrawn first so its highlight clears. The stop is then appended and
     * becomes the selection. With autoDistribute, every row is rebound, because all thresholds may
     * have moved.
     */
    private void addStop(GradientStop stop) {
        if (stops.size() > 0) {
            notifyItemChanged(selectedIndex);
        }

        stops.add(stop);
        selectedIndex = stops.size() - 1;
        notifyItemInserted(selectedIndex);

        if (autoDistribute) {
            distributeStops();
            notifyItemRangeChanged(0, stops.size());
        }

        notifyListeners(1);
    }

    /**
     * New stops start at threshold 0.5, which distributeStops replaces when autoDistribute is on.
     */
    public void addDefaultStop(int color) {
        GradientStop stop = new GradientStop(0.5f, color);
        addStop(stop);
    }

    public void setSelectedStopColor(int color) {
        final GradientStop selectedStop = stops.get(selectedIndex);
        selectedStop.setColor(color);
        notifyItemChanged(selectedIndex);

        notifyListeners(0);
    }

    public void setAutoDistribute(boolean autoDistribute) {
        this.autoDistribute = autoDistribute;
    }

    /**
     * Places the first stop at 0, the last at 1 and the rest at equal steps between them. For 4
     * stops the step is 1/3, giving 0, 0.333, 0.667 and 1. Fewer than two stops are left
     * untouched.
     */
    private void distributeStops() {
        int size = stops.size();

        if (size < 2) {
            return;
        }

        stops.get(0).setThreshold(0);
        stops.get(size - 1).setThreshold(1);

        if (size > 2) {
            float step = 1f / (size - 1);

            for (int i = 1; i < size - 1; i++) {
                stops.get(i).setThreshold(step * i);
            }
        }
    }

    /**
     * Builds and caches, on the first call, a 5 by 5 grid of cells alternating white and black.
     * Because each row has an odd number of cells, the running counter makes every row start with
     * the other color, which gives a checkerboard. With a 50 pixel tile size, the cells are 10
     * pixels and the bitmap is 50 pixels square.
     */
    private BitmapDrawable createCheckerDrawable() {
        if (checkerBackground != null) {
            return checkerBackground;
        }

        Context context = AppCore.getAppContext();
        int cellSize = context.getResources().getDimensionPixelSize(R.dimen.srators_tile_size) / 5;

        int tcolor = 0;
        int numCells = 5;
        int bitmapSize = cellSize * numCells;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect r = new Rect(0, 0, cellSize, cellSize);
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (int y = 0; y < numCells; y++) {
            for (int x = 0; x < numCells; x++) {
                if (tcolor++ % 2 == 0) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(Color.BLACK);
                }

                canvas.drawRect(r, paint);
                r.offset(cellSize, 0);
            }

            // Moves the rectangle back to the first column and down one row.
            r.offset(-bitmapSize, cellSize);
        }

        Resources resources = AppCore.getAppContext().getResources();
        checkerBackground = new BitmapDrawable(resources, bitmap);
        return checkerBackground;
    }

    /**
     * Maps slider progress to a threshold: -50 gives 0, 0 gives 0.5, and 50 gives 1.
     * onBindViewHolder applies the inverse.
     */
    private float progressToValue(int progress) {
        return (progress + 50.0f) / 100.0f;
    }

    /**
     * Swaps the stop objects but keeps the thresholds at their positions, so only the colors trade
     * places. With red at 0.2 and blue at 0.8, a swap gives blue at 0.2 and red at 0.8. A target
     * outside the list does nothing.
     */
    private void swapStops(int from, int to) {
        if (to < 0 || to >= stops.size()) {
            return;
        }

        float fromValue = stops.get(from).getThreshold();
        float toValue = stops.get(to).getThreshold();

        Collections.swap(stops, from, to);

        stops.get(from).setThreshold(fromValue);
        stops.get(to).setThreshold(toValue);

        notifyItemChanged(from);
        notifyItemChanged(to);

        notifyListeners(0);
    }

    /**
     * Redraws both the old and the new selection so the highlight moves. Selecting the current
     * stop does nothing.
     */
    private void selectStop(int position) {
        if (position != selectedIndex) {
            notifyItemChanged(selectedIndex);
            selectedIndex = position;
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Positions at or past the end are ignored. Without autoDistribute, the rows after the removed
     * one are rebound so their position tags shift down by one.
     */
    private void removeStop(int position) {
        if (stops.size() <= position) {
            return;
        }

        stops.remove(position);
        notifyItemRemoved(position);

        if (autoDistribute) {
            distributeStops();
            notifyItemRangeChanged(0, stops.size());
        } else if (stops.size() > position) {
            notifyItemRangeChanged(position, stops.size() - position);
        }

        notifyListeners(0);
    }

    private void notifyListeners(int action) {
        notifyListeners(action, -1);
    }

    private void notifyListeners(int action, int data) {
        for (StopListener l : listeners) {
            if (l != null) {
                l.onStopsChanged(action, data);
            }
        }
    }

    private void notifyListenersReset() {
        for (StopListener l : listeners) {
            if (l != null) {
                l.onReset();
            }
        }
    }

    /**
     * Public form of distributeStops that also rebinds all rows and reports action 0.
     */
    public void redistributeStops() {
        distributeStops();
        notifyItemRangeChanged(0, stops.size());
        notifyListeners(0);
    }

    public GradientStop[] getStopsArray() {
        return stops.toArray(new GradientStop[stops.size()]);
    }

    public int getSelectedStopColor() {
        return stops.get(selectedIndex).getColor();
    }

    /**
     * Sets up every view of a row and tags each clickable view with the row position; onClick and
     * the slider callbacks read that tag back. Transparent stops show the checker background
     * instead of a color.
     */
    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {
        GradientStop stop = stops.get(position);

        final CustomScrollBar scrollBar = holder.scrollBar;
        scrollBar.setHintVisible(false);
        scrollBar.setDrawProgress(false);
        scrollBar.setCustomValue(true);

        holder.moveRightButton.setOnClickListener(this);
        holder.moveLeftButton.setOnClickListener(this);
        holder.removeButton.setOnClickListener(this);
        holder.selectButton.setOnClickListener(this);
        holder.gradientPreview.setOnClickListener(this);
        scrollBar.setCustomScrollBarListener(this);

        scrollBar.setTouchMode(CustomScrollBar.TouchMode.SLIDER);

        if (stop.getColor() == Color.TRANSPARENT) {
            holder.gradientPreview.setBackground(createCheckerDrawable());
        } else {
            holder.gradientPreview.setBackgroundColor(stop.getColor());
        }

        holder.gradientPreview.highlighted = position == selectedIndex;

        // Move buttons are disabled at the ends, so a move click always has a neighbor to swap
        // with.
        holder.moveRightButton.setEnabled(position < stops.size() - 1);
        holder.moveLeftButton.setEnabled(position > 0);

        holder.moveRightButton.setTag(position);
        holder.moveLeftButton.setTag(position);
        holder.removeButton.setTag(position);
        holder.selectButton.setTag(position);
        holder.gradientPreview.setTag(position);
        scrollBar.setTag(position);

        // Inverse of progressToValue: threshold 0.25 gives progress -25.
        int initialProgress = (int) (stop.getThreshold() * 100.0f - 50.0f);
        scrollBar.setProgressValue(initialProgress);
        // Updates the threshold live while dragging. lastProgress skips callbacks that report the
        // same progress again, and the index is read from the tag at call time.
        scrollBar.setOnProgressChangeListener(new FragmentCallbackC() {
            int lastProgress = initialProgress;

            @Override
            public void onProgressChanged(CustomScrollBar scrollBar) {
                int progress = scrollBar.getProgress();
                if (lastProgress != progress) {
                    lastProgress = progress;
                    float value = progressToValue(progress);

                    int index = (int) scrollBar.getTag();
                    stops.get(index).setThreshold(value);
                    notifyListeners(0);
                }
            }
        });
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View inflatedView = layoutInflater.inflate(R.layout.layout_stop, parent, false);
        return new StopViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    /**
     * Commits a slider value when the drag ends. It stores the threshold, makes that stop the
     * selection if it was not already, then reports action 0 and then action 5.
     */
    @Override
    public void onStopTracking(CustomScrollBar scrollBar) {
        int index = (int) scrollBar.getTag();
        float value = progressToValue(scrollBar.getProgress());

        stops.get(index).setThreshold(value);

        if (index != selectedIndex) {
            notifyItemChanged(selectedIndex);
            selectedIndex = index;
            notifyItemChanged(index);
        }

        notifyListeners(0);
        notifyListeners(5);
    }

    @Override
    public void onStartTracking(CustomScrollBar scrollBar) {
        notifyListeners(4);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view carries its row position as its tag, set in onBindViewHolder.
        int index = (int) v.getTag();

        // selectedIndex is adjusted before the removal. Removing the selected stop selects the one
        // before it, or 0 at the start; removing an earlier stop shifts the selection down by one.
        // With 5 stops, selection 3 and removal of stop 1, the selection becomes 2.
        if (v.getId() == R.id.remove_button) {
            if (index == selectedIndex) {
                if (index > 0) {
                    selectedIndex = index - 1;
                    notifyItemChanged(selectedIndex);
                } else {
                    selectedIndex = 0;
                }
            } else if (stops.size() > 1) {
                if (index < selectedIndex) {
                    selectedIndex--;
                }
            } else {
                selectedIndex = 0;
            }
            removeStop(index);
        } else if (v.getId() == R.id.select_button) {
            // Selecting through the select button also tells the listeners to reset.
            selectStop(index);
            notifyListenersReset();
        } else if (v.getId() == R.id.move_right_button) {
            int from = index;
            int to = index + 1;

            swapStops(from, to);
            selectStop(to);
            notifyListeners(3, to);
        } else if (v.getId() == R.id.move_left_button) {
            int from = index;
            int to = index - 1;

            swapStops(from, to);
            selectStop(to);
            notifyListeners(2, to);
        } else if (v.getId() == R.id.gradient_preview) {
            selectStop(index);
        }
    }

    /**
     * data is the new index for moves and -1 for every other action. onReset is called after the
     * select button is pressed.
     */
    public interface StopListener {
        void onStopsChanged(int action, int data);

        void onReset();
    }

    public static class StopViewHolder extends RecyclerView.ViewHolder {
        public ImageView moveRightButton;
        public ImageView moveLeftButton;

        public ImageView removeButton;
        public ImageView selectButton;

        public GradientColorPreview gradientPreview;
        public CustomScrollBar scrollBar;

        public TextInputEditText colorInput;

        public StopViewHolder(View itemView) {
            super(itemView);

            moveRightButton = itemView.findViewById(R.id.move_right_button);
            moveLeftButton = itemView.findViewById(R.id.move_left_button);

            removeButton = itemView.findViewById(R.id.remove_button);
            selectButton = itemView.findViewById(R.id.select_button);

            gradientPreview = itemView.findViewById(R.id.gradient_preview);
            scrollBar = itemView.findViewById(R.id.gradient_scroll_bar);

            colorInput = itemView.findViewById(R.id.color_input);
        }
    }
}
