/*
 * Lists body beauty options from bodyList with the same row layout as the face list. A tap on a
 * row's image marks that row as selectedPosition, posts the matching action string through
 * ActionBus, then rebinds all rows so the selection mark moves. Callers assign bodyList
 * themselves, and since selectedPosition defaults to 0 the first row appears selected before any
 * tap.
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
import com.veltedex.yiqudao.entity.BeautyBody;

import java.util.List;

import unnamed.ActionBus;

public class BeautyBodyAdapter extends RecyclerView.Adapter<DesViewHolder> {

    /**
     * Set from outside; while it is null getItemCount reports no rows.
     */
    public List<BeautyBody> bodyList;
    public int selectedPosition;

    @NonNull
    @Override
    public DesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beautify, parent, false);
        return new DesViewHolder(view);
    }

    /**
     * The adapter position is read at click time, so the tapped item is found even if the list
     * changed after binding; options outside the five cases become selected without posting an
     * action.
     */
    private void onItemClicked(DesViewHolder holder, View view) {
        selectedPosition = holder.getAdapterPosition();
        switch (bodyList.get(holder.getAdapterPosition())) {
            case EYE:
                ActionBus.getInstance().post("ACTION_BEAUTY_EYE");
                break;
            case FACE:
                ActionBus.getInstance().post("ACTION_BEAUTY_FACE");
                break;
            case NARROW_FACE:
                ActionBus.getInstance().post("ACTION_BEAUTY_NARROW_FACE");
                break;
            case NOSE:
                ActionBus.getInstance().post("ACTION_BEAUTY_NOSE");
                break;
            case FOREHEAD:
                ActionBus.getInstance().post("ACTION_BEAUTY_FOREHEAD");
                break;
            default:
                break;
        }
        // Forces every visible row to rebind, dropping the mark from the previously chosen row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DesViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        Resources resources = holder.itemView.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Scales a 30 dp left margin to pixels with rounding, so density 2.0 gives 60.5, truncated
        // to 60 px.
        int px = (int) (dm.density * 30.0f + 0.5f);
        margin.setMargins(px, 0, 0, 0);
        holder.itemView.requestLayout();

        holder.textView.setText(bodyList.get(position).getString(holder.itemView.getContext()));
        holder.imageView.setImageDrawable(bodyList.get(position).getImageDrawable(holder.itemView.getContext()));
        // The else branch resets selection on recycled views that last showed the chosen item.
        if (selectedPosition == position) {
            holder.textView.setSelected(true);
            holder.itemView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
            holder.itemView.setSelected(false);

        }
        // A fresh listener per bind keeps the click tied to this holder, whose position is looked
        // up when tapped.
        holder.imageView.setOnClickListener(view -> {
            onItemClicked(holder, view);
        });
    }

    @Override
    public int getItemCount() {
        return bodyList == null ? 0 : bodyList.size();
    }
}
