/*
 * Shows all tags in a TagLayout fed by ContentRepository, and opens TagPackagesActivity for a
 * tapped tag, passing its id, its name and the continue-actions flag given to newInstance. The
 * flag travels in the fragment arguments, so it survives recreation. applyFilter forwards filter
 * text to the layout and needs the view to exist.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity;

import java.util.HashMap;

public class AllTagsFragment extends Fragment implements TagLayout.TagClickListener {
    private TagLayout tagLayout;
    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    /**
     * Read from the arguments in onCreateView; false when no arguments are set.
     */
    private boolean showContinueActions;

    public static AllTagsFragment newInstance(boolean showContinueActions) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_PACK_CONTINUE_ACTIONS", showContinueActions);
        AllTagsFragment fragment = new AllTagsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        showContinueActions = getArguments() != null && getArguments().getBoolean("SHOW_PACK_CONTINUE_ACTIONS");
        View view = inflater.inflate(R.layout.all_tags_fragment, null);

        tagLayout = view.findViewById(R.id.tag_layout);
        tagLayout.setTagClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tags config (TagsConfigLoader) publishes the tags here; the last list comes at once.
        ContentRepository.getInstance().observePacks(getViewLifecycleOwner(), tagLayout::setTags);
    }

    @Override
    public void onTagClick(Tag clickedTag, String keyword) {
        String tag = clickedTag.getName();
        // Ignore clicks that follow the previous one too quickly
        if (System.currentTimeMillis() - lastClickTime >= 400) {
            lastClickTime = System.currentTimeMillis();

            HashMap<String, String> params = new HashMap<>();
            params.put("name", tag);
            AppCore.logEventWithArgs("Open tag", params);

            Intent intent = new Intent(getContext(), TagPackagesActivity.class);
            intent.putExtra("TAG", clickedTag.getId());
            intent.putExtra("TITLE", tag);
            intent.putExtra("SHOW_PACK_CONTINUE_ACTIONS", showContinueActions);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * tagLayout is assigned in onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    public void applyFilter(String filter) {
        tagLayout.setFilter(filter);
    }
}
