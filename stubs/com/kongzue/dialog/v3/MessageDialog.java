/* Stand-in for Kongzue Dialog v3's MessageDialog (not served here): title, message and OK / cancel buttons in an android.app.Dialog. */
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private DialogSettings.STYLE style;
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText = "确定";
    private CharSequence cancelText;
    private OnDialogButtonClickListener okListener;

    protected MessageDialog(AppCompatActivity context) {
        super(context);
    }

    public static MessageDialog build(AppCompatActivity context) {
        return new MessageDialog(context);
    }

    public MessageDialog setStyle(DialogSettings.STYLE style) {
        this.style = style;
        return this;
    }

    public MessageDialog setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOkButton(int textRes, OnDialogButtonClickListener listener) {
        return setOkButton(context.getString(textRes), listener);
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(int textRes) {
        return setCancelButton(context.getString(textRes));
    }

    public MessageDialog setCancelButton(String text) {
        this.cancelText = text;
        return this;
    }

    public MessageDialog show() {
        showDialog(false, Gravity.CENTER);
        return this;
    }

    /** A view between the message and the buttons (InputDialog's input box). */
    protected View extraView() {
        return null;
    }

    /** True keeps the dialog open. */
    protected boolean onOk(View button) {
        return okListener != null && okListener.onClick(this, button);
    }

    protected boolean onCancel(View button) {
        return false;
    }

    @Override
    protected View createView() {
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        // The style only sets where the text and buttons are aligned here, whereas the library
        // draws each style with its own look.
        int textGravity = style == DialogSettings.STYLE.STYLE_IOS ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        if (title != null) {
            TextView titleView = text(title, 17, 0xFF333333, textGravity);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(titleView);
        }
        if (message != null) {
            TextView messageView = text(message, 15, 0xFF666666, textGravity);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            box.addView(messageView);
        }
        View extra = extraView();
        if (extra != null) {
            box.addView(extra);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(style == DialogSettings.STYLE.STYLE_IOS ? Gravity.CENTER : Gravity.END);
        if (cancelText != null) {
            TextView cancel = button(cancelText, 0xFF999999, pad);
            cancel.setOnClickListener(v -> {
                if (!onCancel(v)) doDismiss();
            });
            buttons.addView(cancel);
        }
        TextView ok = button(okText, 0xFF3F8CFF, pad);
        ok.setOnClickListener(v -> {
            if (!onOk(v)) doDismiss();
        });
        buttons.addView(ok);
        box.addView(buttons);
        return box;
    }

    private TextView text(CharSequence value, int sp, int color, int gravity) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(gravity);
        return view;
    }

    private TextView button(CharSequence value, int color, int pad) {
        TextView view = text(value, 15, color, Gravity.CENTER);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }
}
