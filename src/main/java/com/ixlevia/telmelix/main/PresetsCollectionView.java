/*
 * A vertical block with a title and a horizontal list of preset collections. The host must call
 * initAdapter first, because it creates the collections list and the adapter that setCollections
 * and onItemClick use. bindCollection resolves the title and passes the category's collections to
 * setCollections. That method copies at most ten of them into the shared list behind the adapter.
 * A tap opens the preset categories screen, either for all categories or for the tapped
 * collection.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.config.PresetsCollection;
import com.ixlevia.telmelix.utils.config.PresetCategory;
import com.ixlevia.telmelix.visual.PresetCategoriesActivity;
import com.ixlevia.telmelix.visual.components.RecyclerViewConfigurator;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;

import decorations.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PresetsCollectionView extends LinearLayout implements OnItemClickListener {

  private PresetsAdapter adapter;
  private TextView titleView;
  /**
   * The same list instance is given to the adapter, so positions in onItemClick index straight
   * into it.
   */
  private List<PresetsCollection> collections;
  private RecyclerView recyclerView;

  public PresetsCollectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    setOrientation(VERTICAL);
    View.inflate(getContext(), R.layout.presets_collection, this);

    titleView = findViewById(R.id.title_text);
    recyclerView = findViewById(R.id.presets_recycler_view);
  }

  private void setupRecyclerView(RecyclerView recycler, int spacing) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public boolean l() {
        return false;
      }
    };
    layoutManager.A1(true);
    layoutManager.D2(5);
    // Fixed size tells RecyclerView that item changes never resize the list itself.
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(layoutManager);
    recycler.addItemDecoration(new SpaceItemDecoration(spacing, 0, 0, false));
    recycler.getItemAnimator().v(0);
    recycler.getItemAnimator().y(0);

    RecyclerViewConfigurator configurator = new RecyclerViewConfigurator();
    configurator.attachToRecyclerView(recycler);
  }

  @Override
  public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
    // this item id opens the list of all preset categories
    if (id == 2131363041L) {
      PresetCategoriesActivity.start(getContext());
    } else {
      // Position matches an entry here because the adapter was given this very list in
      // setCollections.
      PresetCategoriesActivity.startWithCollection(getContext(), collections.get(position));
    }
    return false;
  }

  public void bindCollection(PresetCategory category) {
    // A title resource id of 0 means it has not been resolved yet. The title is then looked up as
    // a resource name; a found id is stored on the category so later binds skip the lookup,
    // otherwise the title is shown as literal text.
    if (category.getTitleResId() == 0) {
      int resourceId = ThemeUtils.getIdentifier(category.getTitle(), "string");
      if (resourceId == 0) {
        setTitle(category.getTitle());
      } else {
        category.setTitleResId(resourceId);
        setTitle(category.getTitleResId());
      }
    } else {
      setTitle(category.getTitleResId());
    }

    // A null list hides the presets; an empty list is hidden inside setCollections.
    if (category.getCollections() != null) {
      setCollections(category.getCollections());
    } else {
      setPresetsVisibility(GONE);
    }
  }

  /**
   * Initialise the recyclerView and its adapter
   */
  public void initAdapter() {
    // Creates the list and adapter that every later bind reuses, so this must run once before any
    // bindCollection call.
    collections = new ArrayList<>();
    int previewSize = getResources().getDimensionPixelSize(R.dimen.category_preset_preview_size);
    adapter = new PresetsAdapter(previewSize);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);

    int previewSpacing = getResources().getDimensionPixelSize(R.dimen.category_preset_preview_spacing);
    setupRecyclerView(recyclerView, previewSpacing);
  }

  public void setCollections(List<PresetsCollection> collections) {
    // An empty input only hides the list and leaves the previous items in place.
    if (collections.isEmpty()) {
      recyclerView.setVisibility(GONE);
    } else {
      this.collections.clear();
      // at most 10 collections are shown
      for (int i = 0; i < 10 && i < collections.size(); i++) {
        this.collections.add(collections.get(i));
      }
      if (recyclerView.getVisibility() == GONE) {
        recyclerView.setVisibility(VISIBLE);
      }
      adapter.setItems(this.collections);
      // Jumps back to the start so a new set is not shown at the old scroll offset.
      recyclerView.scrollToPosition(0);
    }
  }

  public void setPresetsVisibility(int visibility) {
    recyclerView.setVisibility(visibility);
  }

  public void setTitle(int resourceId) {
    titleView.setText(resourceId);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public PresetsCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }
}
