/*
 * A ConstraintLayout that shows three switchable color grids (a fixed main palette, a fixed
 * secondary palette and the user's saved custom colors), each a ColorPaletteView2 stacked in one
 * container with only the active grid visible. Static lists shared by every instance hold the
 * palette contents; the constructor may prepend vignette colors and the caller's custom colors to
 * the shared main list, then inflates the layout and builds the grids. Grid clicks come back
 * through onElementClick, which moves focus and notifies the registered ColorPickerCallback
 * listeners, while a repeated click on a custom color opens an edit/delete dialog backed by
 * PaletteStore. initPalettes must have run before any method that touches the tabs or grids.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.PaletteStore;
import com.ixlevia.telmelix.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import listeners.ColorActionListener;
import listeners.ColorEventListener;
import listeners.ColorPickerCallback;

public class ColorPaletteView extends ConstraintLayout implements PaletteListener, View.OnClickListener {
    /**
     * Shared by all instances: filled from mainPaletteValues in the static block, then changed in
     * place by the constructor (vignette and custom colors) and by addNoColor/removeNoColor, so
     * every change is seen by any grid that was handed this list.
     */
    public static final ArrayList<Integer> mainPalette = new ArrayList<>();
    public static final ArrayList<Integer> secondaryPalette = new ArrayList<>();

    /**
     * Prepended once to the main palette when the view is hosted by the vignette editor activity;
     * the constructor checks for the first entry to avoid adding the block twice.
     */
    public static final int[] vignetteColors = {-13287086, -11520687, -11578264, -9412795, -6055543, -7491936, -12426154, -13606295,
            -14608877, -3393987, -6135710, -6856542, -10524510, -10516831, -10444127, -10509696, -8937121, -6185377,
            -6125216, -6131105, -6135692, -12375997, -5330248, -6379068, -6506559, -6437958, -6372187, -5586018,
            -3949411, -4020323, -3957078, -4481341, -6316348};

    /**
     * Order matters: paletteGroupSizes splits this array into consecutive runs, which
     * getColorGroupIndex and getGroupOffset use to map indices to groups.
     */
    public static final int[] mainPaletteValues = {-13828091, -10485749, -7208939, -4063203, -1048535, -131020, -121511, -43654, -32611,
            -86851, -141859, -13893631, -10551296, -7274496, -4063232, -1048575, -131072, -56026, -44204, -98175,
            -21848, -10540, -13826560, -10414592, -7199744, -3983872, -899840, -43776, -36066, -28848, -86656, -21125,
            -14937, -13824768, -10410239, -7193088, -4041728, -890112, -98048, -21426, -16004, -76119, -71992, -135969,
            -14019584, -10603263, -7450368, -4297471, -1275136, -23040, -84736, -15030, -11396, -7766, -69678,
            -14017535, -10862336, -7838463, -4683776, -1791488, -13824, -11263, -8890, -137351, -4440, -2350, -14277888,
            -11120896, -8161024, -5201664, -2373632, -4095, -69120, -3005, -2184, -1368, -812, -14802431, -12235520,
            -4996352, -2626816, -1707712, -1247883, -853849, -590636, -15326975, -13415679, -9529600, -9464063,
            -7815423, -4986368, -3871163, -2756232, -1837401, -16770048, -16760064, -11504896, -9529344, -5970687,
            -4920832, -3871419, -2821514, -4264023, -2165035, -16771072, -16697343, -16747264, -16739328, -16666112,
            -16663040, -16724919, -13837958, -7543130, -3542058, -16771323, -16763372, -16755678, -16747726, -16674752,
            -16732593, -16729235, -16725876, -13314648, -7412536, -3477277, -16772075, -16698313, -16756396, -16683405,
            -16741488, -16734291, -16730438, -16661304, -12921642, -7413020, -3674128, -16772067, -16764090, -16756629,
            -16683631, -16741963, -16734504, -16665377, -16661530, -12725782, -12856597, -7413259, -16706523, -16764331,
            -16756862, -16749649, -16742696, -16670209, -16665858, -16727554, -12791297, -7413251, -3477507, -16775398,
            -16704704, -16700319, -16761213, -16691292, -16752444, -16745266, -12478761, -8932635, -5780499, -2889993,
            -16710635, -16708301, -16770737, -16767379, -16764279, -16761179, -13475659, -10452540, -7691821, -5062175,
            -2694927, -16448492, -15660492, -14806448, -13820050, -13031542, -12176731, -10070091, -7898684, -5923887,
            -3949088, -2105616, -15989994, -14547148, -13234863, -11856020, -10412151, -9230427, -7451211, -5868347,
            -4286765, -2770974, -1451024, -15400426, -13499341, -11597999, -9761427, -8055670, -6349915, -4963659,
            -3839035, -2715439, -1788190, -926736, -14482923, -11664845, -8912559, -6224785, -3668600, -1112666,
            -642635, -42044, -96811, -85791, -76046, -13958897, -10551254, -7405502, -4390822, -1245070, -65398, -55907,
            -109391, -98105, -86822, -76051, -14024694, -10616544, -7405261, -4259770, -1245094, -65426, -55927,
            -174671, -32840, -152110, -76058, -1, -16777216, -14277082, -12566464, -10921639, -9211021, -7566196,
            -5855578, -4210753, -2500135, -855310, -11908534, -10131871, -7897732, -8815487, -6775904, -4805210,
            -4344406, -4802638, -4342087, -3749950, -2764344, -2499108};

    public static final int[] secondaryPaletteValues = {-1, -3355444, -6710887, -10066330, -13421773, -16777216, -52, -103, -154, -205, -256,
            -3355648, -13210, -13312, -13261, -3368704, -3368653, -6724096, -26368, -26317, -3368602, -3381760,
            -6724045, -10079488, -13159, -26266, -39424, -3381709, -6737152, -10092544, -39373, -3394816, -52480,
            -65536, -3407872, -6750208, -13108, -26215, -39322, -52429, -65485, -3407821, -3368551, -3381658, -3394765,
            -6737101, -6750157, -13434880, -39271, -52378, -65434, -3394714, -6723994, -10079437, -26164, -52327,
            -65383, -3407770, -6737050, -10092493, -39220, -65332, -52276, -3381607, -3407719, -6750106, -13057, -26113,
            -39169, -52225, -65281, -3394663, -3368500, -3381556, -3407668, -3394612, -6750055, -6736999, -3381505,
            -3394561, -3407617, -6723943, -10092442, -3368449, -6736948, -6736897, -6749953, -10092391, -10079386,
            -6723892, -6723841, -6750004, -10079284, -10079335, -13434829, -3355393, -6710785, -10079233, -10092289,
            -13434727, -13434778, -6710836, -10066177, -10066228, -10066279, -13421671, -13421722, -13434625, -13434676,
            -13421620, -16777063, -16777114, -10053121, -13408513, -16776961, -16777012, -16763956, -16777165,
            -16750849, -16750900, -13408564, -16763905, -16764007, -16764058, -6697729, -13395457, -16737793, -10053172,
            -13408615, -16750951, -10040065, -13382401, -16724737, -13395508, -16737844, -16764109, -6697780, -10040116,
            -13395559, -10053223, -16751002, -13408666, -3342337, -6684673, -10027009, -16711681, -16724788, -6684724,
            -10027060, -13369396, -13369345, -16711732, -13382452, -16737895, -10040167, -13382503, -16724839,
            -13395610, -16737946, -16751053, -10027111, -13369447, -16711783, -13382554, -16724890, -16737997, -6684775,
            -10027162, -13369498, -16711834, -13395661, -16751104, -3342388, -6697831, -10040218, -10053274, -13408717,
            -16764160, -13369549, -16711885, -16711936, -16724992, -13382605, -16724941, -10027264, -10027213,
            -13369600, -13382656, -13395712, -16738048, -3342439, -6684826, -10040320, -10040269, -10053325, -13408768,
            -6684928, -6684877, -6697882, -6697984, -6697933, -10053376, -3342490, -3342592, -3342541, -3355495,
            -10066381, -13421824, -3355546, -3355597, -6710938, -6710989, -6711040, -10066432};

    /**
     * Run lengths of consecutive groups in the main palette; group i starts at the sum of the
     * sizes before it, e.g. group 2 starts at 30 + 25 = 55.
     */
    public static final int[] paletteGroupSizes = {30, 25, 25, 51, 58, 30, 27, 26};
    /**
     * Run lengths for the secondary palette, used the same way; e.g. group 3 starts at 6 + 6 + 24
     * = 36.
     */
    public static final int[] secondaryGroupSizes = {6, 6, 24, 15, 21, 33, 30, 81};

    /**
     * 0 = main, 1 = secondary, 2 = custom; stays -1 until initPalettes calls setActivePalette(0).
     */
    private int selectedPalette = -1;
    // Custom colors currently prepended to the main palette
    private final static List<Integer> pendingCustomColors = new ArrayList<>();
    /**
     * Read from PaletteStore once, when the class loads; after each PaletteStore change the code
     * passes this same reference back to the custom grid instead of fetching a new list.
     */
    public static ArrayList<Integer> customColors = PaletteStore.getCustomColors();

    private ColorPaletteView2 mainPaletteView;
    private ColorPaletteView2 secondaryPaletteView;
    private ColorPaletteView2 customPaletteView;
    /**
     * The grid currently shown, used for scrolling; setActivePalette and onClick update it
     * together with selectedPalette so it matches getSelectedPaletteView.
     */
    private ColorPaletteView2 activePaletteView;
    private View mainTab;
    private View secondaryTab;
    private View customTab;

    /**
     * Most recent edit dialog; the dialog's button handlers dismiss it through this field.
     */
    private AlertDialog colorDialog;

    private ChooseColorLayoutListener chooseColorLayoutListener;
    private ColorEventListener colorViewEventListener;
    private ColorActionListener onColorActionListener;

    /**
     * When true, setSelectedColor ignores every call.
     */
    private boolean locked;

    /**
     * Kept free of duplicates by addColorListener and emptied in onDetachedFromWindow.
     */
    private final List<ColorPickerCallback> colorListeners = new ArrayList<>();

    static {
        // Copies keep the array order, so list indices match array indices until something is
        // prepended.
        for (int color : mainPaletteValues) {
            mainPalette.add(color);
        }

        for (int color : secondaryPaletteValues) {
            secondaryPalette.add(color);
        }
    }

    public ColorPaletteView(Context context, int[] customColorsLocal, boolean isTablet, int layout, int paletteColumns) {
        super(context, null);

        try {
            // The palette is static, so the contains check on the first vignette color stops later
            // instances from prepending the block again; any exception is swallowed and setup
            // continues without the vignette colors.
            if (context.getClass().getName().equalsIgnoreCase("com.ixlevia.telmelix.visual.EditorVignetteActivity")
                    && !ColorPaletteView.mainPalette.contains(ColorPaletteView.vignetteColors[0])) {
                ArrayList<Integer> vignettePalette = new ArrayList<>();
                for (int color : ColorPaletteView.vignetteColors) {
                    vignettePalette.add(color);
                }
                ColorPaletteView.mainPalette.addAll(0, vignettePalette);
            }
        }
        catch (Exception e) {
        }

        // applyCustomColors runs before initPalettes so the main grid is built from a list that
        // already holds the custom colors.
        setClickable(true);
        setFocusable(true);
        applyCustomColors(customColorsLocal);

        // -1 means: pick the column count from the orientation
        int permColumns;
        if (paletteColumns == -1) {
            // Portrait, or any orientation on a tablet, gets 6 columns; only a landscape phone
            // gets 4.
            if (!AppCore.isLandscape() || isTablet) {
                permColumns = 6;
            }
            else {
                permColumns = 4;
            }
        }
        else {
            permColumns = paletteColumns;
        }

        initPalettes(context, permColumns, layout);
    }

    /**
     * Swaps the block of custom colors at the front of the shared main palette: the block left by
     * an earlier instance is removed, then the new colors are prepended.
     */
    private void applyCustomColors(int[] customColorsLocal) {
        if (!pendingCustomColors.isEmpty()) {
            // Removing at the same index repeatedly works because each removal shifts the next
            // block member into that slot, so the block must be contiguous and start at the first
            // pending color.
            int index = ColorPaletteView.mainPalette.indexOf(pendingCustomColors.get(0));
            for (int i = 0; i < pendingCustomColors.size(); i++) ColorPaletteView.mainPalette.remove(index);
            pendingCustomColors.clear();
        }
        // Walking backwards while inserting at 0 keeps the caller's order: for {A, B, C} the list
        // grows C, then B C, then A B C.
        for (int i = customColorsLocal.length - 1; i >= 0; --i) {
            int color = customColorsLocal[i];
            // Only a fully transparent value is made opaque, e.g. 0x00FF0000 becomes 0xFFFF0000
            // and 0 becomes opaque black; partly transparent values are kept as given.
            if (Color.alpha(color) == 0) {
                color |= 0xFF << 24;
            }
            pendingCustomColors.add(0, color);
        }
        if (!pendingCustomColors.isEmpty()) {
            ColorPaletteView.mainPalette.addAll(0, pendingCustomColors);
        }
    }

    /**
     * Resets the selection of the two grids other than the given one; any value outside 0..2
     * changes nothing.
     */
    private void clearOtherPalettes(int palette) {
        if (palette == 0) {
            secondaryPaletteView.resetSelection();
            customPaletteView.resetSelection();
        }
        if (palette == 1) {
            mainPaletteView.resetSelection();
            customPaletteView.resetSelection();
        }
        if (palette == 2) {
            mainPaletteView.resetSelection();
            secondaryPaletteView.resetSelection();
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void notifyColorChanged(int newColor) {
        if (colorListeners.isEmpty()) return;

        for (ColorPickerCallback listener : colorListeners) {
            listener.onColorChanged(newColor);
        }
    }

    /**
     * Each grid reports its element clicks back to this view through the PaletteListener
     * interface.
     */
    private ColorPaletteView2 createPaletteView(List<Integer> palette, int columns, boolean isCustomPalette) {
        ColorPaletteView2 colorPaletteView = new ColorPaletteView2(getContext(), columns, isCustomPalette);
        colorPaletteView.setPaletteListener(this);
        colorPaletteView.setColorList(palette);
        return colorPaletteView;
    }

    /**
     * Checked in the order main, secondary, custom, so a color present in more than one list
     * resolves to the first; -1 means it is in none.
     */
    private int findPaletteOf(int selectedColor) {
        if (ColorPaletteView.mainPalette.contains(selectedColor)) {
            return 0;
        }
        if (ColorPaletteView.secondaryPalette.contains(selectedColor)) {
            return 1;
        }
        if (customColors.contains(selectedColor)) {
            return 2;
        }

        return -1;
    }

    // Picks a random main palette color other than customColor and not within 1000 of mainColor
    public static int randomColorAwayFrom(int customColor, int mainColor) {
        // Seeded from the clock; the inner loop redraws while the candidate equals customColor,
        // the outer loop redraws while the packed int lies within 1000 of mainColor, and drawing
        // continues until a candidate passes both. E.g. with mainColor -1000, -500 is rejected and
        // -5000 accepted; the distance is numeric, not perceptual.
        Random r = new Random(System.currentTimeMillis());
        int newColor;
        do {
            newColor = customColor;
            while (customColor == newColor) newColor = ColorPaletteView.mainPalette.get(r.nextInt(ColorPaletteView.mainPalette.size()));
        } while (mainColor <= newColor + 1000 && mainColor >= newColor - 1000);
        return newColor;
    }

    private List<Integer> getPaletteColors(int selectedPalette) {
        // Any value other than 1 or 2, including -1, maps to the main palette.
        switch (selectedPalette) {
            case 1: return ColorPaletteView.secondaryPalette;
            case 2: return ColorPaletteView.customColors;
            default: return ColorPaletteView.mainPalette;
        }

    }

    private void initPalettes(Context context, int columns, int layout) {
        // Passing this as root attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(layout, this);

        setBackgroundColor(ResourceUtils.resolveThemeAttr(context, app.resources.ColorRes.paletteBackground));

        mainTab = findViewById(app.resources.IdResources.mainTab);
        mainTab.setOnClickListener(this);
        AppCore.getBillingHelper().setTooltip(mainTab, mainTab.getId());

        secondaryTab = findViewById(app.resources.IdResources.secondaryTab);
        secondaryTab.setOnClickListener(this);
        AppCore.getBillingHelper().setTooltip(secondaryTab, secondaryTab.getId());

        customTab = findViewById(app.resources.IdResources.customTab);
        customTab.setOnClickListener(this);
        // The custom tab starts hidden when there are no saved custom colors; setActivePalette(2)
        // shows it again.
        customTab.setVisibility(customColors.size() == 0 ? GONE : VISIBLE);
        AppCore.getBillingHelper().setTooltip(customTab, customTab.getId());

        mainPaletteView = createPaletteView(ColorPaletteView.mainPalette, columns, false);
        secondaryPaletteView = createPaletteView(ColorPaletteView.secondaryPalette, columns, false);
        customPaletteView = createPaletteView(ColorPaletteView.customColors, columns, true);

        // All three grids fill the same container and overlap, so visibility alone decides which
        // one is seen.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = findViewById(app.resources.IdResources.paletteContainer);
        rl.addView(mainPaletteView, layoutParams);
        rl.addView(secondaryPaletteView, layoutParams);
        rl.addView(customPaletteView, layoutParams);
        // The main palette is shown first; refreshActivePalette and the tabs work on the active one.
        setActivePalette(0);
    }

    public static boolean isDefaultColor(int color) {
        // Since custom colors from the constructor are prepended to the main palette, those colors
        // also count as default here.
        return ColorPaletteView.mainPalette.contains(color) || ColorPaletteView.secondaryPalette.contains(color);
    }

    private void onDeleteColorClicked(int selectedPosition, View v) {
        // The store entry goes first so refreshSelection rebinds the grid to the shortened list
        // before choosing a new selection.
        PaletteStore.removeColor(selectedPosition);
        refreshSelection(selectedPosition);
        colorDialog.dismiss();
    }

    private void onEditColorClicked(int selectedColor, int defaultColor, View v) {
        // Hands both the current and the default color to the event listener so it can open an
        // editor, then closes the dialog.
        colorViewEventListener.onEditColor(selectedColor, defaultColor);
        colorDialog.dismiss();
    }

    private void onCancelClicked(View v) {
        colorDialog.dismiss();
    }

    /**
     * Runs after a custom color is deleted: rebinds the custom grid and selects the element just
     * before the removed one, e.g. deleting position 3 selects 2, while deleting 0 selects the new
     * 0.
     */
    private void refreshSelection(int selectedPosition) {
        customPaletteView.setColorList(customColors);
        // hasEditing is the index to select, not a flag; an empty custom list starts it at 0.
        int hasEditing = customColors.isEmpty() || selectedPosition == 0 ? 0 : selectedPosition - 1;
        if (customColors.isEmpty()) {
            customTab.setVisibility(GONE);
            customPaletteView.setSelectedColor(-1);
            setActivePalette(0);
            // With no custom colors left the view falls back to the main tab, and skips the first
            // entry when it is the no-color value 0, so index 1 is selected.
            hasEditing = ColorPaletteView.mainPalette.get(0) == 0 ? hasEditing + 1: hasEditing;
        }

        // After the fallback above this is the main grid; otherwise it is whichever grid was
        // selected when the dialog was opened.
        ColorPaletteView2 selectedPaletteView = getSelectedPaletteView();
        selectedPaletteView.setSelectedElement(hasEditing);
        selectedPaletteView.setLastSelectedElement(hasEditing);
        selectedPaletteView.setFocusedElement(hasEditing);
        selectedPaletteView.setLastFocusedElement(hasEditing);

        List<Integer> palette = (getPaletteColors(selectedPalette));
        int color = palette.get(hasEditing);
        selectedPaletteView.setSelectedColor(color);
        notifyColorChanged(color);
        refreshActivePalette();
    }

    /**
     * Shows one grid, hides the other two and marks its tab; any value other than 1 or 2 selects
     * the main palette.
     */
    private void setActivePalette(int palette) {
        switch (palette) {
            default:
                selectedPalette = 0;
                activePaletteView = mainPaletteView;
                activePaletteView.setVisibility(VISIBLE);
                setSelectedTab(app.resources.IdResources.mainTab);
                secondaryPaletteView.setVisibility(INVISIBLE);
                customPaletteView.setVisibility(INVISIBLE);
                break;
            case 1:
                selectedPalette = 1;
                activePaletteView = secondaryPaletteView;
                activePaletteView.setVisibility(VISIBLE);
                setSelectedTab(app.resources.IdResources.secondaryTab);
                mainPaletteView.setVisibility(INVISIBLE);
                customPaletteView.setVisibility(INVISIBLE);
                break;
            case 2:
                selectedPalette = 2;
                activePaletteView = customPaletteView;
                activePaletteView.setVisibility(VISIBLE);
                // The custom tab may be GONE from initPalettes or refreshSelection, so it is made
                // visible whenever its grid becomes active.
                customTab.setVisibility(VISIBLE);
                setSelectedTab(app.resources.IdResources.customTab);
                secondaryPaletteView.setVisibility(INVISIBLE);
                mainPaletteView.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Only the tab whose id equals resId is marked selected; an unknown id leaves all three
     * unselected.
     */
    private void setSelectedTab(int resId) {
        mainTab.setSelected(mainTab.getId() == resId);
        secondaryTab.setSelected(secondaryTab.getId() == resId);
        customTab.setSelected(customTab.getId() == resId);
    }

    public void setColor(int color, int defaultColor) {
        // Same as selectColor with listeners notified.
        selectColor(color, defaultColor, true);
    }

    public void selectColor(int color, int defaultColor, boolean notifyListeners) {
        // 0 is ignored here; alpha is then forced to 0xFF, so 0x80FF0000 is looked up as
        // 0xFFFF0000.
        if (color == 0) return;

        color |= 0xFF << 24;
        int selectedPalette = findPaletteOf(color);
        int index;
        // A color in no palette goes to the custom tab and is stored below as a new custom color.
        if (selectedPalette == -1) {
            selectedPalette = 2;
            index = -1;
        }
        else {
            index = getPaletteColors(selectedPalette).indexOf(color);
        }
        setActivePalette(selectedPalette);
        // Uses the field, which setActivePalette has just set to the local value.
        clearOtherPalettes(this.selectedPalette);
        // Unknown colors are stored as new custom colors
        if (index == -1) {
            // Position -1 is passed, where replaceCustomColor passes an existing focused position;
            // the custom grid is then rebound so the new color can be selected.
            PaletteStore.saveColor(-1, color, defaultColor);
            customPaletteView.setColorList(customColors);
        }
        getSelectedPaletteView().setSelectedColor(color);
        if (notifyListeners) notifyColorChanged(color);
    }

    public void addColorListener(ColorPickerCallback colorListener) {
        // Duplicates, by equals, are ignored, so a listener is notified once per change.
        if (!colorListeners.contains(colorListener)) {
            colorListeners.add(colorListener);
        }
    }

    public void addNoColor() {
        // Inserts the no-color value 0 once at the front of the shared main palette, shifting
        // every main index by one.
        List<Integer> mainPalette = ColorPaletteView.mainPalette;
        if (mainPalette.contains(0)) {
            return;
        }
        mainPalette.add(0, 0);
        mainPaletteView.setColorList(mainPalette);
    }

    public void clearAllPalettes() {
        // Clears the last-focused element on all grids, the value onElementClick compares against
        // to detect a repeated click.
        mainPaletteView.clearLastFocused();
        secondaryPaletteView.clearLastFocused();
        customPaletteView.clearLastFocused();
    }

    public void clearSelectedPalette() {
        getSelectedPaletteView().resetSelection();
    }

    /**
     * Maps a color to its group in the active palette by walking cumulative group sizes: e.g. main
     * index 60 passes sums 30 and 55 and stops at 80, giving group 2. It returns 0 for color 0,
     * for a color not in the active list and for an index past every group; the custom palette
     * uses the main group sizes.
     */
    public int getColorGroupIndex(int color) {
        if (color == 0) {
            return 0;
        } else {
            int[] groups;
            if (selectedPalette != 1) {
                groups = ColorPaletteView.paletteGroupSizes;
            } else {
                groups = ColorPaletteView.secondaryGroupSizes;
            }

            // Palette entries are stored opaque, so the lookup value is made opaque too.
            color |= 0xFF << 24;
            List<Integer> colorPalette = getPaletteColors(selectedPalette);
            int index = colorPalette.indexOf(color);
            if (index >= 0) {
                int sizeSum = 0;

                for (int i = 0; i < groups.length; i++) {
                    sizeSum += groups[i];
                    if (index < sizeSum) {
                        return i;
                    }
                }

                return 0;
            }
        }
        return 0;
    }

    public void replaceCustomColor(int color, int defaultColor) {
        // The focused element of the selected grid is used as the store position; -1 means nothing
        // is focused and nothing changes.
        int selectedPosition = getSelectedPaletteView().getFocusedElement();
        if (selectedPosition != -1) {
            PaletteStore.saveColor(selectedPosition, color, defaultColor);
            customPaletteView.setColorList(customColors);
            customPaletteView.setSelectedColor(color);
            notifyColorChanged(color);
        }
    }

    // Index of the first color of the given group in the active palette
    public int getGroupOffset(int position) {
        // E.g. secondary palette, position 3 gives 6 + 6 + 24 = 36; the custom palette gives -1.
        // position must not exceed the group count, or the array read goes out of bounds.
        int offset = 0;

        if (selectedPalette == 1 && ColorPaletteView.secondaryGroupSizes.length != 0) {
            for (int i = 0; i < position; i++) {
                offset += ColorPaletteView.secondaryGroupSizes[i];
            }
            return offset;
        }
        if (selectedPalette == 0 && ColorPaletteView.paletteGroupSizes.length != 0) {
            for (int i = 0; i < position; i++) {
                offset += ColorPaletteView.paletteGroupSizes[i];
            }
            return offset;
        }
        return -1;
    }

    public boolean isCustomPalette(int selectedPalette) {
        // Tests the argument, not the selectedPalette field.
        return selectedPalette == 2;
    }

    public void removeNoColor() {
        List<Integer> mainPalette = ColorPaletteView.mainPalette;
        // The Integer cast selects remove(Object), deleting the first 0 entry instead of whatever
        // sits at index 0; if no 0 is present the list is unchanged.
        mainPalette.remove((Integer) 0);
        mainPaletteView.setColorList(mainPalette);
    }

    public void refreshActivePalette() {
        // Scrolls the visible grid to its focused element.
        activePaletteView.scrollToFocused();
    }

    /**
     * Called by a grid when one of its elements is clicked; elem is the position within the
     * selected palette's list.
     */
    @Override
    public void onElementClick(int elem) {
        // Other grids lose their selection first, so at most one grid shows a selected element.
        clearOtherPalettes(selectedPalette);
        ColorPaletteView2 selectedPaletteView = getSelectedPaletteView();
        selectedPaletteView.setFocusedElement(elem);

        // A second click on the same element opens the edit dialog (custom palette) or notifies the listener
        if (elem == selectedPaletteView.getLastFocusedElement()) {
            selectedPaletteView.setLastFocusedElement(elem);
            selectedPaletteView.setSelectedElement(elem);
            if (isCustomPalette(selectedPalette)) {
                if (colorViewEventListener != null) {
                    // The grid position is used directly as the PaletteStore index, so the custom
                    // grid's order must match the store's.
                    int selectedColor = PaletteStore.getColor(elem);
                    int defaultColor = PaletteStore.getColorStrip(elem);
                    showEditColorDialog(elem, selectedColor, defaultColor);
                }
            } else {
                if (colorViewEventListener != null) colorViewEventListener.onSelectedColorClick();
            }
        } else {
            // A first click records the element so the next click on it counts as a repeat, and
            // reports the color at that position.
            selectedPaletteView.setLastFocusedElement(elem);
            List<Integer> palette = getPaletteColors(selectedPalette);
            notifyColorChanged(palette.get(elem));
        }
    }

    public void onPaletteRefresh() {
        // Scrolls the active grid back to its focused element when a grid asks for a refresh.
        refreshActivePalette();
    }

    /**
     * Builds and shows the edit/delete dialog for one custom color; the button handlers capture
     * the position and colors, and the dialog is kept in colorDialog so each handler can dismiss
     * it.
     */
    public void showEditColorDialog(int selectedPosition, int selectedColor, int defaultColor) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, since AlertDialog sets the view itself.
        View root = inflater.inflate(app.resources.LayoutRes.editColorDialog, null);

        ImageView colorView = root.findViewById(app.resources.IdResources.colorPreview);
        colorView.setBackgroundColor(selectedColor);
        ((ViewGroup) colorView.getParent()).setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), app.resources.ColorRes.colorPreviewBackground));

        Button deleteButton = root.findViewById(app.resources.IdResources.deleteButton);
        deleteButton.setOnClickListener(v -> onDeleteColorClicked(selectedPosition, v));

        Button editButton = root.findViewById(app.resources.IdResources.editButton);
        editButton.setOnClickListener(v -> onEditColorClicked(selectedColor, defaultColor, v));

        Button cancelButton = root.findViewById(app.resources.IdResources.cancelButton);
        cancelButton.setOnClickListener(this::onCancelClicked);

        colorDialog = new AlertDialog.Builder(getContext()).setTitle(
                AppCore.getAppContext().getResources().getString(app.resources.ResourceIds2.editColorDialogTitle))
                .setView(root).show();
    }

    @Deprecated
    public ColorPickerCallback getColorListener() {
        // Returns the most recently added listener, or null when none is registered.
        return colorListeners.isEmpty() ? null : colorListeners.get(colorListeners.size() - 1);
    }

    public int getLastColor() {
        return getSelectedPaletteView().getLastColor();
    }

    public int getSelectedColor() {
        // Chooses by which grid has a focused element, in the order secondary, custom, main,
        // without consulting selectedPalette.
        if (secondaryPaletteView.getFocusedElement() != -1) {
            return secondaryPaletteView.getSelectedColor();
        } else if (customPaletteView.getFocusedElement() != -1) {
            return customPaletteView.getSelectedColor();
        } else {
            return mainPaletteView.getSelectedColor();
        }
    }

    /**
     * Handles tab clicks: switches the visible grid and selectedPalette and tells
     * chooseColorLayoutListener; an unknown id only clears the tab marks and reports the current
     * palette.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        setSelectedTab(id);
        if (id == app.resources.IdResources.mainTab) {
            activePaletteView = mainPaletteView;
            activePaletteView.setVisibility(VISIBLE);
            selectedPalette = 0;
            secondaryPaletteView.setVisibility(INVISIBLE);
            customPaletteView.setVisibility(INVISIBLE);
        } else if (id == app.resources.IdResources.secondaryTab) {
            activePaletteView = secondaryPaletteView;
            activePaletteView.setVisibility(VISIBLE);
            selectedPalette = 1;
            mainPaletteView.setVisibility(INVISIBLE);
            customPaletteView.setVisibility(INVISIBLE);
        } else if (id == app.resources.IdResources.customTab) {
            activePaletteView = customPaletteView;
            activePaletteView.setVisibility(VISIBLE);
            selectedPalette = 2;
            secondaryPaletteView.setVisibility(INVISIBLE);
            mainPaletteView.setVisibility(INVISIBLE);
        }
        if (chooseColorLayoutListener != null) chooseColorLayoutListener.onPaletteSelected(selectedPalette);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listener references are dropped on detach so the view no longer calls into its hosts; a
        // re-attached view needs them registered again.
        super.onDetachedFromWindow();

        chooseColorLayoutListener = null;
        colorListeners.clear();
        colorViewEventListener = null;
        onColorActionListener = null;
    }

    @Deprecated
    public void setColorListener(ColorPickerCallback colorListener) {
        addColorListener(colorListener);
    }

    public void setColorPickerScroll(int position) {
        // Converts a group index to the first element of that group; for the custom palette the
        // offset is -1 and that value is passed on to the grid.
        int pos = getGroupOffset(position);
        activePaletteView.scrollToPosition(pos);
    }

    public void setColorViewEventListener(ColorEventListener colorViewEventListener) {
        this.colorViewEventListener = colorViewEventListener;
    }

    /**
     * Forwards to the grid chosen by selectedPalette, as do the setters that follow.
     */
    public void setFocusedElement(int position) {
        getSelectedPaletteView().setFocusedElement(position);
    }

    public void setLastColor(int lastColor) {
        getSelectedPaletteView().setLastColor(lastColor);
    }

    public void setLastFocusedElement(int position) {
        getSelectedPaletteView().setLastFocusedElement(position);
    }

    public void setOnColorActionListener(ColorActionListener onColorActionListener) {
        this.onColorActionListener = onColorActionListener;
    }

    public void setSelectedColor(int color) {
        // Unlike selectColor, color 0 is kept as 0 so it can match the no-color entry in the main
        // palette.
        if (locked) return;

        if (color != 0) {
            color |= 0xFF << 24;
        }
        int selectedPalette = findPaletteOf(color);
        if (selectedPalette == -1) {
            // An unknown nonzero color is stored as a custom color with a default taken from
            // ColorUtils, without notifying listeners; an unknown 0 is ignored.
            if (color != 0) selectColor(color, ColorUtils.defaultColorFor(color), false);
        }
        else {
            // When the color lives in another palette, the previously selected grid's selection is
            // cleared before switching.
            if (getSelectedPalette() != -1 && getSelectedPalette() != selectedPalette) {
                getSelectedPaletteView().resetSelection();
            }
            setActivePalette(selectedPalette);
            if (color == 0 && this.selectedPalette == 0) {
                mainPaletteView.setSelectedColor(color);
            }
            else {
                getSelectedPaletteView().setSelectedColor(color);
            }
        }
    }

    public int getSelectedPalette() {
        return selectedPalette;
    }

    /**
     * Any value other than 1 or 2, including -1 before initialisation, returns the main grid.
     */
    public ColorPaletteView2 getSelectedPaletteView() {
        switch (selectedPalette) {
            case 1: return secondaryPaletteView;
            case 2: return customPaletteView;
            default: return mainPaletteView;
        }
    }

    /**
     * Told by onClick which palette, 0, 1 or 2, the user switched to.
     */
    public interface ChooseColorLayoutListener {
        void onPaletteSelected(int index);
    }

    public void setChooseColorLayoutListener(ChooseColorLayoutListener chooseColorLayoutListener) {
        this.chooseColorLayoutListener = chooseColorLayoutListener;
    }

}
