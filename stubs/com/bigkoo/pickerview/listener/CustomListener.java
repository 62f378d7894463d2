/* Stand-in for Android-PickerView's CustomListener (not served here): binds the app's own picker title layout. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
