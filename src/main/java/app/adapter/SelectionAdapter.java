/*
 * Lists albums with a thumbnail, name, path and check box, and keeps each album's checked state in
 * a map keyed by the album. setItems replaces the list and rebuilds the map from each album's
 * isChecked value. A tap on a row flips that album's entry, updates its check box and passes the
 * map to the listener. The map is shared, not copied: getCheckedMap and the listener both receive
 * the adapter's own instance.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.project.Album;

import com.ironsource.sdk.mediation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder>
  implements View.OnClickListener
{
  private final LayoutInflater inflater;
  public OnSelectionChangedListener listener;
  private List<Album> m_items;
  /**
   * There is one entry per album key, so albums that are equal as keys share a single checked
   * state.
   */
  private final HashMap<Album, Boolean> selectedMap;

  public SelectionAdapter(Context paramContext)
  {
    this.listener = null;
    this.inflater = LayoutInflater.from(paramContext);
    this.selectedMap = new HashMap<>();
    this.m_items = new ArrayList<>();
  }

  public Map<Album, Boolean> getCheckedMap()
  {
    return this.selectedMap;
  }

  public long getItemId(int paramInt)
  {
    return 0L;
  }

  public int getItemCount()
  {
    return this.m_items.size();
  }

  public void onBindViewHolder(SelectionViewHolder paramSelectionViewHolder, int paramInt)
  {
    Album localAlbum = this.m_items.get(paramInt);
    // Loads the album thumbnail into the row's image view through Glide.
    com.bumptech.glide.b_2.v(paramSelectionViewHolder.rootView.getContext()).r(localAlbum.getThumbnail()).a(com.bumptech.glide.request.h_2.s0().j(com.bumptech.glide.load.engine.h_2.b)).D0(paramSelectionViewHolder.thumbnail);
    paramSelectionViewHolder.name.setText(localAlbum.getName());
    if (localAlbum.getPath() != null)
      paramSelectionViewHolder.path.setText(localAlbum.getPath());
    paramSelectionViewHolder.checkBox.setTag(Integer.valueOf(paramInt));
    // Reads the state from the map, which setItems fills for every album in the list.
    paramSelectionViewHolder.checkBox.setChecked(this.selectedMap.get(localAlbum).booleanValue());
    // The keyed tag carries the position to onClick, while the plain tag already holds the holder.
    paramSelectionViewHolder.rootView.setTag(2131362559, Integer.valueOf(paramInt));
  }

  public SelectionViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View view = this.inflater.inflate(2131558536, paramViewGroup, false);
    view.setOnClickListener(this);
    return new SelectionViewHolder(view);
  }

  public void setItems(List<Album> paramList)
  {
    this.m_items = paramList;
    this.selectedMap.clear();
    for (Album localAlbum : this.m_items)
    {
      // Seeds the map from each album's own isChecked value; later taps change only the map.
      this.selectedMap.put(localAlbum, localAlbum.isChecked());
    }
    notifyDataSetChanged();
  }

  public void onClick(View paramView)
  {
    // The position comes from the keyed tag set in onBindViewHolder, and the holder comes from the
    // plain tag set in its constructor.
    int i = ((Integer)paramView.getTag(2131362559)).intValue();
    Album localAlbum = this.m_items.get(i);
    // Toggle the clicked item's state
    this.selectedMap.put(localAlbum, Boolean.valueOf(!this.selectedMap.get(localAlbum).booleanValue()));
    ((SelectionViewHolder)paramView.getTag()).checkBox.setChecked(this.selectedMap.get(localAlbum).booleanValue());
    // The listener receives the live map after the flip.
    if (this.listener != null)
      this.listener.onSelectionChanged(this.selectedMap);
  }

  public static abstract interface OnSelectionChangedListener
  {
    public abstract void onSelectionChanged(HashMap<Album, Boolean> paramHashMap);
  }

  static class SelectionViewHolder extends RecyclerView.ViewHolder
  {
    CheckBox checkBox;
    TextView name;
    TextView path;
    View rootView;
    ImageView thumbnail;

    SelectionViewHolder(View paramView)
    {
      super(paramView);
      this.thumbnail = ((ImageView)paramView.findViewById(2131364173));
      this.name = ((TextView)paramView.findViewById(R.id.name));
      this.path = ((TextView)paramView.findViewById(R.id.path));
      this.checkBox = ((CheckBox)paramView.findViewById(2131362438));
      this.rootView = paramView;
      // Stores the holder as the root view's plain tag so that onClick can reach its check box.
      this.rootView.setTag(this);
    }
  }
}
