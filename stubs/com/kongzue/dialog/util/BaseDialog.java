/* Stand-in for Kongzue Dialog v3's BaseDialog (not served here): the android.app.Dialog every v3 dialog shows in. */
package com.kongzue.dialog.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog {
    protected final Activity context;
    protected Dialog dialog;
    protected boolean cancelable = true;

    protected BaseDialog(Activity context) {
        this.context = context;
    }

    /** The dialog's content, built when it is shown. */
    protected abstract View createView();

    /** Full screen: the content fills the window over a transparent background (it draws its own dim). */
    protected void showDialog(boolean fullScreen, int gravity) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(createView());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            window.setLayout(gravity == android.view.Gravity.BOTTOM ? width : width * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void doDismiss() {
        dialog.dismiss();
    }
}
