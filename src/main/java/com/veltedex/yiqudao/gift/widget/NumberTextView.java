/*
 * Shows a number as a row of digit images. setNumber clears the inner container and adds one
 * ImageView per character, each built by createDigitView from the matching dot_num drawable. Every
 * constructor runs initView, which inflates the layout into this view and looks up
 * digit_container, so digitContainer is set before setNumber can be called.
 */
package com.veltedex.yiqudao.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.veltedex.yiqudao.R;

public class NumberTextView extends LinearLayout {

    public LinearLayout digitContainer;
    public LayoutParams digitLayoutParams;

    public NumberTextView(Context context) {
        super(context);
        initView();
    }

    public NumberTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.number_text_view, this);
        digitContainer = findViewById(R.id.digit_container);
        // One LayoutParams object is made here, and every digit view gets this same instance, so
        // changing it would affect all digits.
        digitLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public final ImageView createDigitView(char digit) {
        ImageView digitView = new ImageView(getContext());
        // Only '0' to '9' get an image. Any other character, such as '-' or '.', still yields an
        // ImageView, but with no image set.
        switch (digit) {
            case '0':
                digitView.setImageResource(R.drawable.dot_num_0);
                break;
            case '1':
                digitView.setImageResource(R.drawable.dot_num_1);
                break;
            case '2':
                digitView.setImageResource(R.drawable.dot_num_2);
                break;
            case '3':
                digitView.setImageResource(R.drawable.dot_num_3);
                break;
            case '4':
                digitView.setImageResource(R.drawable.dot_num_4);
                break;
            case '5':
                digitView.setImageResource(R.drawable.dot_num_5);
                break;
            case '6':
                digitView.setImageResource(R.drawable.dot_num_6);
                break;
            case '7':
                digitView.setImageResource(R.drawable.dot_num_7);
                break;
            case '8':
                digitView.setImageResource(R.drawable.dot_num_8);
                break;
            case '9':
                digitView.setImageResource(R.drawable.dot_num_9);
                break;
        }
        digitView.setLayoutParams(digitLayoutParams);
        return digitView;
    }

    /**
     * number must not be null, since length() is called on it. removeAllViews first drops the
     * digits of the previous number. For "305" the loop then adds three views showing dot_num_3,
     * dot_num_0 and dot_num_5 in that order. An empty string leaves the container empty.
     */
    public void setNumber(String number) {
        digitContainer.removeAllViews();
        for (int i = 0; i < number.length(); i++) {
            digitContainer.addView(createDigitView(number.charAt(i)));
        }
    }
}
