/* Stand-in for Android-PickerView's OptionsPickerBuilder (not served here): sets up the wheel and builds an OptionsPickerView. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final WheelView wheel;
    private int layoutRes;
    private CustomListener customListener;
    private int selectOption;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.wheel = new WheelView(context);
    }

    /** The layout above the wheel (the app's cancel / save bar). */
    public OptionsPickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Colours the library's own title bar, which setLayoutRes replaces; kept for the callers. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        return this;
    }

    /** Colours the library's own title bar, which setLayoutRes replaces; kept for the callers. */
    public OptionsPickerBuilder setCancelColor(int color) {
        return this;
    }

    /** In sp. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        wheel.setTextSize(size * context.getResources().getDisplayMetrics().scaledDensity);
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        wheel.setTextColorCenter(color);
        return this;
    }

    public OptionsPickerBuilder setTextColorOut(int color) {
        wheel.setTextColorOut(color);
        return this;
    }

    public OptionsPickerBuilder setDividerType(WheelView.DividerType type) {
        wheel.setDividerType(type);
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        wheel.setDividerColor(color);
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        wheel.setLineSpacingMultiplier(multiplier);
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int count) {
        wheel.setItemsVisibleCount(count);
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int option) {
        this.selectOption = option;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        OptionsPickerView<T> picker = new OptionsPickerView<>(context, layoutRes, customListener, wheel, listener);
        picker.setSelectOptions(selectOption);
        return picker;
    }
}
