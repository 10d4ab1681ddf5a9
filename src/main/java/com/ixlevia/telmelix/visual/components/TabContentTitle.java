/*
 * Shows a section heading for a BannerItemInfo, with an optional action label beside it.
 * bindContent resets visibility, works out the title and action text, and stores contentId,
 * packType and the tab flags. onClick uses those fields to pick a destination. The title and
 * action rules match the small banners card, with one more case for a video tutorial, and the
 * action stays hidden unless a label string is found.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.R;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.banners.BannerItemInfo;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.PresetsActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;

public class TabContentTitle extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView actionButton;

    /**
     * Set on each bindContent call and read only by onClick.
     */
    private int packType;
    private String contentId;
    private boolean isTagsTab;
    private boolean isPresetsTab;
    private boolean isVideoTutorial;
    private boolean isDownloadable;

    public TabContentTitle(Context context) {
        super(context);
        initViews();
    }

    public TabContentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), 2131427508, this);

        titleView = (TextView) findViewById(R.id.title);
        actionButton = (TextView) findViewById(com.adcolony.adcolonysdk.R.id.button);
    }

    public final void bindContent(BannerItemInfo item) {
        // Visibility is reset on every bind, so a reused view never shows an earlier item's
        // action. The button appears again only once a label resolves below.
        titleView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);

        contentId = item.getContentId();
        // Cleared here so only a numeric contentId of this item can set the pack type.
        packType = 0;
        String operation = item.getType();
        isDownloadable = !TextUtils.isEmpty(contentId) && item.isDownloadable();

        String text = null;
        String key = null;

        // A literal title is used as both text and key. Otherwise the resource name is the key,
        // and the text comes from its string resource when one exists.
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

        isTagsTab = "more".equals(contentId) && "tags".equals(key) && "title".equals(operation);
        isPresetsTab = "more".equals(contentId) && "presets".equals(key) && "title".equals(operation);
        // For example, contentId "more", title resource name "videotutorial" and type "title" mark
        // the video tutorial case.
        isVideoTutorial = "more".equals(contentId) && "videotutorial".equals(key) && "title".equals(operation);

        // The text is cleared explicitly when there is no title, so a reused view never shows an
        // earlier heading.
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        } else {
            titleView.setText(null);
        }

        if (!TextUtils.isEmpty(contentId)) {
            int stringId;
            // A contentId starting with a digit becomes packType, for example "12" gives 12, and
            // gets a fixed label. Other ids name a string resource.
            if (Character.isDigit(contentId.charAt(0))) {
                packType = Integer.parseInt(contentId);
                stringId = 2131690020;
            } else {
                stringId = ActivityThemeHelper.getResourceId(contentId, "string");
            }

            // This is the only place the action is made visible, so an id without a matching
            // string leaves it hidden.
            if (stringId > 0) {
                String action = getResources().getString(stringId);
                actionButton.setText(action);

                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.adcolony.adcolonysdk.R.id.button && !TextUtils.isEmpty(contentId)) {
            // Branch order sets priority: a positive packType first, then tags, downloadable,
            // presets and the video tutorial, with a plain link for contentId as the fallback.
            // show_actions is true only when the context is a MainActivity.
            if (packType > 0) {
                Intent intent = new Intent(getContext(), AddOnsSwipeyTabsActivity.class);
                intent.putExtra("packtype", packType);
                intent.putExtra("show_actions", getContext() instanceof MainActivity);
                getContext().startActivity(intent);
            } else if (isTagsTab) {
                getContext().startActivity(new Intent(getContext(), AllTagsActivity.class));
            } else if (isDownloadable) {
                LinkOpener.openDownloadLink(getContext(), contentId);
            } else if (isPresetsTab) {
                getContext().startActivity(new Intent(getContext(), PresetsActivity.class));
            } else if (isVideoTutorial) {
                // Opens the video app by its package name rather than following contentId.
                LinkOpener.openApp(getContext(), "com.google.android.youtube");
            } else {
                LinkOpener.openLink(getContext(), contentId);
            }
        }
    }
}
