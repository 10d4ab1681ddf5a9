package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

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
  private int selectedPosition = -1;

  public RedEyeAdapter(Context paramContext, ArrayList<RedEyeCookie> paramArrayList)
  {
    this.context = paramContext;
    this.cookies = paramArrayList;
    this.listener = ((MiniatureClickListener)paramContext);
    this.padding = (2 * PSApplication.getItemSpacing());
    int i = paramContext.getResources().getDimensionPixelSize(2131166157);
    this.m_thumbParam = new RelativeLayout.LayoutParams(i, i);
  }

  public int getItemCount()
  {
    return this.cookies.size();
  }

  public int getSelectedPosition()
  {
    return this.selectedPosition;
  }

  public void onBindViewHolder(CookieViewHolder paramCookieViewHolder, int paramInt)
  {
    paramCookieViewHolder.itemView.setOnClickListener(this);
    paramCookieViewHolder.itemView.setTag(Integer.valueOf(paramInt));
    paramCookieViewHolder.itemView.setLayoutParams(this.m_thumbParam);
    paramCookieViewHolder.itemView.setPadding(this.padding, this.padding, this.padding, this.padding);
    if (paramInt == this.selectedPosition)
      paramCookieViewHolder.itemView.setBackgroundColor(this.context.getResources().getColor(2131100692));
    else
      paramCookieViewHolder.itemView.setBackgroundColor(0);
    paramCookieViewHolder.itemView.setId(paramInt);
    paramCookieViewHolder.thumbnail.setVisibility(0);
    paramCookieViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
    paramCookieViewHolder.thumbnail.setId(paramInt);
    paramCookieViewHolder.thumbnail.setImageBitmap(this.cookies.get(paramInt).getBitmap());
  }

  public CookieViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new CookieViewHolder(View.inflate(this.context, 2131558893, null));
  }

  public void onClick(View paramView)
  {
    if (this.listener != null)
      this.listener.onMiniatureClick(this, paramView, ((Integer)paramView.getTag()).intValue(), paramView.getId());
  }

  public void setSelectedPosition(int paramInt)
  {
    this.selectedPosition = paramInt;
    notifyDataSetChanged();
  }

  public static class CookieViewHolder extends RecyclerView.ViewHolder
  {
    View itemView;
    ImageView thumbnail;

    CookieViewHolder(View paramView)
    {
      super(paramView);
      this.itemView = paramView;
      this.thumbnail = ((ImageView)paramView.findViewById(2131362556));
    }
  }
}
