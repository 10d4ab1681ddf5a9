/*
 * Base for editor screens that have a collapsible panel and a toggle button, adjusting them to the
 * current orientation. The toggle, panel and list fields start null and are assigned by other
 * code; onCreate creates only the progress dialog. The toggle icon methods show sideways arrows in
 * landscape on API 24+ and vertical arrows otherwise. setPanelSize applies one size to the panel's
 * width in landscape or to its height in portrait, and copies it onto the list. updatePackTile
 * finds a pack's tile in an adapter and asks for a partial rebind with download progress.
 */
package com.ixlevia.telmelix.visual;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.DelayedDialog;

public class PSBaseActivity extends BaseActivity {
    protected ImageView toggleButton;

    protected RecyclerView recyclerView;
    protected RelativeLayout panelLayout;
    protected boolean isPortrait;
    protected DelayedDialog progressDialog;
    protected int currentPackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created right after super.onCreate, so subclass code that runs after its own super call
        // can rely on the dialog existing.
        progressDialog = new DelayedDialog(this);
    }

    protected void updateToggleIconDown() {
        if (toggleButton != null) {
            // The landscape check only counts on API 24 (N) and above; on older versions the down
            // arrow is shown even in landscape.
            final int iconDown = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PSApplication.isLandscape() ? R.drawable.change_button_right_selector : R.drawable.change_button_down_selector;
            toggleButton.setImageResource(iconDown);
        }
    }

    protected void updateToggleIconUp() {
        if (toggleButton != null) {
            final int iconUp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PSApplication.isLandscape() ? R.drawable.change_button_left_selector : R.drawable.change_button_up_selector;
            toggleButton.setImageResource(iconUp);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden toggle also gives up its layout space.
     */
    protected void setChangeButtonVisible(boolean visible) {
        if (toggleButton != null) {
            toggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setPanelSize(int size) {
        // panelLayout must already be assigned; unlike the toggle methods, this method has no null
        // check for it.
        final ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        // The same number means width in landscape and height in portrait, e.g. 300 sets panel
        // width 300 in landscape or panel height 300 in portrait.
        if (PSApplication.isLandscape()) {
            params.width = size;
            if (recyclerView != null) {
                recyclerView.getLayoutParams().width = size;
            }
        } else {
            params.height = size;
            if (recyclerView != null) {
                recyclerView.getLayoutParams().height = size;
            }
        }
        // Setting the params back makes the panel request a new layout pass; the list's params are
        // changed in place without that call.
        panelLayout.setLayoutParams(params);
    }

    /**
     * Rebinds the download tile of the pack (view type 2, item id = pack id) with the (progress,
     * downloading) payload that MiniaturesAdapter binds.
     */
    protected void updatePackTile(RecyclerView.Adapter<?> adapter, int packId, int progress, boolean downloading) {
        if (adapter == null) {
            return;
        }
        // Linear scan over every position that stops at the first match; if no tile has view type
        // 2 and this id, nothing is notified.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 2 && adapter.getItemId(i) == packId) {
                adapter.notifyItemChanged(i, Pair.create(progress, downloading));
                return;
            }
        }
    }
}
