/*
 * Shows one category row: an optional title bar with an action button, above a horizontal
 * RecyclerView of banner items. Every constructor calls initViews, which inflates the layout and
 * sets up the list once. bindCategory swaps in a new BannerAdapter only when the item list
 * changes, fills in the title and button label, and records the action state (actionKey, tabIndex
 * and three flags). onClick later reads that state to choose which screen the button opens.
 * refreshItem lets callers redraw one bound item with a payload.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.common.base.Objects;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.config.CategoryBanner;
import com.ixlevia.telmelix.utils.config.CategoryItem;
import com.ixlevia.telmelix.utils.AppLauncher;
import com.ixlevia.telmelix.visual.PresetCategoriesActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;
import com.ixlevia.telmelix.visual.components.RecyclerViewConfigurator;

import decorations.SpaceItemDecoration;

import java.util.List;

public class CategorySmallBannersListView extends FrameLayout implements View.OnClickListener {

  private TextView titleView;
  private androidx.appcompat.widget.AppCompatButton actionButton;
  private RecyclerView recyclerView;
  private ConstraintLayout rootLayout;

  /**
   * Items from the previous bind, compared with the next list so an unchanged list skips all
   * rebinding; it is stored even when the new list is null or empty.
   */
  private List<CategoryItem> currentItems;
  private String actionKey;
  /**
   * Set above zero only when actionKey starts with a digit; the button then opens the tabbed
   * add-ons screen on that tab.
   */
  private int tabIndex;
  /**
   * Together with isPresetsAction, true only for actionKey "more", a matching title and an enabled
   * experiment; isExternalLink needs a non-empty actionKey.
   */
  private boolean isTagsAction;
  private boolean isPresetsAction;
  private boolean isExternalLink;

  public CategorySmallBannersListView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    View.inflate(getContext(), R.layout.item_list_with_title, this);

    titleView = findViewById(R.id.title);
    actionButton = findViewById(R.id.button);
    actionButton.setOnClickListener(this);
    rootLayout = findViewById(R.id.root);

    // Pixel gap passed to SpaceItemDecoration between banner cards.
    int space = getContext().getResources().getDimensionPixelSize(R.dimen.card_recycler_view_decorator_space);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public boolean l() {
        return false;
      }
    };
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.getItemAnimator().v(0);
    recyclerView.getItemAnimator().z(0);
    recyclerView.getItemAnimator().y(0);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.addItemDecoration(new SpaceItemDecoration(space, 0, 0, true));

    RecyclerViewConfigurator configurator = new RecyclerViewConfigurator();
    configurator.attachToRecyclerView(recyclerView);

    ViewCompat.y0(this, getResources().getDimension(R.dimen.margin));
    int colorCategory = ThemeUtils.getAttributeColor(getContext(), R.attr.colorCategory);
    setBackgroundColor(colorCategory);
  }

  /**
   * Needs an adapter, so call only after bindCategory has set one. It first asks for a partial
   * rebind with the payload; if that throws IndexOutOfBoundsException, it falls back to a full
   * change notice at the same position.
   */
  public void refreshItem(int position, Object payload) {
    try {
      recyclerView.getAdapter().notifyItemChanged(position, payload);
    } catch (IndexOutOfBoundsException e) {
      recyclerView.getAdapter().notifyItemChanged(position);
    }
  }

  public void bindCategory(CategoryBanner category, boolean isCategoriesScreen) {
    List<CategoryItem> items = category.getItems();

    // Guava's Objects.equal uses List.equals, so an element-wise equal list leaves the adapter,
    // title and action flags unchanged.
    if (!Objects.equal(currentItems, items) && items != null && !items.isEmpty()) {
      BannerAdapter adapter = new BannerAdapter(items, true, isCategoriesScreen);

      actionKey = category.getActionKey();
      // Reset so a numeric key from an earlier category does not carry over.
      tabIndex = 0;
      String experimentId = category.getExperimentId();
      isExternalLink = !TextUtils.isEmpty(actionKey) && category.isExternalLink();

      String title = null;
      String actionTitle = null;
      // A literal title wins over a resource name. With titleResName "tags", actionTitle is the
      // raw name "tags", while title is the looked-up string, or stays null if no resource
      // matches.
      if (!TextUtils.isEmpty(category.getTitle())) {
        actionTitle = category.getTitle();
        title = category.getTitle();
      } else if(!TextUtils.isEmpty(category.getTitleResName())) {
        actionTitle = category.getTitleResName();
        int resourceId = ThemeUtils.getIdentifier(category.getTitleResName(), "string");
        if (resourceId > 0) {
          title = getResources().getString(resourceId);
        }
      }

      // Example: actionKey "more", title or resource name "tags", experiment on, gives
      // isTagsAction true and isPresetsAction false.
      isTagsAction = "more".equals(actionKey) && "tags".equals(actionTitle) && AppRemoteConfig.isExperimentEnabled(experimentId);
      isPresetsAction = "more".equals(actionKey) && "presets".equals(actionTitle) && AppRemoteConfig.isExperimentEnabled(experimentId);
      // With no resolvable title, both header views are hidden and the guideline is given 0
      // instead of the action-bar height used below.
      if (TextUtils.isEmpty(title)) {
        titleView.setVisibility(GONE);
        actionButton.setVisibility(GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.p(rootLayout);
        constraintSet.X(R.id.guideline, 0);
        constraintSet.i(rootLayout);
      } else {
        titleView.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.p(rootLayout);
        constraintSet.X(R.id.guideline, getResources().getDimensionPixelSize(R.dimen.action_bar_height));
        constraintSet.i(rootLayout);
        titleView.setText(title);
        if (!TextUtils.isEmpty(actionKey)) {
          int resourceId;
          // A key such as "2" labels the button with R.string.more and sets tabIndex to 2. Any
          // other key is looked up as a string resource name; if none is found, the button keeps
          // its earlier text.
          if (Character.isDigit(actionKey.charAt(0))) {
            resourceId = R.string.more;
            tabIndex = Integer.parseInt(actionKey);
          } else {
            resourceId = ThemeUtils.getIdentifier(actionKey, "string");
          }
          if (resourceId > 0) {
            actionButton.setText(getResources().getString(resourceId));
          }
        }
      }

      recyclerView.setItemViewCacheSize(0);
      // Scroll position is saved only when an existing BannerAdapter is being replaced, then
      // restored after setAdapter so the row keeps its horizontal offset; on the first bind the
      // state is null.
      Parcelable state = recyclerView.getAdapter() instanceof BannerAdapter ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
      recyclerView.setAdapter(adapter);
      if (state != null) {
        recyclerView.getLayoutManager().onRestoreInstanceState(state);
      }
    }
    currentItems = items;
  }

  @Override
  public void onClick(View view) {
    // Checks run in a fixed order: a tab index first, then tags, external link, presets, and
    // finally a generic open of the key. A "more" key that is both a tags action and an external
    // link therefore opens the tags screen.
    if (view.getId() == R.id.button && !TextUtils.isEmpty(actionKey)) {
      if (tabIndex > 0) {
        Intent intent = new Intent(getContext(), AddOnsSwipeyTabsActivity.class);
        intent.putExtra("tab", tabIndex);
        intent.putExtra("show_actions", true);
        getContext().startActivity(intent);
      } else if(isTagsAction) {
        getContext().startActivity(new Intent(getContext(), AllTagsActivity.class));
      } else if (isExternalLink) {
        AppLauncher.openExternal(getContext(), actionKey);
      } else if (isPresetsAction) {
        PresetCategoriesActivity.start(getContext());
      } else {
        AppLauncher.open(getContext(), actionKey);
      }
    }
  }

  public CategorySmallBannersListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public CategorySmallBannersListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }
}
