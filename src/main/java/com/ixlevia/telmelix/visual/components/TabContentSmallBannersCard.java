/*
 * Shows a card with an optional title row above a horizontal row of small banners taken from a
 * BannerItemInfo. bindContent builds a new adapter, works out the title and action text, and
 * stores contentId, packType and the tab flags in fields. onClick later reads those fields to
 * decide where the action button leads. updateItem forwards change notifications to whichever
 * adapter the last bind installed, so a bind with a non-empty banner list must come first.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.constraint.a;
import android.support.v4.R;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.banners.BannerInfo;
import com.ixlevia.telmelix.utils.banners.BannerItemInfo;
import com.ixlevia.telmelix.visual.PresetsActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;
import com.ixlevia.telmelix.visual.adapter.SmallBannersAdapter;
import com.ixlevia.telmelix.visual.recycler.decoration.SpacingItemDecoration2;

import java.util.List;

public class TabContentSmallBannersCard extends CardView implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private AppCompatButton actionButton;

    /**
     * Written by bindContent and read only by onClick, these describe the most recently bound
     * item.
     */
    private int packType;
    private String contentId;
    private boolean isTagsTab;
    private boolean isPresetsTab;
    private boolean isDownloadable;

    public TabContentSmallBannersCard(Context context) {
        super(context);
        initViews();
    }

    public TabContentSmallBannersCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentSmallBannersCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        inflate(getContext(), 2131427491, this);

        titleView = (TextView) findViewById(R.id.title);
        actionButton = (AppCompatButton) findViewById(com.adcolony.adcolonysdk.R.id.button);
        // Clicks go to this card's onClick, which acts only when the click comes from the button
        // id and contentId is non-empty.
        actionButton.setOnClickListener(this);
        rootLayout = (ConstraintLayout) findViewById(2131297166);

        // Spacing in pixels between banners, passed to the item decoration below.
        int space = getContext().getResources().getDimensionPixelSize(2131165318);

        // The row scrolls sideways only, because this manager refuses vertical scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView = (RecyclerView) findViewById(2131297143);
        recyclerView.setLayoutManager(layoutManager);
        // With zero durations and change animations turned off, adapter updates redraw at once
        // instead of sliding or cross-fading banners.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(space, 0, 0, true));

        setCardBackgroundColor(getResources().getColor(2131099681));
        setCardElevation(getResources().getDimension(2131165497));
        // Compat padding keeps room for the elevation shadow inside the card's bounds, and radius
        // 0 gives square corners.
        setUseCompatPadding(true);
        setRadius(0);
    }

    public final void bindContent(BannerItemInfo item, boolean shopView, boolean showDays) {
        List<BannerInfo> banners = item.getBanners();
        // If the banner list is null or empty the method does nothing, so the views and fields
        // keep the values from the previous bind.
        if (banners != null && !banners.isEmpty()) {
            SmallBannersAdapter adapter = new SmallBannersAdapter(banners, true, shopView, showDays);
            contentId = item.getContentId();
            // Reset on every bind, so a numeric id from an earlier item cannot still send clicks
            // to the add-ons screen.
            packType = 0;
            String operation = item.getType();
            // An item counts as downloadable only when it also has a contentId to pass to the
            // download link.
            isDownloadable = !TextUtils.isEmpty(contentId) && item.isDownloadable();

            String text = null;
            String key = null;

            // A literal title wins and also serves as the key. Otherwise the resource name becomes
            // the key, and if no string resource matches it, text stays null and the title row is
            // hidden.
            if (!TextUtils.isEmpty(item.getTitle())) {
                text = item.getTitle();
                key = text;
            } else if (!TextUtils.isEmpty(item.getTitleResName())) {
                key = item.getTitleResName();
                int id = ActivityThemeHelper.getResourceId(key, "string");
                if (id > 0) {
                    text = getResources().getString(id);
                }
            }

            // For example, contentId "more", title resource name "tags" and type "title" set
            // isTagsTab. The same with "presets" sets isPresetsTab.
            isTagsTab = "more".equals(contentId) && "tags".equals(key) && "title".equals(operation);
            isPresetsTab = "more".equals(contentId) && "presets".equals(key) && "title".equals(operation);

            // Without title text, both views are hidden and the helper built from rootLayout gets
            // 0. The titled branch gives it a dimension instead.
            if (TextUtils.isEmpty(text)) {
                titleView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                a set = new a();
                set.a(rootLayout);
                set.a(0);
                set.b(rootLayout);
            } else {
                titleView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                a set = new a();
                set.a(rootLayout);
                set.a(getResources().getDimensionPixelSize(2131165268));
                set.b(rootLayout);

                titleView.setText(text);
                contentId = item.getContentId();
                if (!TextUtils.isEmpty(contentId)) {
                    int stringId;
                    // A contentId starting with a digit is parsed whole as the pack type, for
                    // example "7" gives packType 7 and a fixed label. Any other id is looked up as
                    // a string resource name. If no label resolves, the button keeps its earlier
                    // text.
                    if (Character.isDigit(contentId.charAt(0))) {
                        packType = Integer.parseInt(contentId);
                        stringId = 2131690020;
                    } else {
                        stringId = ActivityThemeHelper.getResourceId(contentId, "string");
                    }

                    if (stringId > 0) {
                        String action = getResources().getString(stringId);
                        actionButton.setText(action);
                    }
                }
            }

            // No off-screen item views are cached, so each banner is rebound when it scrolls back
            // into view.
            recyclerView.setItemViewCacheSize(0);

            Parcelable restoreState = null;
            // The scroll position is saved only when the old adapter was a SmallBannersAdapter,
            // and it is restored after the swap so rebinding does not jump back to the first
            // banner.
            if (recyclerView.getAdapter() instanceof SmallBannersAdapter) {
                restoreState = recyclerView.getLayoutManager().onSaveInstanceState();
            }

            recyclerView.setAdapter(adapter);

            if (restoreState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(restoreState);
            }
        }
    }

    /**
     * Passing a payload asks the adapter for a partial rebind of one banner. If that throws
     * IndexOutOfBoundsException, it retries with a plain full-item change.
     */
    public final void updateItem(int position, Object payload) {
        try {
            recyclerView.getAdapter().notifyItemChanged(position, payload);
        } catch (IndexOutOfBoundsException e) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.adcolony.adcolonysdk.R.id.button && !TextUtils.isEmpty(contentId)) {
            // Only the first matching branch runs, so a positive packType wins over the tab flags,
            // tags come before downloadable, and downloadable comes before presets. Anything left
            // over opens contentId as a link.
            if (packType > 0) {
                Intent intent = new Intent(getContext(), AddOnsSwipeyTabsActivity.class);
                intent.putExtra("packtype", packType);
                intent.putExtra("show_actions", true);
                getContext().startActivity(intent);
            } else if (isTagsTab) {
                getContext().startActivity(new Intent(getContext(), AllTagsActivity.class));
            } else if (isDownloadable) {
                LinkOpener.openDownloadLink(getContext(), contentId);
            } else if (isPresetsTab) {
                getContext().startActivity(new Intent(getContext(), PresetsActivity.class));
            } else {
                LinkOpener.openLink(getContext(), contentId);
            }
        }
    }
}
