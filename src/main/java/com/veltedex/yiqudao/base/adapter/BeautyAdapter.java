/*
 * Lists face beauty options from beautyList, each row showing that option's text and image.
 * Tapping a row's image stores it as selectedPosition, posts an action string for that option
 * through ActionBus, and redraws every row so only the chosen one is marked. Callers fill
 * beautyList directly, and selectedPosition starts at 0, so the first row shows as selected until
 * a tap.
 */
package com.veltedex.yiqudao.base.adapter;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltedex.yiqudao.R;
import com.veltedex.yiqudao.base.holder.DesViewHolder;
import com.veltedex.yiqudao.entity.BeautyFace;

import java.util.List;

import unnamed.ActionBus;

public class BeautyAdapter extends RecyclerView.Adapter<DesViewHolder> {

    /**
     * Assigned by callers; while it is null the list shows no rows.
     */
    public List<BeautyFace> beautyList;
    public int selectedPosition;

    @NonNull
    @Override
    public DesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beautify, parent, false);
        return new DesViewHolder(view);
    }

    /**
     * Runs from the image click listener and reads the holder's current adapter position rather
     * than the bound one, so the tapped item is used even if rows moved after binding. An option
     * outside the four cases still becomes selected but posts nothing.
     */
    private void onItemClicked(DesViewHolder holder, View view){
        selectedPosition = holder.getAdapterPosition();
        switch (beautyList.get(holder.getAdapterPosition())){
            case BUFFING:
                ActionBus.getInstance().post("ACTION_BEAUTY_BUFFING");
                break;
            case WHITENING:
                ActionBus.getInstance().post("ACTION_BEAUTY_WHITENING");
                break;
            case PINK:
                ActionBus.getInstance().post("ACTION_BEAUTY_PINK");
                break;
            case LUMINANCE:
                ActionBus.getInstance().post("ACTION_BEAUTY_LUMINANCE");
                break;
            default:
                break;
        }
        // Rebinding all rows is what clears the old selected row and marks the new one.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DesViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        Resources resources = holder.itemView.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Converts 30 dp to pixels, rounded: at density 2.75, 82.5 + 0.5 gives 83 px; at density
        // 3.0 it gives 90 px.
        int px = (int) (dm.density * 30.0f + 0.5f);
        margin.setMargins(px, 0, 0, 0);
        holder.itemView.requestLayout();

        holder.textView.setText(beautyList.get(position).getString(holder.itemView.getContext()));
        holder.imageView.setImageDrawable(beautyList.get(position).getImageDrawable(holder.itemView.getContext()));
        // Both branches are needed because recycled views keep the selected state of the item they
        // last showed.
        if(selectedPosition == position){
            holder.textView.setSelected(true);
            holder.itemView.setSelected(true);
        }else {
            holder.textView.setSelected(false);
            holder.itemView.setSelected(false);
        }
        // The listener is replaced on every bind and takes the holder rather than position, so a
        // click resolves the row's position at click time.
        holder.imageView.setOnClickListener(view -> {
            onItemClicked(holder, view);
        });
    }

    @Override
    public int getItemCount() {
        return beautyList == null ? 0 : beautyList.size();
    }
}
