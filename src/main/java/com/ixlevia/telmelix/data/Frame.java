/*
 * Describes a frame by id, pack and path, with variant-id arrays for general, portrait and
 * landscape use. It also carries labels, descriptions, behavior flags, sort order, index, offsets,
 * alpha, an optional border and child frames. getIds, getPortraitIds and getLandscapeIds choose
 * which array applies, with fallbacks that depend on the scalable and rotatable flags. The
 * favorite flag is stored in preferences under "FAVORITE:frame:" plus the id. There is no equals
 * or hashCode, so frames compare by identity.
 */
package com.ixlevia.telmelix.data;

import app.model.MiniatureModelKappa;
import app.model.MiniatureModel;

import com.ixlevia.telmelix.core.PSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The class stores information about the frame
 */
public class Frame implements Miniature {
	/**
	 * Any of the three id arrays may be null; the getters below decide which one is used.
	 */
	private int[] ids;
	private int[] landscapeIds;
	private int[] portraitIds;
	private String path;
	private String[] labels;
    private String[] descriptions;
	private int id;
	private int packId;
    private Border border;
    private boolean rotatable;
    private boolean scalable;
    private boolean mirrored;
    private int sortOrder;
    /**
     * The index stays -1 until setIndex is called, and a new frame starts enabled.
     */
    private int index = -1;
    private boolean enabled = true;
    private int[] frameOffsets;
    /**
     * The list stays null until the first addChild call creates it.
     */
    private List<Frame> children;
    private int alpha;
    private int type;
    private boolean horizontalStretch;
    private boolean verticalStretch;
    private boolean cornerStretch;
    private boolean mirrorHorizontal = true;
    private boolean mirrorVertical = true;
    /**
     * Which layouts the frame's parts exist for, from the pack's frame fields.
     */
    private boolean square, vertical, horizontal;
    private boolean available = true;
    private boolean marked;
    private int specialCondition;
    /**
     * Set on the two parts of a composite frame: which part it is and whether it is drawn flipped.
     */
    private PartInfo partInfo;
    /**
     * What the frames editor sets on the frame: its colours, SVG opacity, level and last use.
     */
    private int[] colors;
    private int opacity;
    private int progress;
    private long lastUsedTime;
    /**
     * What the narrow and SVG frame builders read from a pack frame's description: the piece files
     * and type used for tall and square photos, the drawing order and blend of the pieces, whether
     * the pieces keep their orientation, and the frame's SVG source. Nothing sets them, so they
     * keep these values (one file set, no SVG).
     */
    private String[] altFileNames;
    private int altType = -1;
    private boolean reversed;
    private boolean screenBlend;
    private boolean keepOrientation;
    private String svgData;
    private final MiniatureModel model;

    /**
     * Builds a frame described only by offsets and alpha. All id arrays are null, so getIds
     * returns null and sort order is -1.
     */
    public Frame(int id, int packId, String path, int index, int[] frameOffsets, int alpha) {
        this(id, packId, path, null, null, false, -1, frameOffsets, alpha, null, null);
        this.index = index;
    }

    /**
     * With portrait array P and landscape array L, P goes into the general ids slot and rotatable
     * becomes true when L is present. So getIds returns P and getLandscapeIds returns L, while
     * getPortraitIds returns P only once the frame is marked scalable.
     */
    public Frame(int id, int packId, String path, int[] portraitIds, int[] landscapeIds, int index, int alpha) {
        this(id, packId, path, portraitIds, null, landscapeIds != null, -1, null, alpha, landscapeIds, null);
        this.index = index;
    }

    public Frame(int id, int packId, String path, int[] ids, String[] labels) {
        this(id, packId, path, ids, labels, false);
    }

    public Frame(int id, int packId, String path, int[] ids, String[] labels, int sortOrder) {
        this(id, packId, path, ids, labels, false, sortOrder, null, 0, null, null);
    }

    public Frame(int id, int packId, String path, int[] ids, String[] labels, boolean rotatable) {
        this(id, packId, path, ids, labels, rotatable,  -1, null, 0, null, null);
    }

    public Frame(int id, int packId, String path, int[] ids, String[] labels, boolean rotatable, int sortOrder) {
        this(id, packId, path, ids, labels, rotatable, sortOrder, null, 0, null, null);
    }

    /**
     * Main constructor
     */
    public Frame(int id, int packId, String path, int[] ids, String[] labels, boolean rotatable, int sortOrder, int[] frameOffsets,
                 int avgAlpha, int[] landscapeIds, int[] portraitIds) {
        this.id = id;
        this.packId = packId;
        this.path = path;
        this.ids = ids;
        this.landscapeIds = landscapeIds;
        this.portraitIds = portraitIds;
        this.labels = labels;
        this.rotatable = rotatable;
        // Every constructor path starts mirrored as true, scalable as false and border as null.
        this.mirrored = true;
        this.sortOrder = sortOrder;
        this.frameOffsets = frameOffsets;
        this.alpha = avgAlpha;
        model = new MiniatureModelKappa(id);
    }

    /**
     * Mark this frame as favorite
     */
    public void addToFavorite() {
        PSApplication.getAppCore().getPreferences().putString("FAVORITE:frame:"+id, "1");
    }

    /**
     * Border settings count only when enabled is true; hasBorder checks this flag, not the
     * thickness.
     */
    public static class Border {
        public boolean enabled;
        public int thickness;
    }

    /**
     * Set border settings
     *
     * @param border Border settings
     */
    public void setBorder(Border border) {
        this.border = border;
    }

    /**
     * The border's thickness; 0 when the frame has no border.
     */
    public int getBorderWidth() {
        return border != null ? border.thickness : 0;
    }

    /**
     * Gives the frame an enabled border of the given thickness.
     */
    public void setBorderWidth(int width) {
        Border border = new Border();
        border.enabled = true;
        border.thickness = width;
        this.border = border;
    }

    /**
     * Set enabled state
     *
     * @param enabled Enabled state
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set sort order of the frame
     *
     * @param sortOrder Sort order of the frame
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Set index of the frame
     *
     * @param index Index of the frame
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Set is frame scalable
     *
     * @param scalable true if frame is scalable
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /**
     * Set is frame mirrored
     *
     * @param mirrored true if frame is mirrored
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Set is frame rotatable
     *
     * @param rotatable true if frame is rotatable
     */
    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    /**
     * Set labels for frame variants
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    /**
     * Set alpha of the frame
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Get offsets of the frame
     */
    public int[] getFrameOffsets() {
        return frameOffsets;
    }

    /**
     * Get alpha of the frame
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * Get child frames list
     *
     * @return List of child frames
     */
    public List<Frame> getChildren() {
        return children;
    }

    /**
     * Get labels defined for frame variants
     */
    public String[] getLabels() {
        return labels;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    /* (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#getId()
     */
    @Override
    public int getId() {
        return id;
    }

    /* (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#getPackId()
     */
    @Override
    public int getPackId() {
        return packId;
    }

    /* (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#getModel()
     */
    @Override
    public MiniatureModel getModel() {
        return model;
    }

    /**
     * Get IDs of the frame, falling back to portrait IDs, then to landscape IDs.
     */
    public int[] getIds() {
        // Falls back in a fixed order: general ids, then portrait, then landscape. It returns null
        // only when all three are null.
        if (ids != null) {
            return ids;
        }

        if ((portraitIds) != null) {
            return portraitIds;
        }

        return landscapeIds;
    }

    /**
     * Get portrait IDs, falling back to IDs if frame is scalable
     */
    public int[] getPortraitIds() {
        // A scalable frame with no portrait array reuses the general ids, which may themselves be
        // null.
        return scalable && portraitIds == null? ids : portraitIds;
    }

    /* (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#isFavorite()
     */
    @Override
    public boolean isFavorite() {
        return PSApplication.getAppCore().getPreferences().getBooleanByDefault("FAVORITE:frame:"+id, "0");
    }

    /**
     * Get landscape IDs, falling back to IDs if frame is rotatable
     */
    public int[] getLandscapeIds() {
        // For example, a rotatable frame with landscapeIds null returns ids here. A non-rotatable
        // one returns landscapeIds even when that is null.
        return rotatable && landscapeIds == null? ids : landscapeIds;
    }

    /**
     * Get sort order of the frame.
     *
     * @return sort order of the frame
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Get index of the frame.
     *
     * @return index of the frame
     */
    public int getIndex() {
        return index;
    }

    /**
     * Get is frame scalable.
     *
     * @return true if scalable
     */
    public boolean isScalable() {
        return scalable;
    }

    /**
     * Get is frame mirrored.
     *
     * @return true if mirrored
     */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Get is frame rotatable.
     *
     * @return true if rotatable
     */
    public boolean isRotatable() {
        return rotatable;
    }

    /**
     * Get is frame has child frames.
     *
     * @return true if has child frames
     */
    public boolean hasChildren() {
        // Returns false both before any child is added and for an empty list.
        return children != null && !children.isEmpty();
    }

    /**
     * Get enabled state.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get is frame has border.
     *
     * @return true if has border
     */
    public boolean hasBorder() {
        return border != null && border.enabled;
    }

    /* (non-Javadoc)
     * @see com.ixlevia.telmelix.data.Miniature#removeFromFavorite()
     */
    @Override
    public void removeFromFavorite() {
        PSApplication.getAppCore().getPreferences().putString("FAVORITE:frame:"+id, "0");
    }

    /**
     * Add  frame to children list
     *
     * @param child child frame
     */
    public void addChild(Frame child) {
        // Creates the list lazily. Duplicate or null children are not filtered out.
        if (children == null) {
            children = new ArrayList<>();
        }

        children.add(child);
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    /**
     * Set the layout type that the frame builders draw the parts by
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setHorizontalStretch(boolean horizontalStretch) {
        this.horizontalStretch = horizontalStretch;
    }

    public boolean isHorizontalStretch() {
        return horizontalStretch;
    }

    public void setVerticalStretch(boolean verticalStretch) {
        this.verticalStretch = verticalStretch;
    }

    public void setCornerStretch(boolean cornerStretch) {
        this.cornerStretch = cornerStretch;
    }

    public void setMirrorHorizontal(boolean mirrorHorizontal) {
        this.mirrorHorizontal = mirrorHorizontal;
    }

    public boolean isMirrorHorizontal() {
        return mirrorHorizontal;
    }

    public void setMirrorVertical(boolean mirrorVertical) {
        this.mirrorVertical = mirrorVertical;
    }

    public boolean isMirrorVertical() {
        return mirrorVertical;
    }

    public static class PartInfo {
        public int index;
        public boolean flipped;
    }

    public void setPartInfo(PartInfo partInfo) {
        this.partInfo = partInfo;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public boolean hasSquare() {
        return square;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean hasVertical() {
        return vertical;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean hasHorizontal() {
        return horizontal;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setSpecialCondition(int specialCondition) {
        this.specialCondition = specialCondition;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void markUsed() {
        lastUsedTime = System.currentTimeMillis();
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public String[] getAltFileNames() {
        return altFileNames;
    }

    public int getAltType() {
        return altType;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isScreenBlend() {
        return screenBlend;
    }

    public boolean isKeepOrientation() {
        return keepOrientation;
    }

    public String getSvgData() {
        return svgData;
    }
}
