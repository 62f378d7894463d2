/*
 * Enumerates five options, each tied at construction to a string resource id and a drawable
 * resource id, and resolves them to a localized label or a Drawable through a caller-supplied
 * Context.
 */
package com.veltedex.yiqudao.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.veltedex.yiqudao.R;

public enum BeautyBody {
    FACE(R.string.txt_face,R.drawable.icon_face),
    NOSE(R.string.txt_nose,R.drawable.icon_nose),
    EYE(R.string.txt_eye,R.drawable.icon_eye),
    FOREHEAD(R.string.txt_forehead,R.drawable.icon_forehead),
    NARROW_FACE(R.string.txt_narrow_face,R.drawable.icon_narrow_face);
    /**
     * Set only by the constructor; declaration order fixes each constant's ordinal and the order
     * returned by values().
     */
    private int stringId;
    private int imageId;
    BeautyBody(int stringId,int imageId){
        this.stringId = stringId;
        this.imageId = imageId;
    }

    public Drawable getImageDrawable(@NonNull Context context){
        return context.getResources().getDrawable(imageId);
    }

    public String getString(@NonNull Context context){
        return context.getResources().getString(stringId);
    }

}
