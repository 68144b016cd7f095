// Stand-in for the com.uikit message-dialog library (no registry serves it): a titled message
// dialog with an icon and two coloured buttons, shown as a plain AlertDialog.
package com.uikit.dialog.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public class MessageDialog {
    private final AlertDialog dialog;

    private MessageDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable);
        if (builder.iconResource != 0) {
            alert.setIcon(builder.iconResource);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, click(builder.onPositive));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, click(builder.onNegative));
        }
        dialog = alert.show();
        color(DialogInterface.BUTTON_POSITIVE, builder.positiveColor);
        color(DialogInterface.BUTTON_NEGATIVE, builder.negativeColor);
    }

    private static DialogInterface.OnClickListener click(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        };
    }

    private void color(int which, String color) {
        if (color != null && dialog.getButton(which) != null) {
            dialog.getButton(which).setTextColor(Color.parseColor(color));
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText, negativeText, positiveColor, negativeColor;
        private int iconResource;
        private boolean cancelable = true;
        private DialogCallback onPositive, onNegative;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveButtonColor(String color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setNegativeButtonColor(String color) {
            this.negativeColor = color;
            return this;
        }

        public Builder setIconResource(int iconResource) {
            this.iconResource = iconResource;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnPositiveClicked(DialogCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder setOnNegativeClicked(DialogCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds the dialog and shows it. */
        public MessageDialog build() {
            return new MessageDialog(this);
        }
    }
}
