/*
 * Shows RedEyeCookie bitmaps as square, padded thumbnails and highlights at most one selected
 * position. Clicks are forwarded, together with the adapter and the clicked position, to the
 * hosting Context, which must implement MiniatureClickListener. Callers move the highlight through
 * setSelectedPosition, which rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.RedEyeCookie;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;

import java.util.ArrayList;

public class RedEyeAdapter extends RecyclerView.Adapter<RedEyeAdapter.CookieViewHolder>
  implements View.OnClickListener
{
  private Context context;
  private ArrayList<RedEyeCookie> cookies;
  private MiniatureClickListener listener;
  RelativeLayout.LayoutParams m_thumbParam;
  private int padding;
  /**
   * -1 means no row is highlighted, since no bound position equals it.
   */
  private int selectedPosition = -1;

  public RedEyeAdapter(Context context, ArrayList<RedEyeCookie> cookies)
  {
    this.context = context;
    this.cookies = cookies;
    // Throws ClassCastException if the context does not implement MiniatureClickListener.
    this.listener = ((MiniatureClickListener)context);
    // The padding is twice the shared item spacing on each side; for example, a spacing of 4 px
    // gives 8 px of padding.
    this.padding = (2 * PSApplication.getItemSpacing());
    int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.miniature_panel_height);
    // Square params sized from the panel height; one instance is shared by every item view.
    this.m_thumbParam = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
  }

  public int getItemCount()
  {
    return this.cookies.size();
  }

  public int getSelectedPosition()
  {
    return this.selectedPosition;
  }

  public void onBindViewHolder(CookieViewHolder holder, int position)
  {
    holder.itemView.setOnClickListener(this);
    holder.itemView.setTag(Integer.valueOf(position));
    // Item views are inflated with no parent, so their size is set here on each bind.
    holder.itemView.setLayoutParams(this.m_thumbParam);
    holder.itemView.setPadding(this.padding, this.padding, this.padding, this.padding);
    if (position == this.selectedPosition)
      holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.selection_highlight));
    else
      holder.itemView.setBackgroundColor(0);
    // Both ids are set to the position, so onClick receives the position as the view id as well as
    // from the tag.
    holder.itemView.setId(position);
    holder.thumbnail.setVisibility(0);
    holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
    holder.thumbnail.setId(position);
    holder.thumbnail.setImageBitmap(this.cookies.get(position).getBitmap());
  }

  public CookieViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new CookieViewHolder(View.inflate(this.context, R.layout.item_red_eye_cookie, null));
  }

  public void onClick(View view)
  {
    if (this.listener != null)
      this.listener.onMiniatureClick(this, view, ((Integer)view.getTag()).intValue(), view.getId());
  }

  public void setSelectedPosition(int position)
  {
    this.selectedPosition = position;
    // A full refresh makes both the old and the new highlighted rows rebind.
    notifyDataSetChanged();
  }

  public static class CookieViewHolder extends RecyclerView.ViewHolder
  {
    View itemView;
    ImageView thumbnail;

    CookieViewHolder(View itemView)
    {
      super(itemView);
      this.itemView = itemView;
      this.thumbnail = itemView.findViewById(R.id.red_eye_thumbnail);
    }
  }
}
