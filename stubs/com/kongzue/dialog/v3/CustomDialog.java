/* Stand-in for Kongzue Dialog v3's CustomDialog (not served here): inflates the app's layout into an android.app.Dialog. */
package com.kongzue.dialog.v3;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final int layoutId;
    private final OnBindView onBindView;
    private boolean fullScreen;

    private CustomDialog(AppCompatActivity context, int layoutId, OnBindView onBindView) {
        super(context);
        this.layoutId = layoutId;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity context, int layoutId, OnBindView onBindView) {
        return new CustomDialog(context, layoutId, onBindView);
    }

    public static CustomDialog show(AppCompatActivity context, int layoutId, OnBindView onBindView) {
        return build(context, layoutId, onBindView).show();
    }

    public CustomDialog setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialog show() {
        showDialog(fullScreen, Gravity.CENTER);
        return this;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        onBindView.onBind(this, view);
        return view;
    }
}
