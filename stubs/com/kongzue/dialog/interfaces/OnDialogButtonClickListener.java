/* Stand-in for Kongzue Dialog v3's OnDialogButtonClickListener (not served here). */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    /** Returning true keeps the dialog open; false lets it close. */
    boolean onClick(BaseDialog baseDialog, View v);
}
