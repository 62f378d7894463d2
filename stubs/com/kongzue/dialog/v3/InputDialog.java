/* Stand-in for Kongzue Dialog v3's InputDialog (not served here): a MessageDialog with an input box. */
package com.kongzue.dialog.v3;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog extends MessageDialog {
    private final EditText input;
    private OnInputDialogButtonClickListener okListener;
    private OnInputDialogButtonClickListener cancelListener;

    private InputDialog(AppCompatActivity context) {
        super(context);
        input = new EditText(context);
    }

    /** Shows at once; the setters below change the dialog on screen. */
    public static InputDialog show(AppCompatActivity context, int titleRes, int messageRes, int okRes, int cancelRes) {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitle(titleRes).setMessage(messageRes).setOkButton(okRes, null).setCancelButton(cancelRes);
        dialog.show();
        return dialog;
    }

    public InputDialog setHintText(int hintRes) {
        input.setHint(hintRes);
        return this;
    }

    public InputDialog setInputText(String text) {
        input.setText(text);
        input.setSelection(input.length());
        return this;
    }

    public InputDialog setInputInfo(InputInfo info) {
        if (info.getMAX_LENGTH() > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.getMAX_LENGTH())});
            input.setText(input.getText()); // the cap also holds for the text already there
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT | info.getInputType()
                | (info.isMultipleLines() ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        input.setSingleLine(!info.isMultipleLines());
        input.setSelectAllOnFocus(info.isSelectAllText());
        if (info.isSelectAllText()) input.selectAll();
        return this;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public InputDialog setOnCancelButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    protected View extraView() {
        return input;
    }

    @Override
    protected boolean onOk(View button) {
        return okListener != null && okListener.onClick(this, button, input.getText().toString());
    }

    @Override
    protected boolean onCancel(View button) {
        return cancelListener != null && cancelListener.onClick(this, button, input.getText().toString());
    }
}
