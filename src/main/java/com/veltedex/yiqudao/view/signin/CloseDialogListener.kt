/*
 * Click listener that dismisses the dialog given at construction, whichever view was clicked.
 */
package com.veltedex.yiqudao.view.signin

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * 验证码框关闭监听器
 */
internal class CloseDialogListener(private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.doDismiss()
    }
}
