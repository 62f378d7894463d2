/* Stand-in for Kongzue Dialog v3's OnMenuItemClickListener (not served here). */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
