/*
 * Shows a titleless dialog with a transparent background and the showad_dia layout, which
 * MainApplication opens while an ad is pending. The Dialog lives in one static field, so dismiss
 * on any Builder closes only the most recently shown one, and show must run before dismiss, which
 * reads the field without a null check.
 */
package com.telbetro.lyricalvideomaker.Ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.telbetro.lyricalvideomaker.R;

public class LoadingDialog {

    private static Dialog dialog;
    private Activity activity;

    private LoadingDialog(Builder builder) {
        activity = builder.activity;

    }

    public static class Builder {

        private Activity activity;
        private boolean cancelable;

        public Builder(Activity activity) {
            this.activity = activity;

        }

        public LoadingDialog show() {

            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // False unless setCancelable(true) was called before show, so back presses do not
            // close it.
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.showad_dia);

            dialog.show();
            return new LoadingDialog(this);
        }

        public void dismiss() {

            if (dialog.isShowing()) {
                dialog.dismiss();

            }
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

    }
}
