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
  private final Map<Integer, PrecomputedTextCompat> textCache = new HashMap<>();
  private final ArrayList<Pair<Long, MainMenuItem>> items = new ArrayList<>();

    public MainMenuAdapter(List<MainMenuItem> paramList, OnItemsCheckedListener paramOnItemsCheckedListener) {
        super();
        for (MainMenuItem localMainMenuItem : paramList) {
            this.items.add(new Pair(Long.valueOf(localMainMenuItem.getId()), localMainMenuItem));
        }
        this.listener = paramOnItemsCheckedListener;
        setHasStableIds(true);
        setItemList(this.items);
    }

    private PrecomputedTextCompat getPrecomputedText(Resources paramResources, int paramInt, PrecomputedTextCompat.Params paramParams) {
        PrecomputedTextCompat localPrecomputedText = this.textCache.get(Integer.valueOf(paramInt));
        if (localPrecomputedText == null) {
            localPrecomputedText = PrecomputedTextCompat.create(paramResources.getString(paramInt), paramParams);
            this.textCache.put(Integer.valueOf(paramInt), localPrecomputedText);
        }
        return localPrecomputedText;
    }

  public long getUniqueItemId(int paramInt)
  {
    return this.items.get(paramInt).second.getTitleRes();
  }

  public int getItemViewType(int paramInt)
  {
    return this.items.get(paramInt).second.getCategory() == MainMenuItem.Category.NONE ? 1 : 0;
  }

  public void onBindViewHolder(MenuViewHolder paramMenuViewHolder, int paramInt)
  {
    super.onBindViewHolder(paramMenuViewHolder, paramInt);
    MainMenuItem localMainMenuItem = this.items.get(paramInt).second;
    if (getItemViewType(paramInt) == 1)
    {
      paramMenuViewHolder.headerText.setVisibility(0);
      paramMenuViewHolder.icon.setVisibility(8);
      paramMenuViewHolder.titleText.setVisibility(8);
      paramMenuViewHolder.checkBox.setVisibility(8);
      paramMenuViewHolder.dragHandle.setVisibility(8);
      paramMenuViewHolder.headerText.setText(localMainMenuItem.getIconRes());
    }
    else
    {
      paramMenuViewHolder.headerText.setVisibility(8);
      paramMenuViewHolder.dragHandle.setVisibility(0);
      paramMenuViewHolder.icon.setVisibility(0);
      paramMenuViewHolder.titleText.setVisibility(0);
      paramMenuViewHolder.checkBox.setVisibility(0);
      paramMenuViewHolder.icon.setImageResource(localMainMenuItem.getGroupId());
      paramMenuViewHolder.checkBox.setTag(Integer.valueOf(paramInt));
      paramMenuViewHolder.checkBox.setOnCheckedChangeListener(this);
      paramMenuViewHolder.checkBox.setChecked(localMainMenuItem.isChecked());
      PrecomputedTextCompat localPrecomputedText = getPrecomputedText(paramMenuViewHolder.itemView.getContext().getResources(), localMainMenuItem.getIconRes(), paramMenuViewHolder.titleText.getTextMetricsParamsCompat());
      paramMenuViewHolder.titleText.setTextMetricsParamsCompat(localPrecomputedText.getParams());
      paramMenuViewHolder.titleText.setPrecomputedText(localPrecomputedText);
    }
  }

  public MenuViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new MenuViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(2131559026, paramViewGroup, false), 2131362620);
  }

  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    int i = ((Integer)paramCompoundButton.getTag()).intValue();
    this.items.get(i).second.setChecked(paramBoolean);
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

    public MenuViewHolder(View paramView, int paramInt)
    {
      super(paramView, paramInt, false);
      this.headerText = ((TextView)paramView.findViewById(2131362393));
      this.dragHandle = ((ImageView)paramView.findViewById(2131362620));
      this.icon = ((ImageView)paramView.findViewById(R.id.icon));
      this.titleText = ((AppCompatTextView)paramView.findViewById(com.ironsource.sdk.mediation.R.id.name));
      this.checkBox = ((CheckBox)paramView.findViewById(2131362438));
    }
  }

  public static abstract interface OnItemsCheckedListener
  {
    public abstract void onItemsChecked();
  }
}
