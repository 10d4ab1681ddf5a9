/*
 * Backs a drag-reorderable list of main menu entries. Entries of category NONE render as section
 * headers; all others render as rows with an icon, a title, a check box and a drag handle. The
 * constructor wraps each entry in a Pair of its id and the entry and hands that list to the drag
 * adapter, and binding reads the entry back by position. Check box changes write straight into the
 * MainMenuItem at the tagged position and then notify the OnItemsCheckedListener, so the items
 * themselves hold the checked state. Row titles are precomputed once per string resource and
 * reused from a cache.
 */
package app.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import androidx.core.util.Pair;

import com.ixlevia.telmelix.data.MainMenuItem;
import com.woxthebox.draglistview.DragItemAdapter;

import io.presage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuAdapter extends DragItemAdapter<Pair<Long, MainMenuItem>, MainMenuAdapter.MenuViewHolder>
  implements CompoundButton.OnCheckedChangeListener
{
  private final OnItemsCheckedListener listener;
  /**
   * Precomputed titles keyed by string resource id. It is filled lazily and never cleared, so it
   * holds at most one entry per distinct title.
   */
  private final Map<Integer, PrecomputedTextCompat> textCache = new HashMap<>();
  private final ArrayList<Pair<Long, MainMenuItem>> items = new ArrayList<>();

    public MainMenuAdapter(List<MainMenuItem> menuItems, OnItemsCheckedListener listener) {
        super();
        for (MainMenuItem menuItem : menuItems) {
            this.items.add(new Pair(Long.valueOf(menuItem.getId()), menuItem));
        }
        this.listener = listener;
        setHasStableIds(true);
        setItemList(this.items);
    }

    /**
     * Returns the cached text for textRes or builds and stores it with the given params. The
     * params of the first holder that asks for a resource are the ones kept for it.
     */
    private PrecomputedTextCompat getPrecomputedText(Resources resources, int textRes, PrecomputedTextCompat.Params params) {
        PrecomputedTextCompat text = this.textCache.get(Integer.valueOf(textRes));
        if (text == null) {
            text = PrecomputedTextCompat.create(resources.getString(textRes), params);
            this.textCache.put(Integer.valueOf(textRes), text);
        }
        return text;
    }

  public long getUniqueItemId(int position)
  {
    return this.items.get(position).second.getTitleRes();
  }

  /**
   * Type 1 is a header (category NONE) and type 0 a normal row; onBindViewHolder branches on this
   * value.
   */
  public int getItemViewType(int position)
  {
    return this.items.get(position).second.getCategory() == MainMenuItem.Category.NONE ? 1 : 0;
  }

  public void onBindViewHolder(MenuViewHolder holder, int position)
  {
    super.onBindViewHolder(holder, position);
    MainMenuItem menuItem = this.items.get(position).second;
    if (getItemViewType(position) == 1)
    {
      // Visibility 0 is VISIBLE and 8 is GONE, so a header shows only its header text.
      holder.headerText.setVisibility(0);
      holder.icon.setVisibility(8);
      holder.titleText.setVisibility(8);
      holder.checkBox.setVisibility(8);
      holder.dragHandle.setVisibility(8);
      holder.headerText.setText(menuItem.getIconRes());
    }
    else
    {
      holder.headerText.setVisibility(8);
      holder.dragHandle.setVisibility(0);
      holder.icon.setVisibility(0);
      holder.titleText.setVisibility(0);
      holder.checkBox.setVisibility(0);
      holder.icon.setImageResource(menuItem.getGroupId());
      // The tag must hold the current position before setChecked runs. setChecked fires
      // onCheckedChanged when a recycled box changes state, and that callback looks up the entry
      // by this tag.
      holder.checkBox.setTag(Integer.valueOf(position));
      holder.checkBox.setOnCheckedChangeListener(this);
      holder.checkBox.setChecked(menuItem.isChecked());
      PrecomputedTextCompat text = getPrecomputedText(holder.itemView.getContext().getResources(), menuItem.getIconRes(), holder.titleText.getTextMetricsParamsCompat());
      // The view adopts the cached text's params first so that its metrics match the precomputed
      // text it is then given.
      holder.titleText.setTextMetricsParamsCompat(text.getParams());
      holder.titleText.setPrecomputedText(text);
    }
  }

  public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_menu_order_item, parent, false), R.id.image_view_6);
  }

  /**
   * This also runs during binding when setChecked flips a recycled box, so the listener can be
   * called without a user tap.
   */
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    int position = ((Integer)buttonView.getTag()).intValue();
    this.items.get(position).second.setChecked(isChecked);
    if (this.listener != null)
      this.listener.onItemsChecked();
  }

  public class MenuViewHolder extends DragItemAdapter.ViewHolder
  {
    TextView headerText;
    ImageView dragHandle;
    ImageView icon;
    AppCompatTextView titleText;
    CheckBox checkBox;

    public MenuViewHolder(View itemView, int handleResId)
    {
      super(itemView, handleResId, false);
      this.headerText = itemView.findViewById(R.id.menu_order_header);
      this.dragHandle = itemView.findViewById(R.id.image_view_6);
      this.icon = itemView.findViewById(R.id.icon);
      this.titleText = itemView.findViewById(com.ironsource.sdk.mediation.R.id.name);
      this.checkBox = itemView.findViewById(R.id.menu_order_check);
    }
  }

  /**
   * Notified after every checked-state change with no details; callers read the state from the
   * MainMenuItem objects.
   */
  public static abstract interface OnItemsCheckedListener
  {
    public abstract void onItemsChecked();
  }
}
