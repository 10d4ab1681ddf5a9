/*
 * Binds a ConstraintLayout root holding a TabLayout and a ViewPager2. bind finds the tabs and then
 * the pager, returning a binding when both exist and otherwise throwing with the first missing
 * ID's name. No inflate is provided, so callers bind an already inflated tree.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixlevia.telmelix.R;

public final class TabPagerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private TabPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabPagerBinding bind(@NonNull View rootView) {
        // This holds the ID being tried so that the throw can name it.
        int id;
        missingId: {
            // The tabs are checked first, so if both views are missing, only R.id.tab_layout is
            // reported.
            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout != null) {
                id = R.id.pager;
                ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
                if (viewPager != null) {
                    // The root must be a ConstraintLayout for this cast to succeed.
                    return new TabPagerBinding((ConstraintLayout) rootView, tabLayout, viewPager);
                }
            }
            break missingId;
        }
        // getResourceName reports the ID in its package:type/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
