/*
 * Builds one row of a reorderable operations list in code: a check-box and a bold white name on
 * the left, and a type icon on the right. A long press starts a platform drag that carries the row
 * itself as local state. Each row is also its own drag listener, and on a drop into a row the drag
 * had entered it asks the adapter to swap the two rows' wraps and refresh. The check-box writes
 * its state into the current OperationWrap through an inner listener, which tells the adapter only
 * about real changes. updateView and setData rebind a row, pointing that listener at the new wrap
 * before touching the check-box.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.OperationWrap;
import com.ixlevia.telmelix.visual.adapters.OperationsAdapter;

public class OperationsListElement extends RelativeLayout implements View.OnDragListener, View.OnLongClickListener {

    /**
     * Set by ENTERED and cleared by EXITED for this row, so a drop swaps only while the drag is
     * over this row.
     */
    private boolean isDragEntered;
    /**
     * Used by onDrag and assigned only through setAdapter, so it must be set before a drop reaches
     * this row.
     */
    private OperationsAdapter adapter;
    /**
     * The wrap that getData hands to the adapter on a swap; only setData fills it.
     */
    private OperationWrap data;

    private TextView nameView;
    private ImageView iconView;
    private CheckBox checkBox;
    /**
     * Kept so that updateView and setData can point it at a new wrap.
     */
    private CheckedChangeListener checkedListener;

    public OperationsListElement(final Context context, final OperationsAdapter adapter, final OperationWrap operationWrap) {
        super(context);
        setOnLongClickListener(this);
        setOnDragListener(this);
        
        RelativeLayout.LayoutParams operationInfoParameters = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        operationInfoParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        operationInfoParameters.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout operationInfo = new LinearLayout(context);
        operationInfo.setOrientation(LinearLayout.HORIZONTAL);
        operationInfo.setLayoutParams(operationInfoParameters);
        addView(operationInfo);

        // create the check-box
        checkBox = new CheckBox(context);
        checkedListener = new CheckedChangeListener(adapter, operationWrap);
        // The listener is attached before setChecked, so the first setChecked can run it. For an
        // active wrap the box goes from unchecked to checked, onCheckedChanged finds the wrap
        // already active, and the adapter is not called.
        checkBox.setOnCheckedChangeListener(checkedListener);
        checkBox.setChecked(operationWrap.isActive());
        operationInfo.addView(checkBox);

        RelativeLayout.LayoutParams opNameParameters = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        RelativeLayout opNameLayout = new RelativeLayout(context);
        opNameLayout.setLayoutParams(opNameParameters);
        operationInfo.addView(opNameLayout);

        RelativeLayout.LayoutParams opNameTextParameters = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        opNameTextParameters.addRule(RelativeLayout.CENTER_IN_PARENT);

        nameView = new TextView(context);
        nameView.setText(operationWrap.getOperation().getName());
        nameView.setTextColor(0xffffffff);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setLayoutParams(opNameTextParameters);
        opNameLayout.addView(nameView);

        RelativeLayout.LayoutParams iconParameters = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParameters.addRule(RelativeLayout.CENTER_VERTICAL);

        iconView = new ImageView(context);
        iconView.setLayoutParams(iconParameters);
        iconView.setImageResource(iconForType(operationWrap.getOperation().getType()));
        addView(iconView);
    }
    
    /**
     * Rebinds this row to another wrap without rebuilding its views. The listener must point at
     * the new wrap before setChecked, because setChecked fires onCheckedChanged when the state
     * flips; if the old wrap were still bound, its active flag would be overwritten and the
     * adapter could be notified.
     */
    public void updateView(OperationWrap operationWrap){
        iconView.setImageResource(iconForType(operationWrap.getOperation().getType()));
        nameView.setText(operationWrap.getOperation().getName());
        checkedListener.setOperationWrap(operationWrap);
        checkBox.setChecked(operationWrap.isActive());
    }
    
    /**
     * Maps an operation type code to its selector drawable through a fixed table.
     */
    private int iconForType(int opType) {
        int resId;
        switch (opType) {
            case 101 :
                resId = R.drawable.menu_sharpen_selector;
                break;
            case 102 :
                resId = R.drawable.menu_red_eyes_selector;
                break;
            case 104 :
                resId = R.drawable.menu_a_auto_levels_selector;
                break;
            case 100 :
                resId = R.drawable.menu_auto_levels_selector;
                break;
            case 103 :
                resId = R.drawable.menu_blur_selector;
                break;
            case 9 :
                resId = R.drawable.main_menu_crop_selector;
                break;
            case 7 :
                resId = R.drawable.main_menu_resize_selector;
                break;
            case 3 :
                resId = R.drawable.main_menu_brightness_selector;
                break;
            case 4 :
                resId = R.drawable.main_menu_contrast_selector;
                break;
            case 5 :
                resId = R.drawable.main_menu_hue_selector;
                break;
            case 6 :
                resId = R.drawable.main_menu_saturate_selector;
                break;
            case 8 :
                resId = R.drawable.main_menu_rotate_selector;
                break;
            case 0 :
                resId = R.drawable.main_menu_filters_selector;
                break;
            case 1 :
                resId = R.drawable.main_menu_frames_selector;
                break;
            case 2 :
                resId = R.drawable.main_menu_change_colors_selector;
                break;
            case 13 :
                resId = R.drawable.main_menu_effects_selector;
                break;
            case 11 :
                resId = R.drawable.main_menu_colorsplash_selector;
                break;
            case 15 :
                resId = R.drawable.main_menu_lens_boost_selector;
                break;
            default :
                // Codes not listed in the table give resource id 0.
                resId = 0;
        }
        return resId;
    }

    @Override
    public boolean onLongClick(View v) {
        // onDrag never reads the clip. The dragged row is identified by passing v as local state,
        // and flags 0 set no extra drag options.
        ClipData data = ClipData.newPlainText("", "");
        DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
        v.startDrag(data, shadowBuilder, v, 0);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        // Both casts expect the views of this drag to be OperationsListElement rows, which matches
        // the local state set in onLongClick.
        OperationsListElement enteredView = (OperationsListElement)v;
        OperationsListElement draggedView = (OperationsListElement)event.getLocalState();
        
        if (action == DragEvent.ACTION_DRAG_EXITED) {
            isDragEntered = false;
        } else if (action == DragEvent.ACTION_DRAG_ENTERED) {
            isDragEntered = true;
        } else if (action == DragEvent.ACTION_DRAG_ENDED) {
            if (isDropCancelled(event)) {
                draggedView.setVisibility(View.VISIBLE);
            }
        } else if (action == DragEvent.ACTION_DROP && isDragEntered) {
            // swap elements
            adapter.swapOperations(enteredView.getData(), draggedView.getData());
            adapter.refresh();
        }

        // Returning true for every event, DRAG_STARTED included, keeps this row receiving the
        // later events of the drag.
        return true;
    }

    /**
     * getResult is false when no listener reported the drop as handled.
     */
    private boolean isDropCancelled(DragEvent event) {
        return !event.getResult();
    }

    public void setAdapter(OperationsAdapter adapter) {
        this.adapter = adapter;
    }

    public OperationWrap getData() {
        return data;
    }

    /**
     * Stores the wrap used for drag swaps, then refreshes the name, icon and check-box from it.
     */
    public void setData(OperationWrap data) {
        this.data = data;

        nameView.setText(data.getOperation().getName());
        iconView.setImageResource(iconForType(data.getOperation().getType()));
        // As in updateView, the listener is pointed at the new wrap before setChecked.
        checkedListener.setOperationWrap(data);
        checkBox.setChecked(data.isActive());
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Writes check-box changes into whichever wrap it currently points at.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private OperationsAdapter adapter;

        private OperationWrap operationWrap;

        public CheckedChangeListener(final OperationsAdapter adapter, final OperationWrap operationWrap) {
            this.adapter = adapter;
            this.operationWrap = operationWrap;
        }

        public void setOperationWrap(OperationWrap operationWrap){
            this.operationWrap = operationWrap;
        }
        
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The previous flag is read before the write, so a setChecked call that already
            // matches the wrap, as happens when rebinding, reaches nothing in the adapter. For
            // example, checking an already active wrap compares true with true and makes no call.
            boolean opWrapPrevActiveState = operationWrap.isActive();
            operationWrap.setActive(isChecked);
            if (opWrapPrevActiveState != isChecked) {
                adapter.onOperationStateChanged(isChecked);
            }
        }
    }
}
