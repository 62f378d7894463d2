/* Stand-in for zhpan BannerViewPager's BaseBannerAdapter (not served here): inflates each page from getLayoutId and binds it. */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    final List<T> data = new ArrayList<>();
    BannerViewPager.OnPageClickListener pageClickListener;

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(View itemView, int viewType);

    public abstract void onBind(VH holder, T data, int position, int pageSize);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // ViewPager2 pages fill the pager.
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBind(holder, data.get(position), position, data.size());
        holder.itemView.setOnClickListener(v -> {
            if (pageClickListener != null) pageClickListener.onPageClick(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
