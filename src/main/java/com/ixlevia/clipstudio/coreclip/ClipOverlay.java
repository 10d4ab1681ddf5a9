/*
 * Keeps an ordered list of overlay items and a selected index, draws the visible text items onto a
 * Canvas for a given target, and can pass itself through a Parcel. writeToParcel writes the
 * TEXT-typed items, then the IMAGE-typed items, then the index, and the Parcel constructor reads
 * them back in that same order. Because of this, a round trip regroups the list with image items
 * before text items. Items whose type is neither TEXT nor IMAGE are not written.
 */
package com.ixlevia.clipstudio.coreclip;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.clipstudio.coreclip.models.OverlayImageItem;
import com.ixlevia.clipstudio.coreclip.models.OverlayItem;
import com.ixlevia.clipstudio.coreclip.models.OverlayTextItem;
import com.ixlevia.clipstudio.coreclip.models.OverlayType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ClipOverlay implements Parcelable {
    private List<OverlayItem> items = new ArrayList<>();
    /**
     * Stored and parceled, but not read by any drawing code here.
     */
    private int selectedIndex = 0;

    public ClipOverlay() {
    }

    protected ClipOverlay(Parcel parcel) {
        // Reads must follow the write order in writeToParcel (text list, image list, int);
        // swapping them would hand image data to the text CREATOR.
        ArrayList<OverlayTextItem> itemsA = parcel.createTypedArrayList(OverlayTextItem.CREATOR);
        ArrayList<OverlayImageItem> itemsB = parcel.createTypedArrayList(OverlayImageItem.CREATOR);
        // Image items first, then text items
        items = new ArrayList<>(
                Stream.of(itemsB, itemsA)
                .flatMap(ClipOverlay::toStream)
                .distinct()
                .collect(Collectors.toList())
        );

        selectedIndex = parcel.readInt();
    }

    /**
     * Widens each typed list to a stream of OverlayItem subtypes so flatMap can merge the text and
     * image lists.
     */
    private static Stream<? extends OverlayItem> toStream(List<? extends OverlayItem> items) {
        return items.stream();
    }

    public static final Creator<ClipOverlay> CREATOR = new Creator<ClipOverlay>() {
        @Override
        public ClipOverlay createFromParcel(Parcel parcel) {
            return new ClipOverlay(parcel);
        }

        @Override
        public ClipOverlay[] newArray(int i) {
            return new ClipOverlay[i];
        }
    };

    private static boolean isText(OverlayItem item) {
        return item.getType() == OverlayType.TEXT;
    }

    private static boolean isImage(OverlayItem item) {
        return item.getType() == OverlayType.IMAGE;
    }

    /**
     * Passes -1 as the excluded id, so every visible text item is drawn unless one has id -1.
     */
    public void draw(int target, Rect clip, Canvas canvas) {
        drawExcluding(target, clip, canvas, -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only OverlayTextItem instances are drawn; image items are skipped even when visible at
     * target, and the item whose id equals exclude is left out.
     */
    public void drawExcluding(int target, Rect clip, Canvas canvas, int exclude) {
        for (OverlayItem item : items) {
            if (item.isVisibleAt(target)) {
                if (item instanceof OverlayTextItem) {
                    if (item.getId() != exclude) {
                        ((OverlayTextItem) item).drawTransition(target, clip, canvas);
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(items.stream()
                .filter(ClipOverlay::isText)
                .collect(Collectors.toList())
        );
        parcel.writeTypedList(items.stream()
                .filter(ClipOverlay::isImage)
                .collect(Collectors.toList())
        );
        parcel.writeInt(selectedIndex);
    }
}
