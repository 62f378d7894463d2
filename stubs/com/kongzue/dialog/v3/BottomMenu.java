/* Stand-in for Kongzue Dialog v3's BottomMenu (not served here): a list of menu rows in a bottom android.app.Dialog. */
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    private final String[] items;
    private final OnMenuItemClickListener listener;

    private BottomMenu(AppCompatActivity context, String[] items, OnMenuItemClickListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    public static BottomMenu show(AppCompatActivity context, String[] items, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu(context, items, listener);
        menu.showDialog(false, Gravity.BOTTOM);
        return menu;
    }

    @Override
    protected View createView() {
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Only the item rows are built; the library's menu also shows a cancel button.
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setTextSize(16);
            row.setTextColor(0xFF333333);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                doDismiss();
                listener.onClick(items[index], index);
            });
            list.addView(row);
        }
        return list;
    }
}
