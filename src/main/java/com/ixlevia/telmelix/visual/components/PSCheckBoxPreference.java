/*
 * A checkbox preference whose title may wrap over several lines instead of being held to one.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

public class PSCheckBoxPreference extends CheckBoxPreference {
    public PSCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PSCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The title is looked up after the base binding, so the setting is applied on every bind;
        // a missing or non-text title is left alone.
        View titleView = holder.itemView.findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setSingleLine(false);
        }
    }
}
