/* Stand-in for Kongzue Dialog v3's OnInputDialogButtonClickListener (not served here). */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    /** Returning true keeps the dialog open; false lets it close. */
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
