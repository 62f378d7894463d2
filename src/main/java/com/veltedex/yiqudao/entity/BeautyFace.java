/*
 * Enumerates four options, each pairing a string resource id with a drawable resource id, and
 * turns them into a label or Drawable by looking both up in the resources of the Context passed
 * in.
 */
package com.veltedex.yiqudao.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.veltedex.yiqudao.R;

public enum BeautyFace {
    BUFFING(R.string.txt_buffing,R.drawable.icon_buffing),
    WHITENING(R.string.txt_whitening,R.drawable.icon_whitening),
    PINK(R.string.txt_pink,R.drawable.icon_pink),
    LUMINANCE(R.string.txt_luminance,R.drawable.icon_luminance);
    private int stringId;
    private int imageId;
    BeautyFace(int stringId,int imageId){
        this.stringId = stringId;
        this.imageId = imageId;
    }

    /**
     * Throws Resources.NotFoundException if the id does not resolve in that context's resources.
     */
    public Drawable getImageDrawable(@NonNull Context context){
       return context.getResources().getDrawable(imageId);
    }

    public String getString(@NonNull Context context){
        return context.getResources().getString(stringId);
    }
}
