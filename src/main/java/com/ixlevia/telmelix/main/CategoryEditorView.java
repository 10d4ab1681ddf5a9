/*
 * Vertical layout for one CategoryEditor, with a title and two horizontal rows: instrument names
 * and at most 10 preset previews. setup must run before bind and before the view is attached,
 * because it creates presetNames and both adapters. Adapters are removed when the view leaves the
 * window and put back when it returns. Preset clicks come back through onItemClick, which opens
 * the category list for view type 1 or a single preset for view type 0.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.AnalyticsSettings;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.config.CategoryEditor;
import com.ixlevia.telmelix.visual.PresetActivity;
import com.ixlevia.telmelix.visual.PresetCategoriesActivity;
import com.ixlevia.telmelix.visual.animation.ViewsGroupAnimator;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;
import com.ixlevia.telmelix.visual.components.RecyclerViewConfigurator;

import qb.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CategoryEditorView extends LinearLayout implements OnItemClickListener {
    private CategoryEditor category;
    private TextView titleText;
    private RecyclerView instrumentsRecycler;
    private InstrumentsAdapter instrumentsAdapter;
    private PresetsAdapter presetsAdapter;
    private RecyclerView presetsRecycler;
    /**
     * Holds at most the first 10 presets; onItemClick uses adapter positions as indexes into it.
     */
    private List<String> presetNames;

    public CategoryEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.editor_category, this);
        titleText = findViewById(R.id.title_text);
        instrumentsRecycler = findViewById(R.id.instruments_recycler_view);
        presetsRecycler = findViewById(R.id.presets_recycler_view);
    }

    private void setupRecycler(RecyclerView recyclerView, int spacing) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean l() {
                return false;
            }
        };
        layoutManager.A1(true);
        layoutManager.D2(5);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, 0, false));
        recyclerView.getItemAnimator().v(0L);
        recyclerView.getItemAnimator().y(0L);
        // Spacing goes between items only along the horizontal axis.
        new RecyclerViewConfigurator().configure(recyclerView);
    }

    private void openPreset(String preset) {
        // The current screen is recorded before the event is logged and the activity starts.
        AnalyticsSettings.currentScreen = "Preset";
        AppCore.logEvent(
                "Preset",
                new String[]{"id", preset, "status", "opened"}
        );
        PresetActivity.start(getContext(), preset);
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        // Type 0 positions are used directly as indexes into presetNames, so they must line up
        // with that list.
        int itemType = adapter.getItemViewType(position);
        if (itemType == 1) {
            PresetCategoriesActivity.startWithCategory(getContext(), category);
        } else if (itemType == 0) {
            openPreset(presetNames.get(position));
        } else {
            // Any view type other than 0 or 1 throws.
            throw new IllegalArgumentException("Unknown RecyclerViewItem Type");
        }

        return false;
    }

    public void bind(CategoryEditor category) {
        this.category = category;

        // With no text title, the resource id is looked up from getTitleIdName once and stored as
        // the category index, so later binds skip the lookup. An index of 0 means unresolved, and
        // setTitle(0) hides the title.
        if (TextUtils.isEmpty(category.getTitle())) {
            if (category.getIndex() == 0) {
                category.setIndex(ThemeUtils.getResourceId(category.getTitleIdName(), "string"));
            }
            setTitle(category.getIndex());
        } else {
            setTitle(category.getTitle());
        }

        // A null list hides the row here; an empty list is hidden by the setter.
        if (category.getInstruments() != null) {
            setInstruments(category.getInstruments());
        } else {
            setInstrumentsVisibility(View.GONE);
        }

        if (category.getPresets() != null) {
            setPresets(category.getPresets());
        } else {
            setPresetsVisibility(View.GONE);
        }
    }

    public void setup(ViewsGroupAnimator viewsGroupAnimator,
                      RecyclerView.RecycledViewPool instrumentsViewsPool,
                      RecyclerView.RecycledViewPool presetCategoriesViewsPool) {
        final int instrumentGap = getResources().getDimensionPixelSize(R.dimen.category_instrument_text_spacing);
        // Fits as many gap-wide columns as the screen width allows, then spreads the remainder
        // minus half a gap across them. For example, width 1080 and gap 160 give 6 columns,
        // halfGap 80, and spacing (1080 - 960 - 80) / 6 = 6. The gap dimension must be non-zero.
        final int maxColumns = getResources().getDisplayMetrics().widthPixels / instrumentGap;
        final int halfGap = instrumentGap / 2;
        final int instrumentSpacing = (getResources().getDisplayMetrics().widthPixels - maxColumns * instrumentGap - halfGap) / maxColumns;
        final int presetSpacing = getResources().getDimensionPixelSize(R.dimen.category_preset_preview_spacing);
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.category_preset_preview_size);

        // presetNames exists only after this, so setPresets must not run before setup.
        presetNames = new ArrayList<>();
        instrumentsAdapter = new InstrumentsAdapter(getContext());
        // The shared pools let row views be reused across category views.
        instrumentsRecycler.setRecycledViewPool(instrumentsViewsPool);
        presetsAdapter = new PresetsAdapter(getContext(), previewSize, viewsGroupAnimator);
        presetsAdapter.setOnItemClickListener(this);
        presetsRecycler.setRecycledViewPool(presetCategoriesViewsPool);
        setupRecycler(instrumentsRecycler, instrumentSpacing);
        setupRecycler(presetsRecycler, presetSpacing);
        presetsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the holder at the position W1() reports drives the
                // animator, if it is a preset holder.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).W1());
                    if (holder instanceof PresetsAdapter.PresetViewHolder) {
                        viewsGroupAnimator.animateTo(((PresetsAdapter.PresetViewHolder) holder).position);
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adapters are set only when missing, since onDetachedFromWindow clears them.
        if (presetsRecycler.getAdapter() == null) {
            presetsRecycler.setAdapter(presetsAdapter);
        }
        if (instrumentsRecycler.getAdapter() == null) {
            instrumentsRecycler.setAdapter(instrumentsAdapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presetsRecycler.setAdapter(null);
        instrumentsRecycler.setAdapter(null);
    }

    public void setInstruments(List<String> items) {
        // An empty list hides the row. Otherwise the row is shown, its items are replaced and it
        // scrolls back to the start.
        if (items.isEmpty()) {
            instrumentsRecycler.setVisibility(GONE);
        } else {
            if (instrumentsRecycler.getVisibility() == GONE) {
                instrumentsRecycler.setVisibility(VISIBLE);
            }
            instrumentsAdapter.setItems(items);
            instrumentsRecycler.scrollToPosition(0);
        }
    }

    public void setInstrumentsVisibility(int visibility) {
        instrumentsRecycler.setVisibility(visibility);
    }

    public void setPresets(List<String> presets) {
        if (presets.isEmpty()) {
            presetsRecycler.setVisibility(GONE);
        } else {
            presetNames.clear();
            // Caps at 10; for example, 14 presets keep only the first 10.
            for (int i = 0; i < 10 && i < presets.size(); i++) {
                presetNames.add(presets.get(i));
            }
            if (presetsRecycler.getVisibility() == GONE) {
                presetsRecycler.setVisibility(VISIBLE);
            }
            presetsAdapter.setItems(presetNames);
            presetsRecycler.scrollToPosition(0);
        }
    }

    public void setPresetsVisibility(int visibility) {
        presetsRecycler.setVisibility(visibility);
    }

    public void setTitle(int titleRes) {
        // 0 stands for no resource and hides the title.
        if (titleRes != 0) {
            titleText.setText(titleRes);
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
    }

    public CategoryEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
}
