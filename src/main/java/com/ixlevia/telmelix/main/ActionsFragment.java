/*
 * Inflates the main-screen action buttons, gives the Collage+ button its label and image, and
 * shows the follow layout only when the arguments ask for it and the screen is tall enough.
 */
package com.ixlevia.telmelix.main;

import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.components.StartScreenActionButton;

/**
 * Displays {@link StartScreenActionButton} action buttons on the main screen
 */
public class ActionsFragment extends Fragment {
    private View followLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters are not resolved against the container.
        final View view = inflater.inflate(R.layout.actions_fragment_layout, null);
        StartScreenActionButton btn = (StartScreenActionButton) view.findViewById(R.id.action_collage_plus);
        btn.setText("Collage+");
        btn.setImageResource(R.drawable.collage_plus);

        followLayout = view.findViewById(R.id.follow_layout);
        Point px = PSApplication.getScreenSize(getContext());
        if (followLayout != null) {
            // Visible only when the "ARGS" argument is true and the y of the screen size is above
            // 320; a layout without follow_layout skips this step entirely.
            if (getArguments().getBoolean("ARGS") && px.y > 320) {
                followLayout.setVisibility(View.VISIBLE);
            } else {
                followLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

}
