/*
 * Shows the sticker languages of one pack as a row of icons and marks the selected one with a
 * themed background color. The list is built once in the constructor from the pack's sticker
 * locales, keeping only locales that have a matching drawable. The selection starts at the locale
 * saved in preferences. Clicks go to a MiniatureClickListener with the position read from the
 * item's tag, and the adapter itself never changes the selection on click.
 */
package app.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BindableViewHolder;
import androidx.core.util.Pair;
import app.resources.R;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageIconAdapter
        extends RecyclerView.Adapter<LanguageIconAdapter.LanguageViewHolder>
        implements View.OnClickListener {

    private List<Pair<Integer, String>> languages;
    private LayoutInflater inflater;

    /**
     * Position in languages, not in the pack's locale list. It stays 0 when the saved locale is
     * not found.
     */
    private int selectedPosition;
    /**
     * Holds the theme value resolved in the constructor and is used as the selected item's
     * background color.
     */
    private int itemSize;

    private MiniatureClickListener clickListener;

    public LanguageIconAdapter(Context context, PackItem currentPack) {
        this.itemSize = ResourceUtils.getThemeAttributeLegacy(context, R.color.default_border_color);
        this.inflater = LayoutInflater.from(context);

        // Languages must be loaded before the saved locale can be looked up among them.
        loadLanguages(currentPack);
        selectCurrentLanguage();
    }

    /**
     * Finds the first language whose locale equals the saved STICKER_LANG2 value. With no match,
     * selectedPosition keeps its current value.
     */
    private void selectCurrentLanguage() {
        String currentLocale = AppCore.getPreferences().getString("STICKER_LANG2");
        int index = 0;

        for (Pair<Integer, String> locale : languages) {
            if (currentLocale.equals(locale.second)) {
                selectedPosition = index;
                break;
            }

            index++;
        }
    }

    private void loadLanguages(PackItem<?> currentPack) {
        languages = new ArrayList<>();

        for (String locale : currentPack.getStickerLocales()) {
            // Locale.US keeps the resource name independent of the device locale. A locale with no
            // drawable gets id 0 and is skipped.
            final String iconName = String.format(Locale.US, "ic_lang_%s", locale);
            int iconId = ResourceUtils.getResourceId(iconName, "drawable");

            if (iconId > 0) {
                languages.add(new Pair<>(iconId, locale));
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bind(languages.get(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view.
        View view = inflater.inflate(R.layout.layout_list_item_tools, null);
        return new LanguageViewHolder(view);
    }

    public void setClickListener(MiniatureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebinds every row, since both the old and the new selection need redrawing.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();

        if (clickListener != null) {
            clickListener.onMiniatureClick(this, v, position, v.getId());
        }
    }

    class LanguageViewHolder extends BindableViewHolder<Pair<Integer, String>> {
        ImageView iconView;

        LanguageViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.item_miniature);
            itemView.setOnClickListener(LanguageIconAdapter.this);
        }

        @Override
        public void bind(Pair<Integer, String> item) {
            // The position is stored as the tag and the locale under tag_data, both read when
            // handling clicks.
            int index = getAdapterPosition();
            itemView.setTag(Integer.valueOf(index));
            itemView.setTag(R.id.tag_data, item.second);

            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(item.first);
            iconView.setId(index);

            if (index == selectedPosition) {
                iconView.setBackgroundColor(itemSize);
            } else {
                iconView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
