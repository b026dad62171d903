// Stand-in for com.developer.kalert.KAlertDialog (the KAlertDialog library, not served): a small
// dialog built in code with a title, a text and a confirm button, or a spinner for the progress type.
package com.developer.kalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Only PROGRESS_TYPE changes the layout, putting a spinner in place of the confirm button;
 * success, warning and any other type look the same here. A confirm click goes to the listener set
 * last, which must dismiss the dialog itself; with no listener, the click just dismisses it.
 */
public class KAlertDialog extends Dialog {
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private KAlertClickListener confirmListener;

    public interface KAlertClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    public KAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextSize(20);
        root.addView(titleText);
        contentText = new TextView(context);
        root.addView(contentText);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(KAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        if (alertType == PROGRESS_TYPE) {
            root.addView(new ProgressBar(context));
        } else {
            root.addView(confirmButton);
        }
        setContentView(root);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmClickListener(KAlertClickListener listener) {
        confirmListener = listener;
    }
}
