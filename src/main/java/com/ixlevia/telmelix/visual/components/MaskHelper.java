package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.view.View;

import com.ixlevia.telmelix.R;

import co.mobiwise.materialintro.view.MaterialIntroView;
import intro.IntroListener;

/**
 * The step of the mask screen's help that follows the intro on the mask mode: once the edit mode
 * is on, it points at the brush and tells how the mask is painted and erased. The brush button is
 * looked up when the step shows, since the bottom bar builds it with the edit mode; the edit mode
 * icon stands in while it is absent.
 */
public class MaskHelper {
    private final Activity activity;
    private final MaskHelperListener listener;
    private MaterialIntroView introView;

    public MaskHelper(Activity activity, MaskHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showNext() {
        View target = activity.findViewById(R.id.bottom_bar_brush);
        if (target == null) {
            target = activity.findViewById(R.id.mode_edit);
        }
        introView = MaterialIntroView.show(activity, target, R.string.mask_correction_help, new IntroListener() {
            @Override
            public void onNext() {
                introView = null;
                listener.onCompleted();
            }

            @Override
            public void onClose() {
                introView = null;
                listener.onDismissed();
            }
        });
    }

    /**
     * Returns true only when a visible step was found and dismissed.
     */
    public boolean onBackPressed() {
        if (introView != null && introView.getVisibility() == View.VISIBLE) {
            introView.dismiss();
            return true;
        }
        return false;
    }
}
