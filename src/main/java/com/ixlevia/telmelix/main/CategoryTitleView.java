/*
 * A ConstraintLayout header row that shows a category title and an optional "more" view, and opens
 * the matching screen when either is tapped. bind reads a ConfigTabContentTitle once. It sets the
 * text, the moreUrl field, four mode flags and, for numeric links, a ParcelablePair tag on both
 * child views. onClick later reads that shared state to choose where to go, so bind must run
 * before clicks can matter. The click listeners are only attached inside bind.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ParcelablePair;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentTitle;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;

import java.util.ArrayList;

public class CategoryTitleView extends ConstraintLayout implements View.OnClickListener {

    private TextView titleView;
    private View moreView;

    private String moreUrl;

    private boolean moreAsUrl;
    private boolean tagsMode;
    private boolean presetsMode;
    private boolean youtubeMode;

    public CategoryTitleView(Context context) {
        super(context);
        initViews();
    }

    public CategoryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called by every constructor, so titleView and moreView are non-null once construction ends.
     * The background comes from the theme's colorPrimary attribute rather than a fixed colour.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_title_view, this);
        titleView = findViewById(com.ironsource.sdk.mediation.R.id.title_view);
        moreView = findViewById(R.id.more_view);
        setBackgroundColor(ColorUtils.getAttributeColor(getContext(), com.zalnenor.android.R.attr.colorPrimary));
    }

    @Override
    public void onClick(View v) {
        // bind sets this tag only when moreUrl starts with a digit, so a collection link wins over
        // every mode flag checked below.
        Object tag = v.getTag(R.id.tag_object);
        if (tag instanceof ParcelablePair) {
            int tabPosition = (int) ((ParcelablePair) tag).getFirst();
            // The event name depends on which child view was tapped: the title or the more view.
            StatsReporter.logStartScreenEvent(v.getId() == io.presage.R.id.title ? "collection title" : "collection more");
            ArrayList<ParcelablePair<Integer, String>> list = new ArrayList<>();
            // The single pair is wrapped in a list because the extra carries a list of collection
            // id and name pairs.
            list.add((ParcelablePair<Integer, String>) tag);
            Intent intent = new Intent(v.getContext(), AddOnsSwipeyTabsActivity.class);
            intent.putExtra("tab", tabPosition);
            intent.putExtra("COLLECTION_ID_TO_NAME_PAIR_LIST", list);
            // This is true only when the view's own context is MainActivity, not a wrapper around
            // it.
            intent.putExtra("show_actions", getContext() instanceof MainActivity);
            getContext().startActivity(intent);
        } else if (tagsMode) {
            getContext().startActivity(new Intent(getContext(), AllTagsActivity.class));
        } else if (moreAsUrl) {
            ActivityNavigationHelper.openUrlChooser(getContext(), moreUrl);
        } else if (youtubeMode) {
            StatsReporter.logStartScreenEvent(v.getId() == io.presage.R.id.title ? "youtube title" : "youtube more");
            ActivityNavigationHelper.openYoutubePlaylist(getContext(), "PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu");
        } else if (!presetsMode) {
            if (!TextUtils.isEmpty(moreUrl)) {
                PSApplication.openLink(getContext(), moreUrl);
            }
        }
    }

    public void bind(ConfigTabContentTitle title) {
        // Visibility and listeners are reset on every bind, so a reused view starts hidden unless
        // moreUrl is non-empty.
        titleView.setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        titleView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        titleView.setTag(R.id.tag_object, null);
        moreView.setTag(R.id.tag_object, null);

        moreUrl = title.getMore();
        String action = title.getType();
        // A URL-style link needs both a non-empty more value and the isMoreAsUrl flag.
        moreAsUrl = !TextUtils.isEmpty(moreUrl) && title.isMoreAsUrl();
        String strTitle = null;
        String titleString = null;
        // A literal title wins. Otherwise titleIdName is looked up as a string resource name. If
        // no resource matches, resId is 0, titleString stays null, and the TextView keeps its
        // previous text.
        if (!TextUtils.isEmpty(title.getTitle())) {
            titleString = title.getTitle();
            strTitle = titleString;
        } else if (!TextUtils.isEmpty(title.getTitleIdName())) {
            strTitle = title.getTitleIdName();
            int resId = ColorUtils.getIdentifier(strTitle, "string");
            if (resId > 0) {
                titleString = getResources().getString(resId);
            }
        }

        if (!TextUtils.isEmpty(titleString)) {
            titleView.setText(titleString);
        }

        // The modes compare the raw strTitle, not the resolved text. For example, more "more" with
        // titleIdName "tags" and a supported type gives tagsMode true.
        tagsMode = "more".equals(moreUrl) && "tags".equals(strTitle) && AppRemoteConfig.isTitleType(action);
        presetsMode = "more".equals(moreUrl) && "presets".equals(strTitle) && AppRemoteConfig.isTitleType(action);
        youtubeMode = "more".equals(moreUrl) && "video_tutorials".equals(strTitle) && AppRemoteConfig.isTitleType(action);
        if (!TextUtils.isEmpty(moreUrl)) {
            moreView.setVisibility(VISIBLE);
            if (!youtubeMode) {
                // a value starting with a digit is a collection id
                boolean shouldNotBeVisible = !Character.isDigit(moreUrl.charAt(0));
                if (shouldNotBeVisible) {
                    moreView.setVisibility(VISIBLE);
                } else {
                    // For example, "12" becomes tab 12. A value like "3x" passes the digit check
                    // but makes parseInt throw NumberFormatException.
                    int collectionTab = Integer.parseInt(moreUrl);
                    // titleString may be null here when the title came from a missing resource.
                    ParcelablePair<Integer, String> tabPair = new ParcelablePair<>(collectionTab, titleString);
                    moreView.setTag(R.id.tag_object, tabPair);
                    titleView.setTag(R.id.tag_object, tabPair);
                }
            }
        }
    }
}
