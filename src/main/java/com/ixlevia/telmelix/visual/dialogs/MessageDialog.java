package com.ixlevia.telmelix.visual.dialogs;

import android.app.Activity;

import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

/**
 * A message with a title and two buttons, shown as the app's SimpleDialogFragment; the listener
 * hears the buttons.
 */
public final class MessageDialog {
    private final SimpleDialogFragment dialog;

    private MessageDialog(SimpleDialogFragment dialog) {
        this.dialog = dialog;
    }

    public static Builder builder() {
        return new Builder();
    }

    public MessageDialog setListener(Listener listener) {
        dialog.setButtonListener(listener);
        return this;
    }

    public void show(Activity activity) {
        dialog.show(activity);
    }

    public static class Listener extends SimpleDialogFragment.ButtonListener {
    }

    public static final class Builder {
        private final SimpleDialogFragment.Builder builder = SimpleDialogFragment.newBuilder();

        public Builder setTitle(int titleId) {
            builder.setTitleId(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessageId(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId) {
            builder.setPositiveTextId(textId);
            return this;
        }

        public Builder setNegativeButton(int textId) {
            builder.setNegativeTextId(textId);
            return this;
        }

        public MessageDialog build() {
            return new MessageDialog(builder.build());
        }
    }
}
