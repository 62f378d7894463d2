/*
 * Click listener that dismisses the CustomDialog it was given, whichever view is clicked.
 */
package com.veltedex.yiqudao.call.view

import android.view.View

import com.kongzue.dialog.v3.CustomDialog

class DismissDialogListener(private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.doDismiss()
    }
}
