/* Stand-in for Android-PickerView's OptionsPickerView (not served here): a bottom android.app.Dialog with the app's title layout over one wheel. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final LinearLayout root;
    private final WheelView wheel;
    private final OnOptionsSelectListener listener;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener, WheelView wheel,
                             OnOptionsSelectListener listener) {
        this.wheel = wheel;
        this.listener = listener;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        View title = LayoutInflater.from(context).inflate(layoutRes, root, false);
        root.addView(title);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customListener.customLayout(title);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPicker(List<T> items) {
        wheel.setItems(items);
    }

    public void setSelectOptions(int option) {
        wheel.setCurrentItem(option);
    }

    /** withAnimation: the dialog window's own animation. */
    public void show(boolean withAnimation) {
        // withAnimation is ignored here.
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the wheel's current position to the select listener. */
    public void returnData() {
        // Reports only the one wheel's position: the second and third options are fixed at 0, and
        // the view is the root rather than the clicked view as in the library.
        listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, root);
    }
}
