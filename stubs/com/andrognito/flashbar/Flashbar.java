/* Stand-in for Flashbar (com.andrognito.flashbar, not served here): a bar with a message and one action, laid over the activity's content. */
package com.andrognito.flashbar;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Flashbar {
    /** Where the bar sits on the screen (the app uses the bottom only). */
    public enum Gravity { BOTTOM }

    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final Activity activity;
    private final Builder builder;
    private LinearLayout bar;

    private Flashbar(Builder builder) {
        this.activity = builder.activity;
        this.builder = builder;
    }

    public void show() {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xEE323232);
        bar.setPadding(pad, pad, pad, pad);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView message = new TextView(activity);
        message.setText(builder.message);
        message.setTextColor(0xFFFFFFFF);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (builder.actionText != 0) {
            TextView action = new TextView(activity);
            action.setText(builder.actionText);
            action.setTextColor(0xFFFFC107);
            action.setPadding(pad, 0, 0, 0);
            action.setOnClickListener(v -> builder.actionListener.onActionTapped(this));
            bar.addView(action);
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        bar.postDelayed(this::dismiss, builder.duration);
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) parent.removeView(bar);
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        private long duration;
        private int actionText;
        private OnActionTapListener actionListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The gravity argument is ignored and the bar always sits at the bottom, unlike Flashbar,
         * which places it at the top or the bottom as asked.
         */
        public Builder gravity(Gravity gravity) {
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /** Milliseconds the bar stays. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder primaryActionText(int textRes) {
            this.actionText = textRes;
            return this;
        }

        public Builder primaryActionTapListener(OnActionTapListener listener) {
            this.actionListener = listener;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
