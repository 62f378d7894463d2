/* Stand-in for Kongzue Dialog v3's TipDialog (not served here): a "please wait" android.app.Dialog with a spinner. */
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {
    private static final long AUTO_DISMISS_MS = 1500;
    /** The tip on screen; TipDialog.dismiss() closes it. */
    private static TipDialog showing;

    private TipDialog(AppCompatActivity context) {
        super(context);
        cancelable = false;
    }

    public static TipDialog build(AppCompatActivity context) {
        return new TipDialog(context);
    }

    /** Shows the tip and closes it by itself after a moment. */
    public TipDialog show() {
        showNoAutoDismiss();
        dialog.getWindow().getDecorView().postDelayed(this::doDismiss, AUTO_DISMISS_MS);
        return this;
    }

    /** Shows the tip until TipDialog.dismiss() is called. */
    public TipDialog showNoAutoDismiss() {
        dismiss();
        showing = this;
        showDialog(false, Gravity.CENTER);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public static void dismiss() {
        if (showing != null) {
            showing.doDismiss();
            showing = null;
        }
    }

    @Override
    protected View createView() {
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // The text is fixed here, whereas the library's TipDialog shows the message and tip type
        // passed to it.
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        box.addView(text);
        return box;
    }
}
