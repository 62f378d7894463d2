/* Stand-in for zhpan BannerViewPager (not served here): a ViewPager2 showing the adapter's pages, turning them by itself, with a page indicator. */
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.DrawableIndicator;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends FrameLayout {
    private static final long INTERVAL_MS = 3000;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager2 pager;
    private BaseBannerAdapter<T, VH> adapter;
    private DrawableIndicator indicator;
    private boolean looping;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getItemCount();
            // From the last page this scrolls back to page 0, so with 3 pages (2 + 1) % 3 gives 0.
            // The library by default loops on to the first page without that scroll back.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.onPageSelected(position);
            }
        });
    }

    public BannerViewPager<T, VH> setIndicatorView(DrawableIndicator indicator) {
        if (this.indicator != null) removeView(this.indicator);
        this.indicator = indicator;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        return this;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        return this;
    }

    public BaseBannerAdapter<T, VH> getAdapter() {
        return adapter;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        adapter.pageClickListener = listener;
        return this;
    }

    /** Starts turning the pages every few seconds (onPause stops, onResume resumes). */
    public void startLoop() {
        looping = true;
        removeCallbacks(turnPage);
        postDelayed(turnPage, INTERVAL_MS);
    }

    /** Ends the setup: shows the first page. */
    public void create() {
        pager.setCurrentItem(0, false);
    }

    public void refreshData(List<T> list) {
        adapter.data.clear();
        adapter.data.addAll(list);
        adapter.notifyDataSetChanged();
        if (indicator != null) indicator.setPageSize(list.size());
    }

    public List<T> getData() {
        return adapter.data;
    }

    public void onPause() {
        removeCallbacks(turnPage);
    }

    public void onResume() {
        if (looping) startLoop();
    }
}
