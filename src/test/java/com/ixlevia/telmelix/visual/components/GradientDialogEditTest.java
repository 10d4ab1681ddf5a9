package com.ixlevia.telmelix.visual.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit;
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-shared-pickers: the gradient editor that the fill, border and background panels open saves an
 * edited built-in gradient as a new custom gradient from its colour stops and hands its id back to the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GradientDialogEditTest {

    @Test
    public void appliedGradientIsSavedAndItsIdHandedBack() throws Exception {
        AppCompatActivity panel = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle[] result = new Bundle[1];
        panel.getSupportFragmentManager().setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", panel,
                (key, bundle) -> result[0] = bundle);
        // The panel opens the editor on one of the built-in gradients; the edit is saved as a new custom one.
        GradientDialogEdit.Companion.show(panel.getSupportFragmentManager(), 100001230);
        EditorSession.idle(200);
        DialogFragment dialog = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("GradientDialogEdit");

        dialog.requireView().findViewById(com.ixlevia.lib.R.id.angleBtn90).performClick();
        dialog.requireView().findViewById(com.ixlevia.lib.R.id.submit_button).performClick();
        for (int i = 0; i < 100 && result[0] == null; i++) {
            EditorSession.idle(50);
        }

        assertEquals(0, result[0].getInt("RESULT_KEY_GRADIENT_ACTION"));
        int id = result[0].getInt("RESULT_KEY_GRADIENT_ID");
        assertTrue(GradientManager.isCustomGradientId(id));
        assertTrue(GradientManager.getInstance().getGradientTexture(id).getGradient().getColors().length >= 2);
    }

    @Test
    public void whiteStopStaysWhiteWhenItsPickerIsConfirmed() throws Exception {
        AppCompatActivity panel = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A built-in gradient whose first stop is opaque white.
        GradientDialogEdit.Companion.show(panel.getSupportFragmentManager(), 100001201);
        EditorSession.idle(200);
        DialogFragment dialog = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("GradientDialogEdit");
        Fragment colors = dialog.getChildFragmentManager().getFragments().get(0);
        RecyclerView stops = colors.requireView().findViewById(com.ixlevia.lib.R.id.recycler_view);
        stops.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        stops.layout(0, 0, 480, 800);
        // The white stop's colour opens the picker; OK keeps the colour it shows.
        stops.findViewHolderForAdapterPosition(0).itemView.findViewById(com.ixlevia.lib.R.id.select_button).performClick();
        EditorSession.idle(200);
        DialogFragment picker = (DialogFragment) colors.getChildFragmentManager().findFragmentByTag("GradientColorPickerDialog");
        picker.requireView().findViewById(com.ixlevia.lib.R.id.third_button).performClick();
        EditorSession.idle(200);

        assertEquals(Color.WHITE, new ViewModelProvider(panel).get(GradientDialogsViewModel.class).getJob().getSelectedStopColor());
    }
}
