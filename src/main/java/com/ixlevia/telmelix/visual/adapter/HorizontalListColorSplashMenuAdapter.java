/*
 * Supplies five image buttons for a horizontal menu whose icons depend on a mode and two brush
 * toggles. setMode rewrites the first three entries of the icon table from the mode and the brush
 * types, then notifies the list so getView rebinds each button. getView sets each button's and its
 * container's id to the position and sends clicks to the context. It records the bound ImageView
 * for each position so that getItem and getItemId can return it.
 */
package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import java.util.Vector;

public final class HorizontalListColorSplashMenuAdapter extends BaseAdapter {
    /**
     * The Context.
     */
    private Context context = null;

    /**
     * Bound ImageView per position, filled by getView. For a position getView has not reached,
     * elementAt throws; for a gap left by setSize, it returns null.
     */
    private Vector itemViews = null;

    /**
     * The Icon res ids.
     */
    private int[] iconResIds = { 
        R.drawable.button_unerase_all,
        R.drawable.toggle_off_left,
        R.drawable.toggle_off_right,
        R.drawable.button_erase_all,
        R.drawable.button_invert };
    
    /**
     * Read only in setMode to pick the on or off icon. The constructor is the only place these
     * fields are set, so with SIMPLE the deactive or off variant is chosen every time.
     */
    private BrushType brushType;
    private BrushType secondaryBrushType;
    private Mode mode;

    /**
     * Instantiates a new horizontal list adapter.
     *
     * @param context the context
     */
    public HorizontalListColorSplashMenuAdapter(Context context) {
        this.context = context;
        // Initial capacity only; the size stays 0 until getView grows it.
        itemViews = new Vector(iconResIds.length);
        brushType = BrushType.SIMPLE;
        secondaryBrushType = BrushType.SIMPLE;
        mode = Mode.COLOR;
    }
    
    public Mode getMode() {
    	return mode;
    }

    /**
     * Sets the mode.
     * 
     * @param mode the new mode
     */
    public void setMode(Mode mode) {
    	// Mode is assigned case by case, so a value outside these three cases leaves mode and
    	// icons unchanged while notifyDataSetChanged still runs.
    	switch (mode) {
    	case COLOR:
    		this.mode = Mode.COLOR;
    		iconResIds[0] = R.drawable.button_unerase_all;
    		// With brushType SIMPLE, COLOR shows toggle_off_left at index 1, while MOVE and ERASER
    		// show centerline_button_deactive.
    		iconResIds[1] = brushType == BrushType.SIMPLE ? R.drawable.toggle_off_left : R.drawable.toggle_on_left;
    		iconResIds[2] = secondaryBrushType == BrushType.SIMPLE ? R.drawable.side_button_deactive : R.drawable.side_button_active;
    		break;
    	case MOVE:
    		this.mode = Mode.MOVE;
    		iconResIds[0] = R.drawable.button_move_active;
    		iconResIds[1] = brushType == BrushType.SIMPLE ? R.drawable.centerline_button_deactive : R.drawable.centerline_button_active;
    		iconResIds[2] = secondaryBrushType == BrushType.SIMPLE ? R.drawable.side_button_deactive : R.drawable.side_button_active;
    		break;
    		
    	case ERASER:
    		this.mode = Mode.ERASER;
    		iconResIds[0] = R.drawable.button_unerase_all;
    		iconResIds[1] = brushType == BrushType.SIMPLE ? R.drawable.centerline_button_deactive : R.drawable.centerline_button_active;
    		iconResIds[2] = secondaryBrushType == BrushType.SIMPLE ? R.drawable.eraser_side_button_deactive : R.drawable.eraser_side_button_active;
    		break;
    	}
    	// Makes the list call getView again, which reapplies iconResIds to each visible button.
    	notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return iconResIds.length;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return itemViews.elementAt(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return ((ImageView) itemViews.elementAt(position)).getId();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout inflatedItemClipart = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_button_item, null);
        
        ImageView image;
        
        if (convertView == null) {
        	// The position doubles as the view id, so the click listener can tell which button was
        	// pressed from v.getId().
        	inflatedItemClipart.setId(position);
        	// ClassCastException unless the Context given to the constructor implements
        	// View.OnClickListener.
        	inflatedItemClipart.setOnClickListener((View.OnClickListener) context);

            image = (ImageView) inflatedItemClipart.findViewById(R.id.clipart_button);
            image.setVisibility(View.VISIBLE);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Clickable and focusable are set only when item focus is not disabled app-wide.
            if(!PSApplication.isItemFocusDisabled()) {
                image.setClickable(true);
                image.setFocusable(true);
            }
        } else {
        	inflatedItemClipart = (LinearLayout)convertView;
    		// A recycled row is read as holding the image as its first child.
    		image = (ImageView) inflatedItemClipart.getChildAt(0);
        }

        // Ids are set again on every bind because a recycled view may come from another position.
        inflatedItemClipart.setId(position);
        image.setId(position);
        image.setImageResource(iconResIds[position]);
        image.setBackgroundResource(R.drawable.button_backgrounds);
        // Vector.set needs an index within the size, so the vector is grown first. Binding
        // position 3 on an empty vector sets size 4, with nulls at 0 to 2.
        if (itemViews.size() <= position) {
            itemViews.setSize(position + 1);
        }
        itemViews.set(position, image);

        return inflatedItemClipart;
    }
}
