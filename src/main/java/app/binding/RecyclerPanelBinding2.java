package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

import app.ui.binding.HeaderPanelBinding;

/**
 * Binds a panel with an image, two texts, two lists and an included header. Every one of them is
 * required.
 */
public final class RecyclerPanelBinding2 implements ViewBinding {

    @NonNull
    public final AppCompatImageView imageView;
    @NonNull
    public final HeaderPanelBinding headerBinding;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final RecyclerView topList;
    @NonNull
    public final RecyclerView bottomList;

    private final ConstraintLayout root;

    private RecyclerPanelBinding2(@NonNull ConstraintLayout root,
                                 @NonNull AppCompatImageView imageView,
                                 @NonNull HeaderPanelBinding headerBinding,
                                 @NonNull TextView titleView,
                                 @NonNull TextView subtitleView,
                                 @NonNull RecyclerView topList,
                                 @NonNull RecyclerView bottomList) {
        this.root = root;
        this.imageView = imageView;
        this.headerBinding = headerBinding;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.topList = topList;
        this.bottomList = bottomList;
    }

    @NonNull
    public static RecyclerPanelBinding2 bind(@NonNull View view) {
        int id = R.id.more_button;
        AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.include_header;
        // The include is fetched as a plain View and checked before the nested bind. A missing
        // include therefore reports this ID rather than one inside the header.
        View headerView = ViewBindings.findChildViewById(view, id);
        if (headerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The nested binding is built on the included view and is never null, unlike the optional
        // includes in AppBarFragmentBinding.
        HeaderPanelBinding headerBinding = HeaderPanelBinding.bind(headerView);
        id = R.id.title_view_7;
        TextView titleView = ViewBindings.findChildViewById(view, id);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.subtitle_view;
        TextView subtitleView = ViewBindings.findChildViewById(view, id);
        if (subtitleView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // topList and bottomList are told apart only by their IDs, not by their position in the
        // layout.
        id = R.id.recycler_view;
        RecyclerView topList = ViewBindings.findChildViewById(view, id);
        if (topList == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.bottom_list;
        RecyclerView bottomList = ViewBindings.findChildViewById(view, id);
        if (bottomList == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast throws ClassCastException for a non-ConstraintLayout root, and only after all
        // six lookups pass.
        return new RecyclerPanelBinding2((ConstraintLayout) view, imageView, headerBinding,
                titleView, subtitleView, topList, bottomList);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
