/*
 * Shows a subscription offer. onCreateDialog inflates a custom view that lists five benefit
 * strings in a RecyclerView and returns it inside an AlertDialog. The subscribe button calls the
 * optional SubscribeListener and then dismisses the dialog. show adds the dialog through the
 * activity's support fragment manager and returns it, so creation, listener and display can be
 * chained in one expression.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.adapter.LayoutArrayAdapter;

public class BuySubDialog extends DialogFragment implements View.OnClickListener {
    private SubscribeListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = ViewGroup.inflate(getContext(), R.layout.buy_sub_dialog, null);
        view.findViewById(R.id.subscribe_btn).setOnClickListener(this);
        Resources res = getResources();
        String[] data = new String[]{
                res.getString(R.string.subscription_no_ads),
                res.getString(R.string.subscription_filters_unlocked),
                res.getString(R.string.subscription_effects_unlocked),
                res.getString(R.string.subscription_frames_unlocked),
                res.getString(R.string.subscription_stickers_unlocked)
        };
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Vertical scrolling is disabled on the layout manager, so the list does not scroll within
        // the dialog.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(new LayoutArrayAdapter<>(getContext(), R.layout.item_sub, R.id.text_view, data));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismissal; without one the button only closes the dialog.
            case R.id.subscribe_btn:
                if (listener != null) {
                    listener.onSubscribe();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public BuySubDialog setListener(SubscribeListener listener) {
        this.listener = listener;
        return this;
    }

    public BuySubDialog show(Activity activity) {
        // Failures, such as a host that is not an AppCompatActivity, are swallowed, and the same
        // dialog is still returned without being shown.
        synchronized (BuySubDialog.class) {
            try {
                String tag = BuySubDialog.class.getSimpleName();
                AppCompatActivity compat = (AppCompatActivity) activity;
                FragmentManager mgr = compat.getSupportFragmentManager();
                mgr.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
            return this;
        }
    }

    public static BuySubDialog newInstance() {
        return new BuySubDialog();
    }

    /**
     * Its no-op default means a caller overrides onSubscribe only when needed; being
     * package-private, it can be used only from this package.
     */
    static class SubscribeListener {
        void onSubscribe() {

        }
    }
}
