/*
 * Adapter that shows a list of music packages as cards in a RecyclerView, one row per list entry.
 * Each row's clickable views carry the package ID as their tag and share one click listener taken
 * from the context, so the listener tells rows apart by tag. Three IDs steer how a row is drawn:
 * selectedId picks the icon and tint, expandedId sets the card height and shows the action button,
 * and currentPackageId highlights the card. selectedId and expandedId are public, and changes to
 * them only appear in rows that are bound again afterwards.
 */
package welletia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.ixlevia.telmelix.data.MusicPackage;
import com.ixlevia.telmelix.data.PackItem;

import java.util.List;

public class MusicPackageAdapter extends RecyclerView.Adapter<MusicPackageAdapter.PackageViewHolder> {
    /**
     * Both start at -1, so no row is selected or expanded unless a package ID equals -1.
     */
    public int selectedId = -1;
    public int expandedId = -1;
    private List<MusicPackage> packages;
    private int currentPackageId;
    private View.OnClickListener clickListener;
    private Context context;
    private int selectedColor;
    private int cardSelectedColor;
    private int textColor;

    private int collapsedHeight;
    private int expandedHeight;

    public MusicPackageAdapter(Context context, int currentPackageId, List<MusicPackage> packages) {
        this.context = context;
        // The context must implement View.OnClickListener; otherwise this cast throws
        // ClassCastException.
        this.clickListener = (View.OnClickListener) context;
        this.packages = packages;
        this.currentPackageId = currentPackageId;

        // Colours and pixel heights are resolved once here and reused on every bind.
        selectedColor = ContextCompat.getColor(context, ColorRes2.selected);
        cardSelectedColor = ContextCompat.getColor(this.context, ColorRes2.cardSelected);
        textColor = ContextCompat.getColor(this.context, ColorRes2.text);
        collapsedHeight = this.context.getResources().getDimensionPixelSize(DimenRes.collapsedHeight);
        expandedHeight = this.context.getResources().getDimensionPixelSize(DimenRes.expandedHeight);
    }

    /**
     * Upper-cases the first character only, e.g. "jazz" becomes "Jazz"; word must be non-empty,
     * since charAt(0) on an empty string throws.
     */
    private String capitalize(String word) {
        StringBuilder sb = new StringBuilder(word);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Linear scan returning the position of the first package with the given ID, or -1 when none
     * matches.
     */
    public int indexOfPackage(int id) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getPackId() == id) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        // List entries are read as PackItem, so MusicPackage is a PackItem type.
        PackItem pack = packages.get(position);
        // All five clickable views get the package ID as tag, so a click on any of them reaches
        // the shared listener with the same ID.
        PackageViewHolder.getItemView(holder).setTag(pack.getPackId());
        PackageViewHolder.getItemView(holder).setOnClickListener(clickListener);
        PackageViewHolder.getTitleView(holder).setTag(pack.getPackId());
        PackageViewHolder.getTitleView(holder).setOnClickListener(clickListener);
        PackageViewHolder.getIconView(holder).setTag(pack.getPackId());
        PackageViewHolder.getIconView(holder).setOnClickListener(clickListener);
        PackageViewHolder.getImageView(holder).setTag(pack.getPackId());
        PackageViewHolder.getImageView(holder).setOnClickListener(clickListener);
        PackageViewHolder.getActionButton(holder).setTag(pack.getPackId());
        PackageViewHolder.getActionButton(holder).setOnClickListener(clickListener);
        PackageViewHolder.getTitleView(holder).setText(capitalize(pack.getName()));

        // The progress bar shows only for a package that is not installed and has a positive
        // count; its progress is taken from getType().
        if (pack.isInstalled()) {
            PackageViewHolder.getProgressBar(holder).setVisibility(View.GONE);
        } else {
            if (pack.getCount() > 0) {
                PackageViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
                PackageViewHolder.getProgressBar(holder).setProgress(pack.getType());
            } else {
                PackageViewHolder.getProgressBar(holder).setVisibility(View.GONE);
            }
        }

        // An ID matching selectedId gets the selected icon and colour; every other row is reset,
        // since recycled holders keep earlier state.
        if (pack.getPackId() == selectedId) {
            PackageViewHolder.getIconView(holder).setImageResource(ResourceIds.iconSelected);
            ImageViewCompat.setImageTintList(PackageViewHolder.getIconView(holder), ColorStateList.valueOf(selectedColor));
        } else {
            PackageViewHolder.getIconView(holder).setImageResource(ResourceIds.iconDefault);
            ImageViewCompat.setImageTintList(PackageViewHolder.getIconView(holder), ColorStateList.valueOf(textColor));
        }

        // Layout params change only when the card's current height differs from the target; for
        // example a newly created card reports height 0, so it gets expandedHeight or
        // collapsedHeight on its first bind.
        if (pack.getPackId() == expandedId && PackageViewHolder.getCardView(holder).getHeight() != expandedHeight) {
            ViewGroup.LayoutParams layoutParams = PackageViewHolder.getCardView(holder).getLayoutParams();
            layoutParams.height = expandedHeight;
            PackageViewHolder.getCardView(holder).setLayoutParams(layoutParams);
        } else if (pack.getPackId() != expandedId && PackageViewHolder.getCardView(holder).getHeight() != collapsedHeight) {
            ViewGroup.LayoutParams layoutParams = PackageViewHolder.getCardView(holder).getLayoutParams();
            layoutParams.height = collapsedHeight;
            PackageViewHolder.getCardView(holder).setLayoutParams(layoutParams);
        }
        // The action button appears only on the expanded row.
        PackageViewHolder.getActionButton(holder).setVisibility(pack.getPackId() == expandedId ? View.VISIBLE : View.GONE);

        // The current package shows its image, selected text and tint colours and a tinted card
        // background; other rows get a black tint and a transparent card.
        if (pack.getPackId() == currentPackageId) {
            PackageViewHolder.getImageView(holder).setVisibility(View.VISIBLE);
            PackageViewHolder.getTitleView(holder).setTextColor(selectedColor);
            ImageViewCompat.setImageTintList(PackageViewHolder.getImageView(holder), ColorStateList.valueOf(selectedColor));
            PackageViewHolder.getCardView(holder).setCardBackgroundColor(cardSelectedColor);
        } else {
            PackageViewHolder.getImageView(holder).setVisibility(View.GONE);
            PackageViewHolder.getTitleView(holder).setTextColor(textColor);
            ImageViewCompat.setImageTintList(PackageViewHolder.getImageView(holder), ColorStateList.valueOf(Color.BLACK));
            PackageViewHolder.getCardView(holder).setCardBackgroundColor(Color.TRANSPARENT);
        }
        // Backgrounds alternate by position parity: position 0 gets evenRow, position 3 gets
        // oddRow.
        if (position % 2 == 0) {
            PackageViewHolder.getItemView(holder).setBackgroundColor(ContextCompat.getColor(context, ColorRes2.evenRow));
        } else {
            PackageViewHolder.getItemView(holder).setBackgroundColor(ContextCompat.getColor(context, ColorRes2.oddRow));
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater  inflater = LayoutInflater.from(context);
        // attachToParent is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(LayoutRes.musicPackageItem, parent, false);
        PackageViewHolder holder = new PackageViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Holds the row's child views, found once by ID when the holder is made, and exposes them to
     * the adapter through static accessors.
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private AppCompatImageView imageView;
        private TextView titleView;
        private AppCompatImageView iconView;
        private ProgressBar progressBar;
        private CardView cardView;
        private Button actionButton;

        public PackageViewHolder(View itemView) {
            super(itemView);
            // An ID not found in the row leaves its field null, and binding that row then fails on
            // first use.
            imageView = itemView.findViewById(IdResources.image);
            titleView = itemView.findViewById(IdResources.title);
            iconView = itemView.findViewById(IdResources.icon);
            progressBar = itemView.findViewById(IdResources.progress);
            cardView = itemView.findViewById(IdResources.card);
            actionButton = itemView.findViewById(IdResources.actionButton);
            this.itemView = itemView;
        }

        static CardView getCardView(PackageViewHolder holder) {
            return holder.cardView;
        }

        static TextView getTitleView(PackageViewHolder holder) {
            return holder.titleView;
        }

        static AppCompatImageView getIconView(PackageViewHolder holder) {
            return holder.iconView;
        }

        static ProgressBar getProgressBar(PackageViewHolder holder) {
            return holder.progressBar;
        }

        static AppCompatImageView getImageView(PackageViewHolder holder) {
            return holder.imageView;
        }

        static Button getActionButton(PackageViewHolder holder) {
            return holder.actionButton;
        }

        static View getItemView(PackageViewHolder holder) {
            return holder.itemView;
        }

    }
}
