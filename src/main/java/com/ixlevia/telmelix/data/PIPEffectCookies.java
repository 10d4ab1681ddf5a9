/*
 * Holds the settings of one PIP effect item: which front image layers and mask it uses, plus the
 * user's adjustments such as offsets, scales, flips, blur level, texture, filter and a matrix. The
 * static build methods create an instance, and buildLayers fills its layers and mask either from
 * fixed drawable resources or from files in a pack directory, choosing file names by pack id and
 * item id. The layer list is transient, so the layer accessors call ensureLayers, which rebuilds
 * it from id and hPackId whenever it is null or empty. cloneObject goes through the copy
 * constructor, and the nested PIPArea and PIPLayer types hold per-area placement and per-layer
 * source and blend mode.
 */
package com.ixlevia.telmelix.data;

import androidx.work.impl.utils.text.AppStrings;
import android.graphics.Path;


import com.google.android.material.chip.OD.TleliUhig;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.BlendLayerAlgorithm;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackContent;

import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import logging.Logger2;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PIPEffectCookies implements Serializable, CloneableCookie {
    /**
     * Fixed stream identifier; changing it makes instances written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 795212481471996613L;

    private int id;
    /**
     * Transient, so it is null after deserialization; ensureLayers rebuilds it on the next layer
     * access instead of it being read from the stream.
     */
    private transient Vector<PIPLayer> layers;
    private float offsetX;
    private float offsetY;
    private float scale;
    private int blurLevel;
    /**
     * Drawable id of the mask; only the fixed cases in buildLayers set it, and useIds tests it
     * against zero, so the -1 default means the mask comes from maskPath instead.
     */
    private int maskId = -1;
    /**
     * -1 until setTextureId is called; setTextureId also replaces customTexturePath.
     */
    private int textureId = -1;
    private boolean isFrontImageMoveAllowed;
    /**
     * File path of the SVG mask for pack-based items, built as the pack directory plus a formatted
     * file name.
     */
    private String maskPath;
    private float PIPScale = 1f;
    private Vector<PIPArea> areas;
    private float angle;
    private float smallBmpWidth;
    private float svgWidth;
    private float svgHeight;
    private boolean isFrontFlipV;
    private boolean isFrontFlipH;
    private boolean isBackFlipV;
    private boolean isBackFlipH;
    private boolean isPreset;
    private int filterId;
    /**
     * Starts true and is only turned off by addPackTableLayer for packs listed in blurExemptPacks.
     */
    private boolean needApplyBlur = true;
    private float[] matrixValues;
    /**
     * Written both directly through setCustomTexturePath and as a side effect of setTextureId, so
     * whichever of the two runs last wins.
     */
    private PhotoPath customTexturePath;

    private float frontImageOffsetX;
    private float frontImageOffsetY;
    private float frontImageWidth;
    private float frontImageHeight;

    private boolean isFreeFormatMode = false;
    private boolean onlySquareFormat = false;

    /**
     * Pack id that ensureLayers passes to buildLayers when it rebuilds layers; set by
     * buildForPreset and buildForPreviewsPresets.
     */
    public int hPackId;
    public float hRotation;
    public float hScaleX;
    public float hScaleY;
    public float hTranslationX;
    public float hTranslationY;
    public float hX;
    public float hY;

    /**
     * Public and not copied by the copy constructor, so every clone starts with the default true;
     * equals and hashCode ignore it.
     */
    public boolean needToDrawAreasBG = true;

    /**
     * Per-pack list of filter ids, indexed by the item's position in the pack's sorted id array;
     * addPackTableLayer reads fIds[localId], so each list needs at least as many entries as the
     * pack has items.
     */
    private static final HashMap<Integer, int[]> filterIdsByPack = new HashMap<>();

    /**
     * When true, buildLayers leaves the layers alone and the id-based constructor creates neither
     * layers nor areas.
     */
    private boolean modeFrames = false;

    static {
        int[] filterIds = {45, 282, 215, 225, 282, 215, 225, 222, 20, 108};
        filterIdsByPack.put(68, filterIds);
    }
    /**
     * Locale used when formatting pack file names, so digits stay ASCII whatever the device locale
     * is.
     */
    private static Locale locale = Locale.ENGLISH;

    /**
     * Packs whose table-built items get needApplyBlur set to false; contains is a linear scan,
     * which is fine for a list this short.
     */
    private static final List<Integer> blurExemptPacks = new ArrayList<>();

    static {
        blurExemptPacks.add(68);
        blurExemptPacks.add(199);
    }

    private PIPEffectCookies() {

    }

    /**
     * Scale starts at 1 so a fresh effect draws the front image unscaled. In frames mode layers
     * and areas stay null here, and buildLayers returns without touching them.
     */
    private PIPEffectCookies(int id, boolean isModeFrames) {
        scale = 1.0f;
        if (!isModeFrames) {
            layers = new Vector<>();
            areas = new Vector<>();
        }
        this.id = id;
        modeFrames = isModeFrames;
    }

    /**
     * Copies every field that equals compares, plus isPreset, needApplyBlur, smallBmpWidth and the
     * SVG sizes. The new layer vector holds the same PIPLayer objects as the source, while areas
     * go through ResourceUtils.cloneCookiesVector. matrixValues is assigned by reference, so the
     * clone and the source share one array until either calls setMatrixValues. In frames mode
     * empty vectors are created rather than copying the source's.
     */
    private PIPEffectCookies(PIPEffectCookies cookies) {
        id = cookies.id;
        modeFrames = cookies.modeFrames;
        if (!modeFrames) {
            layers = new Vector<>();
            if (cookies.layers != null) {
                layers.addAll(cookies.layers);
            }
            areas = ResourceUtils.cloneCookiesVector(cookies.areas);
        } else {
            layers = new Vector<>();
            areas = new Vector<>();
        }
        offsetX = cookies.offsetX;
        offsetY = cookies.offsetY;
        scale = cookies.scale;
        blurLevel = cookies.blurLevel;
        maskId = cookies.maskId;
        textureId = cookies.textureId;
        isFrontImageMoveAllowed = cookies.isFrontImageMoveAllowed;
        maskPath = cookies.maskPath;
        PIPScale = cookies.PIPScale;
        angle = cookies.angle;
        smallBmpWidth = cookies.smallBmpWidth;
        svgWidth = cookies.svgWidth;
        svgHeight = cookies.svgHeight;
        isFrontFlipV = cookies.isFrontFlipV;
        isFrontFlipH = cookies.isFrontFlipH;
        isBackFlipV = cookies.isBackFlipV;
        isBackFlipH = cookies.isBackFlipH;
        filterId = cookies.filterId;
        needApplyBlur = cookies.needApplyBlur;
        matrixValues = cookies.matrixValues;
        frontImageOffsetX = cookies.frontImageOffsetX;
        frontImageOffsetY = cookies.frontImageOffsetY;
        frontImageWidth = cookies.frontImageWidth;
        frontImageHeight = cookies.frontImageHeight;
        hPackId = cookies.hPackId;
        hRotation = cookies.hRotation;
        hScaleX = cookies.hScaleX;
        hScaleY = cookies.hScaleY;
        hTranslationX = cookies.hTranslationX;
        hTranslationY = cookies.hTranslationY;
        hX = cookies.hX;
        hY = cookies.hY;
        isPreset = cookies.isPreset;
        // Copied from the source, since it may hold a path set through setCustomTexturePath.
        customTexturePath = cookies.customTexturePath;
        isFreeFormatMode = cookies.isFreeFormatMode;
        onlySquareFormat = cookies.onlySquareFormat;
    }

    /**
     * Lazy rebuild used by every layer accessor except getLayers. It uses hPackId as the pack
     * hint, and when that is 0 or less buildLayers looks the pack up from the store. If the
     * rebuild yields no layers, the next access tries again.
     */
    private void ensureLayers() {
        if (layers == null || layers.size() == 0) {
            buildLayers(this, hPackId);
        }
    }

    /**
     * Builds layers for a pack whose item is a PackContent. Layout type 0 is delegated to the
     * table lookup. Any other layout derives a two-digit code from the item's offset in the pack,
     * e.g. startId 500 and id 503 give code 4, mask "04.svg" and layer "04.png".
     */
    private static void addPackLayer(PackItem packItem, String dirPath, PIPEffectCookies cookies) {
        PackContent packContent = (PackContent) packItem.getItem();
        // The move flag comes from the pack content itself; buildLayers later ORs it into
        // onlySquareFormat.
        cookies.isFrontImageMoveAllowed = packContent.isFrontImageMoveAllowed;
        if (packContent.layoutType == 0) {
            addPackTableLayer(cookies, cookies.id, packItem.getPackId(), dirPath);
        } else {
            int code = cookies.id - packItem.getStartId() + 1;
            // Code is 1-based, so the pack's first item (id equal to startId) uses "01.svg".
            cookies.maskPath = dirPath + String.format(Locale.US, "%02d.svg", code);
            String innerLayerFile = String.format(Locale.US, "%02d.png", code);
            // A single "NN.png" file means a one-layer item with normal blend mode 0; otherwise
            // numbered layers are searched for below.
            if (ResourceUtils.containsString(packContent.files, innerLayerFile)) {
                String innerLayerPath = dirPath + innerLayerFile;
                cookies.layers.addElement(new PIPLayer(0, innerLayerPath));
            } else {
                // Looks for "NN_1", "NN_2" and so on, one layer per index, and stops at the first
                // index with no file whose name starts with that prefix, so a gap in the numbering
                // ends the list.
                int index = 1;
                boolean run = true;
                while (run) {
                    String baseFile = String.format(Locale.US, "%02d_%d", code, index);
                    innerLayerFile = ResourceUtils.findStartingWith(packContent.files, baseFile);
                    if (innerLayerFile != null) {
                        String innerLayerPath = dirPath + innerLayerFile;
                        // PNG layers use blend mode 0; any other file carries its blend mode name
                        // in the file name after the prefix.
                        if (innerLayerFile.endsWith("png")) {
                            cookies.layers.addElement(new PIPLayer(0, innerLayerPath));
                        } else {
                            // Blend mode 2 is the fallback when the name gives no mode or parsing
                            // throws.
                            int modeEnum = 2;
                            try {
                                // Skips the prefix plus one separator character, e.g.
                                // "04_2_screen.jpg" with prefix "04_2" leaves "screen.jpg", which
                                // is reduced by FileIOTools.extractFileName before the blend mode
                                // lookup.
                                String modeCode = innerLayerFile.substring(baseFile.length() + 1);
                                modeEnum = BlendLayerAlgorithm.blendModeFromName(FileIOTools.extractFileName(modeCode));
                                // blendModeFromName returning 0 is treated as unrecognised and
                                // replaced with the default 2.
                                if (modeEnum == 0) {
                                    modeEnum = 2;
                                }
                            } catch (Exception ignore) {
                                // do nothing
                            }
                            cookies.layers.addElement(new PIPLayer(modeEnum, innerLayerPath));
                        }
                        index++;
                    } else {
                        run = false;
                    }
                }
            }
        }
    }

    /**
     * Empty effect with id 0 and no layers; layers are built only if a layer accessor later
     * triggers ensureLayers.
     */
    public static PIPEffectCookies build() {
        return new PIPEffectCookies(0, false);
    }

    /**
     * A pack id of -1 makes buildLayers look up the pack that owns this id.
     */
    public static PIPEffectCookies build(int id) {
        return build(id, -1);
    }

    public static PIPEffectCookies build(int id, int pId) {
        PIPEffectCookies cookies = new PIPEffectCookies(id, false);
        buildLayers(cookies, pId);
        return cookies;
    }

    /**
     * Frames-mode instance: layers and areas stay null, and buildLayers never fills them.
     */
    public static PIPEffectCookies buildForFrame(int id) {
        return new PIPEffectCookies(id, true);
    }

    /**
     * Stores the pack id without building layers, so the first layer accessor builds them through
     * ensureLayers with this pack.
     */
    public static PIPEffectCookies buildForPreset(int id, int packId) {
        PIPEffectCookies cookies = new PIPEffectCookies(id, false);
        cookies.hPackId = packId;
        return cookies;
    }

    /**
     * Builds layers right away with the known pack and also stores the pack so later rebuilds use
     * the same one.
     */
    public static PIPEffectCookies buildForPreviewsPresets(int id, int packId) {
        PIPEffectCookies cookies = new PIPEffectCookies(id, false);
        buildLayers(cookies, packId);
        cookies.hPackId = packId;
        return cookies;
    }

    /**
     * Fills cookies.layers and the mask for cookies.id. Ids 1300 to 1310 map to fixed drawables;
     * every other id is resolved through its pack. The local id is shifted by a pack-specific
     * amount to get the number used in file names, but cookies.id itself is never changed.
     * Exceptions from the pack lookup are logged and rethrown.
     */
    public static void buildLayers(PIPEffectCookies cookies, int packId) {
        int id = cookies.id;
        if (cookies.modeFrames) {
            return;
        }

        // Replaces a null or non-empty list so a rebuild never appends to old layers; an empty
        // list is reused as is.
        if (cookies.layers == null || !cookies.layers.isEmpty()) {
            cookies.layers = new Vector<>();
        }
        switch (id) {
            case 1300:
                // The fixed cases set maskId rather than maskPath, which makes useIds return true
                // for these items.
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_00));
                cookies.maskId = R.drawable.pip_mask_00;
                break;
            case 1301:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_01));
                cookies.maskId = R.drawable.pip_mask_01;
                break;
            case 1302:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_02));
                cookies.maskId = R.drawable.pip_mask_02;
                break;
            case 1303:
                // The second layer of a two-layer fixed item uses blend mode 2, drawn over the
                // base layer with blend mode 0.
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_04));
                cookies.layers.addElement(new PIPLayer(2, R.drawable.pip_front_04_1));
                cookies.maskId = R.drawable.pip_mask_03;
                break;
            case 1304:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_05));
                cookies.maskId = R.drawable.pip_mask_04;
                break;
            case 1305:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_06));
                cookies.layers.addElement(new PIPLayer(2, R.drawable.pip_front_06_1));
                cookies.maskId = R.drawable.pip_mask_05;
                break;
            case 1306:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_09));
                cookies.layers.addElement(new PIPLayer(2, R.drawable.pip_front_09_1));
                cookies.maskId = R.drawable.pip_mask_06;
                break;
            case 1307:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_12));
                cookies.maskId = R.drawable.pip_mask_07;
                break;
            case 1308:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_17));
                cookies.maskId = R.drawable.pip_mask_08;
                break;
            case 1309:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_24));
                cookies.maskId = R.drawable.pip_mask_09;
                break;
            case 1310:
                cookies.layers.addElement(new PIPLayer(0, R.drawable.pip_front_25));
                cookies.maskId = R.drawable.pip_mask_10;
                break;

            default:
                try {
                    // No usable pack hint, so the store is asked which pack owns this item id.
                    if (packId <= 0) {
                        packId = PipEffectStore.getInstance().findPackIdForItem(id);
                    }
                    PackItem packItem = AppCore.getPackManager().getPack(packId);
                    String dirPath = AppCore.getPackManager().getPackPath(packId);

                    // Pack 74: subtracting 1450 gives the file number, e.g. id 1455 becomes 5,
                    // giving layer "p-3-05-min.png", mask "p-3-mask_05.svg" and, since 5 is
                    // listed, a second layer "p-3-05-2-min.jpg" with blend mode 2.
                    if (packId == 74) {
                        id -= 1450;
                        // Number 10 uses a JPEG as its only layer, with blend mode 2 rather than
                        // 0.
                        if (id == 10) {
                            String name = String.format(locale, "p-3-%02d-min.jpg", id);
                            String maskName = String.format(locale, "p-3-mask_%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name));
                            cookies.maskPath = dirPath + maskName;
                        } else {
                            String name = String.format(locale, "p-3-%02d-min.png", id);
                            String maskName = String.format(locale, "p-3-mask_%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                            cookies.maskPath = dirPath + maskName;

                            if (id == 5 || id == 7 || id == 13) {
                                String name2 = String.format(locale, "p-3-%02d-2-min.jpg", id);
                                cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                            }
                        }
                    } else if (packId == 75) {
                        // Pack 75: id 1471 becomes 1, whose single layer is "pip_front_01.jpg"
                        // with blend mode 2; other numbers use a PNG base layer, and 5, 9, 11 and
                        // 14 add a "_1.jpg" layer.
                        id -= 1470;
                        if (id == 1) {
                            String name = String.format(locale, "pip_front_%02d.jpg", id);
                            String maskName = String.format(locale, "pip_mask_%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name));
                            cookies.maskPath = dirPath + maskName;
                        } else {
                            String name = String.format(locale, "pip_front_%02d.png", id);
                            String maskName = String.format(locale, "pip_mask_%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                            cookies.maskPath = dirPath + maskName;

                            if (id == 5 || id == 9 || id == 11 || id == 14) {
                                String name2 = String.format(locale, "pip_front_%02d_1.jpg", id);
                                cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                            }
                        }
                    } else if (packId == 82) {
                        id -= 1486;
                        String name = String.format(locale, "p-4-%02d-min.png", id);
                        String maskName = String.format(locale, "p-4-mask_%02d.svg", id);
                        cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        cookies.maskPath = dirPath + maskName;
                    } else if (packId == 85) {
                        // Pack 85 formats the layer number without padding but the mask with two
                        // digits, e.g. id 1503 gives "p6-2-min.png" and "p-6-mask_02.svg", plus
                        // the fixed extra layer "p6-2-screen-min.jpg" for number 2.
                        id -= 1501;
                        String name = String.format(locale, "p6-%d-min.png", id);
                        String maskName = String.format(locale, "p-6-mask_%02d.svg", id);
                        cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        cookies.maskPath = dirPath + maskName;
                        cookies.isFrontImageMoveAllowed = true;
                        if (id == 2) {
                            cookies.layers.addElement(new PIPLayer(2, dirPath + "p6-2-screen-min.jpg"));
                        }
                    } else if (packId == 98) {
                        id -= 1629;
                        String name = String.format(locale, "p5-%02d-min.png", id);
                        // Mask name pattern for this pack comes from AppStrings rather than a
                        // literal here.
                        String maskName = String.format(locale, AppStrings.maskFileNamePattern, id);
                        cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        cookies.maskPath = dirPath + maskName;
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 111) {
                        id -= 1680;
                        String name = String.format(locale, "p-9-%02d-min.png", id);
                        String maskName = String.format(locale, "%02d.svg", id);
                        cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        cookies.maskPath = dirPath + maskName;
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 113) {
                        id -= 1691;
                        String name = String.format(locale, "%02d-min.png", id);
                        String maskName = String.format(locale, "%02d.svg", id);
                        cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        cookies.maskPath = dirPath + maskName;
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 124) {
                        id -= 1722;
                        // Pack 124: numbers 6, 9 and 12 get a "_1" PNG base plus a "_2_screen"
                        // JPEG with blend mode 2; number 12 is the only one in the pack with
                        // moving the front image disallowed.
                        if (id == 6 || id == 9 || id == 12) {
                            String name = String.format(locale, "%02d_1-min.png", id);
                            String maskName = String.format(locale, "%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));

                            String name2 = String.format(locale, "%02d_2_screen-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                            cookies.maskPath = dirPath + maskName;
                            cookies.isFrontImageMoveAllowed = (id != 12);
                        } else {
                            String name = String.format(locale, "%02d-min.png", id);
                            String maskName = String.format(locale, "%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                            cookies.maskPath = dirPath + maskName;
                            cookies.isFrontImageMoveAllowed = true;
                        }
                    } else if (packId == 127) {
                        id -= 1734;
                        // Pack 127: the listed numbers get two layers and the rest get one; all of
                        // them allow moving the front image.
                        if (id == 3 || id == 4 || id == 5 || id == 8 || id == 12) {
                            String name = String.format(locale, "%02d_1-min.png", id);
                            String maskName = String.format(locale,"%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));

                            String name2 = String.format(locale, "%02d_2_screen-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                            cookies.maskPath = dirPath + maskName;
                        } else {
                            String name = String.format(locale, "%02d-min.png", id);
                            String maskName = String.format(locale, "%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                            cookies.maskPath = dirPath + maskName;
                        }
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 128) {
                        id -= 1746;
                        // Pack 128 reverses the usual test: only 9 and 11 are single-layer, and
                        // every other number gets the two-layer "_1"/"_2_screen" pair.
                        if (id == 9 || id == 11) {
                            String name = String.format(locale, "%02d-min.png", id);
                            String maskName = String.format(locale, "%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                            cookies.maskPath = dirPath + maskName;
                        } else {
                            String name = String.format(locale, "%02d_1-min.png", id);
                            String maskName = String.format(locale, "%02d.svg", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));

                            String name2 = String.format(locale, "%02d_2_screen-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                            cookies.maskPath = dirPath + maskName;
                        }
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 156) {
                        id -= 1781;
                        if (id == 1 || id == 5 || id == 6 || id == 11) {
                            String name = String.format(locale, "%02d_1-min.png", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));

                            String name2 = String.format(locale, "%02d_2-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                        } else if (id == 2) {
                            String name = String.format(locale, "%02d_1-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name));

                            String name2 = String.format(locale, "%02d_2-min.png", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name2));
                        } else {
                            String name = String.format(locale, "%02d-min.png", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        }
                        // Set after the branches, so all items of this pack share the same
                        // "NN.svg" mask naming.
                        cookies.maskPath = dirPath + String.format(locale, "%02d.svg", id);
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 165) {
                        id -= 1999;
                        if (id == 3 || id == 9 || id == 11) {
                            String name = String.format(locale, "%02d_1-min.png", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));

                            String name2 = String.format(locale, "%02d_2-min.jpg", id);
                            cookies.layers.addElement(new PIPLayer(2, dirPath + name2));
                        } else if (id == 4) {
                            cookies.layers.addElement(new PIPLayer(0, dirPath + "04_1-min.png"));
                            cookies.layers.addElement(new PIPLayer(7, dirPath + "04_2-min.jpg"));
                            cookies.layers.addElement(new PIPLayer(2, dirPath + "04_3-min.jpg"));
                        } else {
                            String name = String.format(locale, "%02d-min.png", id);
                            cookies.layers.addElement(new PIPLayer(0, dirPath + name));
                        }
                        cookies.maskPath = dirPath + String.format(locale, "%02d.svg", id);
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 182) {
                        id -= 2033;
                        // From here on the frame-style packs differ only in id offset, which
                        // numbers get two layers, and the move flag, e.g. id 2042 in pack 182
                        // becomes 9 and gets the two-layer form.
                        addFrameLayer(cookies, dirPath, id, new int[] {9}, true);
                    } else if (packId == 186) {
                        id -= 2057;
                        addFrameLayer(cookies, dirPath, id, new int[] {1, 5, 6, 10, 11}, true);
                    } else if (packId == 194) {
                        // Table-driven packs pass the unshifted id, because addPackTableLayer
                        // looks it up in the pack's full id array.
                        addPackTableLayer(cookies, id, packId, dirPath);
                        cookies.isFrontImageMoveAllowed = true;
                    } else if (packId == 199) {
                        addPackTableLayer(cookies, id, packId, dirPath);
                    } else if (packId == 213) {
                        id -= 2200;
                        addFrameLayer(cookies, dirPath, id, new int[] {5, 8}, true);
                    } else if (packId == 231) {
                        id -= 2250;
                        addFrameLayer(cookies, dirPath, id, new int[] {1, 3, 4, 6, 7, 8, 9}, false);
                    } else if (packId == 240) {
                        id -= 2281;
                        addFrameLayer(cookies, dirPath, id, new int[] {0}, false);
                    } else if (packId == 287) {
                        id -= 2319;
                        addFrameLayer(cookies, dirPath, id, new int[] {4, 6, 9, 11}, false);
                    } else if (packId == 296) {
                        id -= 2379;
                        addFrameLayer(cookies, dirPath, id, new int[] {9, 10, 11}, false);
                    } else if (packId == 303) {
                        id -= 2419;
                        addFrameLayer(cookies, dirPath, id, new int[] {1, 3, 4, 5, 6, 7, 8, 9}, false);
                    } else if (packId == 306) {
                        id -= 2429;
                        addFrameLayer(cookies, dirPath, id, new int[] {1, 2, 3}, false);
                    } else {
                        // Packs with no explicit branch: a PackContent item uses its own layout
                        // description, anything else falls back to the id table.
                        if (packItem.getItem() instanceof PackContent) {
                            addPackLayer(packItem, dirPath, cookies);
                        } else {
                            addPackTableLayer(cookies, id, packId, dirPath);
                        }
                    }

                    // Runs after the move flag has been set by whichever branch ran, so any item
                    // that allows moving the front image is also marked square-only.
                    if (packItem.getItem() instanceof  PackContent) {
                        cookies.onlySquareFormat = ((PackContent)packItem.getItem()).onlySquareFormat || cookies.isFrontImageMoveAllowed;
                    }
                    break;
                } catch (Exception e) {
                    // Logged with the pack id and rethrown so callers still see the failure;
                    // cookies may already hold partial layers at this point.
                    Logger2.error(e, "::::build pip effects cookie error: packId: %s", packId);
                    throw e;
                }
        }
    }

    /**
     * Finds the item's position in the pack's id array and takes its front image and mask from the
     * pack's preview file list. Arrays.binarySearch needs the id array sorted ascending, and a
     * negative result means the id is not in the pack.
     */
    private static void addPackTableLayer(PIPEffectCookies cookies, int id, int packId, String dirPath) {
        int[] ids;
        // The pack manager's answer picks which id source to use: the PIP effect store or the
        // frame id table.
        if (AppCore.getPackManager().updatePackType(packId, 2)) {
            ids = PipEffectStore.getInstance().getItemIdsForPack(packId);
        } else {
            ids = FrameIdTable.getInstance().getItemIdsForPack(packId);
        }
        int localId = Arrays.binarySearch(ids, id);
        if (localId < 0) {
            throw new IllegalArgumentException(TleliUhig.RcmMQWxLI + id + " not found in package:" + packId);
        }
        String[] files = AppCore.getPackManager().getPackPreviewNames(packId);
        // When the pack has no preview names nothing is added, leaving layers empty, maskPath
        // unset and needApplyBlur unchanged.
        if (files != null) {
            // every item owns the same number of file entries: front image first, mask second
            int stride = files.length/ids.length;
            int start = localId * stride;

            String name = dirPath + files[start];
            String maskName = dirPath + files[start + 1];
            cookies.layers.addElement(new PIPLayer(0,name));
            cookies.maskPath = maskName;

            int[] fIds = filterIdsByPack.get(packId);
            if (fIds != null) {
                cookies.filterId = fIds[localId];
            }

            cookies.needApplyBlur = !blurExemptPacks.contains(packId);
        }
    }

    /**
     * Two-layer items, those listed in notFreeFormatIds, get "NN_1-min.png" with blend mode 0 and
     * "NN_2-min.jpg" with blend mode 2; all others get one "NN-min.png". The fixImageRatio
     * argument is stored directly as the move-allowed flag for every item.
     */
    private static void addFrameLayer(PIPEffectCookies cookies, String dirPath, int id, int[] notFreeFormatIds, boolean fixImageRatio) {
        if (containsId(notFreeFormatIds, id)) {
            String frontImageFile = String.format(Locale.US, "%02d_1-min.png", id);
            String maskFile = String.format(Locale.US, "%02d.svg", id);
            cookies.layers.addElement(new PIPLayer(0, dirPath + frontImageFile));
            cookies.maskPath = dirPath + maskFile;

            String frontImageFile2 = String.format(Locale.US, "%02d_2-min.jpg", id);
            cookies.layers.addElement(new PIPLayer(2, dirPath + frontImageFile2));
        } else {
            String frontImageFile = String.format(Locale.US, "%02d-min.png", id);
            String maskFile = String.format(Locale.US, "%02d.svg", id);
            cookies.layers.addElement(new PIPLayer(0, dirPath + frontImageFile));
            cookies.maskPath = dirPath + maskFile;
        }
        cookies.isFrontImageMoveAllowed = fixImageRatio;
    }

    /**
     * Linear scan, which is enough for the short literal arrays buildLayers passes in.
     */
    private static boolean containsId(int[] dualLayerIds, int id) {
        for (int i :dualLayerIds) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null areas are ignored. In frames mode from buildForFrame, areas is null, so adding a
     * non-null area there fails.
     */
    public void addPIPArea(PIPArea area) {
        if (area != null) areas.add(area);
    }

    /**
     * Returns a new instance through the copy constructor; see it for which parts are shared with
     * the source.
     */
    @Override
    public PIPEffectCookies cloneObject() {
        return new PIPEffectCookies(this);
    }

    /**
     * Uses Float.compare, so NaN equals NaN and 0.0f differs from -0.0f. The layers are left out,
     * and so are isPreset, needApplyBlur, smallBmpWidth, svgWidth, svgHeight and
     * needToDrawAreasBG.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PIPEffectCookies that = (PIPEffectCookies) o;

        if (id != that.id) return false;
        if (Float.compare(that.offsetX, offsetX) != 0) return false;
        if (Float.compare(that.offsetY, offsetY) != 0) return false;
        if (Float.compare(that.scale, scale) != 0) return false;
        if (blurLevel != that.blurLevel) return false;
        if (maskId != that.maskId) return false;
        if (textureId != that.textureId) return false;
        if (isFrontImageMoveAllowed != that.isFrontImageMoveAllowed) return false;
        if (Float.compare(that.PIPScale, PIPScale) != 0) return false;
        if (Float.compare(that.angle, angle) != 0) return false;
        if (isFrontFlipV != that.isFrontFlipV) return false;
        if (isFrontFlipH != that.isFrontFlipH) return false;
        if (isBackFlipV != that.isBackFlipV) return false;
        if (isBackFlipH != that.isBackFlipH) return false;
        if (filterId != that.filterId) return false;
        if (modeFrames != that.modeFrames) return false;
        if (isFreeFormatMode != that.isFreeFormatMode) return false;
        if (onlySquareFormat != that.onlySquareFormat) return false;
        if (Float.compare(that.frontImageOffsetX, frontImageOffsetX) != 0) return false;
        if (Float.compare(that.frontImageOffsetY, frontImageOffsetY) != 0) return false;
        if (Float.compare(that.frontImageWidth, frontImageWidth) != 0) return false;
        if (Float.compare(that.frontImageHeight, frontImageHeight) != 0) return false;
        if (hPackId != that.hPackId) return false;
        if (Float.compare(that.hRotation, hRotation) != 0) return false;
        if (Float.compare(that.hScaleX, hScaleX) != 0) return false;
        if (Float.compare(that.hScaleY, hScaleY) != 0) return false;
        if (Float.compare(that.hTranslationX, hTranslationX) != 0) return false;
        if (Float.compare(that.hTranslationY, hTranslationY) != 0) return false;
        if (Float.compare(that.hX, hX) != 0) return false;
        if (Float.compare(that.hY, hY) != 0) return false;
        if (!Objects.equals(maskPath, that.maskPath)) return false;
        if (!Objects.equals(areas, that.areas)) return false;
        if (!Arrays.equals(matrixValues, that.matrixValues)) return false;
        return Objects.equals(customTexturePath, that.customTexturePath);
    }

    public float getAngle() {
        return angle;
    }
    public int getBlurLevel() {
        return blurLevel;
    }

    public PhotoPath getCustomTexturePath() {
        return customTexturePath;
    }

    public int getFilterId() {
        return filterId;
    }

    public float getFrontImageHeight() {
        return frontImageHeight;
    }

    public float getFrontImageOffsetX() {
        return frontImageOffsetX;
    }

    public float getFrontImageOffsetY() {
        return frontImageOffsetY;
    }

    public float getFrontImageWidth() {
        return frontImageWidth;
    }

    public int getId() {
        return id;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside the rebuilt layer list.
     */
    public int getLayerBlendMode(int layer) {
        ensureLayers();
        PIPLayer l = layers.elementAt(layer);
        return PIPLayer.blendModeOf(l);
    }

    /**
     * Layers built from pack files have resId 0, since only the fixed drawable cases set it.
     */
    public int getLayerResId(int layer) {
        ensureLayers();
        PIPLayer l = layers.elementAt(layer);
        return PIPLayer.resIdOf(l);
    }

    /**
     * Holds one entry per layer in drawing order; pack-based layers contribute 0.
     */
    public Vector<Integer> getLayerResIds() {
        ensureLayers();
        Vector<Integer> result = new Vector<>();
        for (PIPLayer layer : layers) {
            result.add(PIPLayer.resIdOf(layer));
        }
        return result;
    }

    public String getLayerResPath(int layer) {
        ensureLayers();
        PIPLayer l = layers.elementAt(layer);
        return PIPLayer.pathOf(l);
    }

    /**
     * Holds one entry per layer in drawing order; the fixed drawable layers contribute null.
     */
    public Vector<String> getLayerResPaths() {
        ensureLayers();
        Vector<String> result = new Vector<>();
        for (PIPLayer layer : layers) {
            result.add(PIPLayer.pathOf(layer));
        }
        return result;
    }

    /**
     * Returns the live vector without calling ensureLayers, so after deserialization it gives null
     * until another layer accessor has rebuilt it.
     */
    public Vector<PIPLayer> getLayers() {
        return layers;
    }

    public int getMaskId() {
        return maskId;
    }
    public String getMaskPath() {
        return maskPath;
    }

    /**
     * Returns the stored array itself, so changes by the caller change this object and any clone
     * sharing it.
     */
    public float[] getMatrixValues() {
        return matrixValues;
    }

    public int getNumberOfLayers() {
        ensureLayers();
        return layers.size();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public Vector<PIPArea> getPIPAreas() {
        return areas;
    }

    public float getPIPScale() {
        return PIPScale;
    }

    public float getScale() {
        return scale;
    }

    public float getSmallBmpWidth() {
        return smallBmpWidth;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    public float getSvgWidth() {
        return svgWidth;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Mixes exactly the fields that equals compares, with 31 as the multiplier. Floats equal to
     * zero contribute 0, so 0.0f and -0.0f hash alike even though equals tells them apart, which
     * is still consistent.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + blurLevel;
        result = 31 * result + maskId;
        result = 31 * result + textureId;
        result = 31 * result + (isFrontImageMoveAllowed ? 1 : 0);
        result = 31 * result + (isFreeFormatMode ? 1 : 0);
        result = 31 * result + (onlySquareFormat ? 1 : 0);
        result = 31 * result + (maskPath != null ? maskPath.hashCode() : 0);
        result = 31 * result + (PIPScale != +0.0f ? Float.floatToIntBits(PIPScale) : 0);
        result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
        result = 31 * result + (areas != null ? areas.hashCode() : 0);
        result = 31 * result + (isFrontFlipV ? 1 : 0);
        result = 31 * result + (isFrontFlipH ? 1 : 0);
        result = 31 * result + (isBackFlipV ? 1 : 0);
        result = 31 * result + (isBackFlipH ? 1 : 0);
        result = 31 * result + filterId;
        result = 31 * result + (modeFrames ? 1 : 0);
        result = 31 * result + Arrays.hashCode(matrixValues);
        result = 31 * result + (frontImageOffsetX != +0.0f ? Float.floatToIntBits(frontImageOffsetX) : 0);
        result = 31 * result + (frontImageOffsetY != +0.0f ? Float.floatToIntBits(frontImageOffsetY) : 0);
        result = 31 * result + (frontImageWidth != +0.0f ? Float.floatToIntBits(frontImageWidth) : 0);
        result = 31 * result + (frontImageHeight != +0.0f ? Float.floatToIntBits(frontImageHeight) : 0);
        result = 31 * result + hPackId;
        result = 31 * result + (hRotation != +0.0f ? Float.floatToIntBits(hRotation) : 0);
        result = 31 * result + (hScaleX != +0.0f ? Float.floatToIntBits(hScaleX) : 0);
        result = 31 * result + (hScaleY != +0.0f ? Float.floatToIntBits(hScaleY) : 0);
        result = 31 * result + (hTranslationX != +0.0f ? Float.floatToIntBits(hTranslationX) : 0);
        result = 31 * result + (hTranslationY != +0.0f ? Float.floatToIntBits(hTranslationY) : 0);
        result = 31 * result + (hX != +0.0f ? Float.floatToIntBits(hX) : 0);
        result = 31 * result + (hY != +0.0f ? Float.floatToIntBits(hY) : 0);
        result = 31 * result + (customTexturePath != null ? customTexturePath.hashCode() : 0);
        return result;
    }

    /**
     * Inverse of the free-format flag, so a new object (free format false) is in adjust-size mode.
     */
    public boolean isAdjustFrontImageSizeMode() {
        return !isFreeFormatMode;
    }

    public boolean isBackFlipH() {
        return isBackFlipH;
    }

    public boolean isBackFlipV() {
        return isBackFlipV;
    }

    public boolean isFrontFlipH() {
        return isFrontFlipH;
    }

    public boolean isFrontFlipV() {
        return isFrontFlipV;
    }

    public boolean isFrontImageMoveAllowed() {
        return isFrontImageMoveAllowed;
    }

    public boolean isModeFrames() {
        return modeFrames;
    }

    public boolean isNeedApplyBlur() {
        return needApplyBlur;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public boolean onlySquareFormat() {
        return onlySquareFormat;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBackFlipH(boolean backFlipH) {
        isBackFlipH = backFlipH;
    }

    public void setBackFlipV(boolean backFlipV) {
        isBackFlipV = backFlipV;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    public void setCustomTexturePath(PhotoPath customTexturePath) {
        this.customTexturePath = customTexturePath;
    }

    public void setFrontFlipH(boolean frontFlipH) {
        isFrontFlipH = frontFlipH;
    }

    public void setFrontFlipV(boolean frontFlipV) {
        isFrontFlipV = frontFlipV;
    }

    public void setFrontImageHeight(float frontImageHeight) {
        this.frontImageHeight = frontImageHeight;
    }

    public void setFrontImageMoveAllowed(boolean frontImageMoveAllowed) {
        isFrontImageMoveAllowed = frontImageMoveAllowed;
    }

    public void setFrontImageOffsetX(float frontImageOffsetX) {
        this.frontImageOffsetX = frontImageOffsetX;
    }

    public void setFrontImageOffsetY(float frontImageOffsetY) {
        this.frontImageOffsetY = frontImageOffsetY;
    }

    public void setFrontImageWidth(float frontImageWidth) {
        this.frontImageWidth = frontImageWidth;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the inverse, so isAdjustFrontImageSizeMode returns exactly the value passed here.
     */
    public void setIsAdjustFrontImageSizeMode(boolean adjustFrontImageSizeMode) {
        isFreeFormatMode = !adjustFrontImageSizeMode;
    }

    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }

    /**
     * Changes only the flag; existing layers and areas stay as they are, but later buildLayers
     * calls skip the build while it is true.
     */
    public void setModeFrames(boolean modeFrames) {
        this.modeFrames = modeFrames;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOnlySquareFormat(boolean onlySquareFormat) {
        this.onlySquareFormat = onlySquareFormat;
    }

    public void setPIPScale(float pipScale) {
        PIPScale = pipScale;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSmallBmpWidth(float smallBmpWidth) {
        this.smallBmpWidth = smallBmpWidth;
    }

    public void setSvgHeight(float svgHeight) {
        this.svgHeight = svgHeight;
    }

    public void setSvgWidth(float svgWidth) {
        this.svgWidth = svgWidth;
    }

    /**
     * Also overwrites customTexturePath with the repository's path for this id, so a custom path
     * must be set after this call to survive.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        customTexturePath = TextureRepository.getPhotoPath(textureId);
    }

    /**
     * True only for the fixed drawable cases, whose mask is a resource id; pack-based items keep
     * maskId at -1 and use maskPath.
     */
    public boolean useIds() {
        return maskId > 0;
    }

    /**
     * One photo slot of the effect: its source rectangle, placement (offset, scale, rotation, side
     * ratio), the photo and a face center point.
     */
    public static class PIPArea implements Serializable, CloneableCookie {
        private static final long serialVersionUID = 8070722598871445743L;

        /**
         * android.graphics.Path is not serializable, so this is null after deserialization; equals
         * and hashCode ignore it.
         */
        public transient Path path;
        public float srcRectLeft;
        public float srcRectTop;
        public float srcRectRight;
        public float srcRectBottom;
        public float sideRatio;
        public float offsetX;
        public float offsetY;
        public float scale;
        public float rotateAngle;
        public PhotoPath photoPath;
        public float faceCenterX;
        public float faceCenterY;

        /**
         * Face center defaults to (0, 0).
         */
        public PIPArea(Path path, float srcRectLeft, float srcRectTop, float srcRectRight, float srcRectBottom,
                       float offsetX, float offsetY, float scale, float rotateAngle, float sideRatio, PhotoPath photoPath) {
            this(path, srcRectLeft, srcRectTop, srcRectRight, srcRectBottom, offsetX, offsetY, scale, rotateAngle, sideRatio, photoPath, 0, 0);
        }

        public PIPArea(Path path, float srcRectLeft, float srcRectTop, float srcRectRight, float srcRectBottom,
                       float offsetX, float offsetY, float scale, float rotateAngle, float sideRatio,
                       PhotoPath photoPath, float faceCenterX, float faceCenterY) {
            this.path = path;
            this.srcRectLeft = srcRectLeft;
            this.srcRectTop = srcRectTop;
            this.srcRectRight = srcRectRight;
            this.srcRectBottom = srcRectBottom;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.rotateAngle = rotateAngle;
            this.sideRatio = sideRatio;
            this.photoPath = photoPath;
            this.faceCenterX = faceCenterX;
            this.faceCenterY = faceCenterY;
        }

        /**
         * Copies the photo path through PhotoPath.copy but keeps the same Path object, so both
         * areas share one outline.
         */
        @Override
        public PIPArea cloneObject() {
            PIPArea area = new PIPArea(path, srcRectLeft, srcRectTop, srcRectRight, srcRectBottom, offsetX, offsetY, scale, rotateAngle,
                    sideRatio, photoPath != null ? photoPath.copy() : null, faceCenterX, faceCenterY);
            return area;
        }

        /**
         * Compares every field except path, using Float.compare for the floats.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PIPArea pipArea = (PIPArea) o;

            if (Float.compare(pipArea.srcRectLeft, srcRectLeft) != 0) return false;
            if (Float.compare(pipArea.srcRectTop, srcRectTop) != 0) return false;
            if (Float.compare(pipArea.srcRectRight, srcRectRight) != 0) return false;
            if (Float.compare(pipArea.srcRectBottom, srcRectBottom) != 0) return false;
            if (Float.compare(pipArea.sideRatio, sideRatio) != 0) return false;
            if (Float.compare(pipArea.offsetX, offsetX) != 0) return false;
            if (Float.compare(pipArea.offsetY, offsetY) != 0) return false;
            if (Float.compare(pipArea.scale, scale) != 0) return false;
            if (Float.compare(pipArea.rotateAngle, rotateAngle) != 0) return false;
            if (Float.compare(pipArea.faceCenterX, faceCenterX) != 0) return false;
            if (Float.compare(pipArea.faceCenterY, faceCenterY) != 0) return false;
            return Objects.equals(photoPath, pipArea.photoPath);
        }

        /**
         * Covers the same fields as equals; zero floats contribute 0.
         */
        @Override
        public int hashCode() {
            int result = srcRectLeft != +0.0f ? Float.floatToIntBits(srcRectLeft) : 0;
            result = 31 * result + (srcRectTop != +0.0f ? Float.floatToIntBits(srcRectTop) : 0);
            result = 31 * result + (srcRectRight != +0.0f ? Float.floatToIntBits(srcRectRight) : 0);
            result = 31 * result + (srcRectBottom != +0.0f ? Float.floatToIntBits(srcRectBottom) : 0);
            result = 31 * result + (sideRatio != +0.0f ? Float.floatToIntBits(sideRatio) : 0);
            result = 31 * result + (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
            result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
            result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
            result = 31 * result + (rotateAngle != +0.0f ? Float.floatToIntBits(rotateAngle) : 0);
            result = 31 * result + (faceCenterX != +0.0f ? Float.floatToIntBits(faceCenterX) : 0);
            result = 31 * result + (faceCenterY != +0.0f ? Float.floatToIntBits(faceCenterY) : 0);
            result = 31 * result + (photoPath != null ? photoPath.hashCode() : 0);
            return result;
        }
    }

    /**
     * One drawable layer of the effect. Exactly one source is set per constructor, a file path or
     * a drawable resource id, and the other stays null or 0. The blend mode applies when the layer
     * is composited.
     */
    public static class PIPLayer implements Serializable {
        private static final long serialVersionUID = -2568186128033123482L;

        private String path;
        private int resId;
        private int blendMode;

        /**
         * Used for pack files; resId stays 0.
         */
        PIPLayer(int blendMode, String path) {
            this.blendMode = blendMode;
            this.path = path;
        }

        /**
         * Used for the fixed drawables; path stays null.
         */
        PIPLayer(int blendMode, int resId) {
            this.blendMode = blendMode;
            this.resId = resId;
        }
        /**
         * Package-level static accessors used by the outer class's layer methods.
         */
        static int blendModeOf(PIPLayer layer) {
            return layer.blendMode;
        }
        static String pathOf(PIPLayer layer) {
            return layer.path;
        }
        static int resIdOf(PIPLayer layer) {
            return layer.resId;
        }

        public String getPath() {
            return path;
        }

        public int getResId() {
            return resId;
        }
    }
}
