/*
 * Cancel handler for input dialogs: it closes the given dialog and returns true, with no other
 * effect.
 */
package com.veltedex.yiqudao.view.main.mine.information

import android.view.View
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog

object NoOpInputCancelListener : OnInputDialogButtonClickListener {
    override fun onClick(dialog: BaseDialog?, v: View?, inputStr: String?): Boolean {
        dialog!!.doDismiss()
        return true
    }
}
