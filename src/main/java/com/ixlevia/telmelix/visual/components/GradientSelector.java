package com.ixlevia.telmelix.visual.components;

import androidx.fragment.app.FragmentManager;

import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.colors.ColorGradientAdapter;
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit;
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions;

import java.util.Vector;

/**
 * The gradient dialogs of a screen's background list: a tap on the selected gradient opens the
 * custom gradient's options or the editor, and their results move the list through the listener.
 */
public final class GradientSelector {

    public interface Listener {
        /** A custom gradient was changed: the custom gradients show, the current one applied again. */
        void onOpenStore();

        /** A custom gradient was made: it is the last of the custom gradients. */
        void onSwipeNext(int oldSelected);

        /** The custom gradient was removed: the one before it, or the colours when none is left. */
        void onSwipePrevious(int oldSelected);

        /** The custom gradients show again. */
        void onReload();
    }

    private final FragmentManager fragmentManager;

    /**
     * Result actions of the gradient dialogs: 0 a new gradient, 1 a changed one, 2 a removed one,
     * 3 the editor asked for.
     */
    public GradientSelector(BaseActivity activity, Listener listener) {
        fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", activity, (key, bundle) -> {
            int gradientId = bundle.getInt("RESULT_KEY_GRADIENT_ID");
            switch (bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1)) {
                case 0:
                    listener.onSwipeNext(gradientId);
                    break;
                case 1:
                    listener.onOpenStore();
                    break;
                case 2:
                    listener.onSwipePrevious(gradientId);
                    break;
                case 3:
                    GradientDialogEdit.Companion.show(fragmentManager, gradientId);
                    break;
            }
        });
    }

    /** The gradient's place in its group, -1 for an id that is no gradient. */
    public static int getPosition(int textureId) {
        GradientManager manager = GradientManager.getInstance();
        Vector<Miniature> group = manager.getGradientsByType(manager.getGradientType(textureId));
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).getId() == textureId) {
                return i;
            }
        }
        return -1;
    }

    /** A colour list still fits while it shows the custom group exactly when custom gradients exist. */
    public static boolean isValid(ColorGradientAdapter adapter) {
        return adapter != null && adapter.hasCustomGradients() == GradientManager.getInstance().getCustomGradientCount() > 0;
    }

    /**
     * A tap on the selected gradient opens its options (a custom one) or the editor on it, and
     * returns true; any other tap is left to the list.
     */
    public boolean onItemClick(int itemId, ColorGradientAdapter adapter) {
        if (adapter == null || adapter.getSelectedPosition() != itemId) {
            return false;
        }
        if (GradientManager.isCustomGradientId(itemId)) {
            GradientDialogOptions.Companion.show(fragmentManager, itemId);
        } else {
            GradientDialogEdit.Companion.show(fragmentManager, itemId);
        }
        return true;
    }
}
