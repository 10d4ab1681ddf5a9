/*
 * Holds typed references to the fifteen child views of a detail screen wrapped in a ScrollView,
 * bound from a root the caller has already inflated, since there is no inflate method here. bind
 * looks the children up one after another by resource id, stops at the first one missing and
 * throws with that id's name, so a layout missing several views reports only the earliest in
 * lookup order. Every child is required, so a finished instance has no null fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class.
 */
public final class ScrollDetailBinding implements ViewBinding {
    @NonNull
    private final ScrollView root;

    @NonNull
    public final RoundedConstraintLayout contentLayout;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    /**
     * Filled from the view with the close_button id, which must be a RoundedFrameLayout.
     */
    @NonNull
    public final RoundedFrameLayout imageFrame;

    @NonNull
    public final AppCompatTextView labelView;

    @NonNull
    public final TextView descriptionView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final AppCompatButton actionButton;

    /**
     * Kept as a plain View, so bind accepts any view type for divider_view_2 without a cast.
     */
    @NonNull
    public final View dividerView;

    /**
     * Filled from the title_view_4 id, a different id from the title_view_8 used for titleView.
     */
    @NonNull
    public final TextView valueView;

    /**
     * Filled from the third_image id and must be an AppCompatImageView.
     */
    @NonNull
    public final AppCompatImageView badgeView;

    @NonNull
    public final RoundedConstraintLayout footerLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView leftLabel;

    @NonNull
    public final TextView rightLabel;

    private ScrollDetailBinding(@NonNull ScrollView root, @NonNull RoundedConstraintLayout contentLayout,
            @NonNull TextView titleView, @NonNull TextView subtitleView,
            @NonNull RoundedFrameLayout imageFrame, @NonNull AppCompatTextView labelView,
            @NonNull TextView descriptionView, @NonNull ImageView iconView,
            @NonNull AppCompatButton actionButton, @NonNull View dividerView, @NonNull TextView valueView,
            @NonNull AppCompatImageView badgeView, @NonNull RoundedConstraintLayout footerLayout,
            @NonNull ProgressBar progressBar, @NonNull TextView leftLabel, @NonNull TextView rightLabel) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.imageFrame = imageFrame;
        this.labelView = labelView;
        this.descriptionView = descriptionView;
        this.iconView = iconView;
        this.actionButton = actionButton;
        this.dividerView = dividerView;
        this.valueView = valueView;
        this.badgeView = badgeView;
        this.footerLayout = footerLayout;
        this.progressBar = progressBar;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * rootView must be the ScrollView itself; children are searched below it, so a rootView that
     * is only an ancestor of the ScrollView may find every child yet still fail the final cast.
     */
    @NonNull
    public static ScrollDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order matters for error reporting: id is reassigned before every lookup, so after a
            // break it names the view just found missing. For example, if both label_view_2 and
            // progress_bar_2 were absent, the message would name label_view_2.
            id = R.id.content_layout_3;
            RoundedConstraintLayout contentLayout = (RoundedConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.title_view_8;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitle_view_2;
            TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.close_button;
            // The cast throws ClassCastException if close_button belongs to another view type,
            // which surfaces before any missing-view check on later ids.
            RoundedFrameLayout imageFrame = (RoundedFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (imageFrame == null) {
                break missingId;
            }

            id = R.id.label_view_2;
            AppCompatTextView labelView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.description;
            TextView descriptionView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (descriptionView == null) {
                break missingId;
            }

            id = R.id.icon_view_2;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.action_button;
            AppCompatButton actionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.divider_view_2;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.title_view_4;
            TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            id = R.id.third_image;
            AppCompatImageView badgeView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            RoundedConstraintLayout footerLayout = (RoundedConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.progress_bar_2;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.left_label;
            TextView leftLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (leftLabel == null) {
                break missingId;
            }

            id = R.id.right_label;
            TextView rightLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (rightLabel == null) {
                break missingId;
            }

            // All fifteen children are non-null here; the argument order must match the
            // constructor's parameter list, since several adjacent parameters share the TextView
            // type and a swap would still pass type checks.
            return new ScrollDetailBinding((ScrollView) rootView, contentLayout, titleView, subtitleView, imageFrame,
                    labelView, descriptionView, iconView, actionButton, dividerView, valueView, badgeView,
                    footerLayout, progressBar, leftLabel, rightLabel);
        }
        // The exception is a NullPointerException carrying the resource name of the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
