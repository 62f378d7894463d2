/*
 * Holds the text and image views of one list item. They are looked up once by id when the holder
 * is created, so binding code can set them without searching the item again.
 */
package com.veltedex.yiqudao.base.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltedex.yiqudao.R;

public class DesViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public ImageView imageView;
    public DesViewHolder(@NonNull View itemView) {
        super(itemView);
        textView=itemView.findViewById(R.id.item_search_and_des_text);
        imageView=itemView.findViewById(R.id.item_search_and_des_image);
    }
}
