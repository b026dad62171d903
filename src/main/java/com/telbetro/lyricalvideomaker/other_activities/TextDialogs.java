/*
 * Builds and shows a small text-entry dialog from the text_dialog layout. A fluent builder
 * collects the title, hint, starting text, cancelability and two callbacks, and show() copies them
 * into a new Dialog. Later setter calls do not change a dialog already on screen. Each button runs
 * its callback and then dismisses the dialog, and OK also publishes the typed text through a
 * static field of EditCakeNameActivity.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telbetro.lyricalvideomaker.R;

/**
 * Dialog with a title, an edit field and OK / Cancel buttons.
 */
public class TextDialogs {

    /**
     * Setters only record values; nothing is shown until show().
     */
    public static class TextDialogBuilder {
        /**
         * Used as the Dialog's context in show(). Each call to show() makes a new Dialog from the
         * values set at that moment, so one builder can show more than one dialog.
         */
        private Activity activity;
        private String title;
        /**
         * Defaults to false, so unless setCancelable(true) is called, back presses and outside
         * taps do not close the dialog; only its two buttons do.
         */
        private boolean cancelable;
        private String hint;
        private String text;
        /**
         * Both callbacks are called without a null check, so each must be set before its button
         * can be pressed.
         */
        private ActionCallback positiveCallback;
        private ActionCallback negativeCallback;

        public TextDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public TextDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TextDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TextDialogBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public TextDialogBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public TextDialogBuilder setPositiveCallback(ActionCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public TextDialogBuilder setNegativeCallback(ActionCallback callback) {
            negativeCallback = callback;
            return this;
        }

        /**
         * OK stores the edited text in EditCakeNameActivity.enteredName before its callback runs.
         */
        public void show() {
            final Dialog dialog = new Dialog(activity);
            // Must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.text_dialog);
            // The dialog's views can be found only after setContentView, which is why every lookup
            // follows it.
            final EditText editText = dialog.findViewById(R.id.dialog_edit);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            editText.setHint(hint);
            editText.setText(text);

            dialog.findViewById(R.id.positiveBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditCakeNameActivity.enteredName = editText.getText().toString();
                    positiveCallback.onAction();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.negativeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel does not write enteredName, so a name stored by an earlier OK stays
                    // as it was.
                    negativeCallback.onAction();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
