/*
 * Shows a one-button message dialog from any Context. Each call builds a new Dialog on the dialog
 * layout and puts msg in its text view. The button dismisses the dialog and, when asked, finishes
 * the calling screen.
 */
package com.app.tbmukt.custom_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.util.Utility;

/**
 * One-button message dialog.
 */
public class CustomDialog {

    /**
     * Shows msg; the button closes the dialog and, with isFinish, the activity too.
     */
    public static void showDialog(final Context context, String msg, final boolean isFinish) {
        // A null context returns at once and nothing is shown.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor a touch outside closes it, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                // A context that is not an Activity is only dismissed, so isFinish has no effect
                // there.
                if (isFinish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog.show();
    }
}
