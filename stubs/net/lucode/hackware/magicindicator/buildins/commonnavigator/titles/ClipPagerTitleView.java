/* Stand-in for MagicIndicator's ClipPagerTitleView (not served here): a tab TextView drawn in textColor, or clipColor while selected. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends TextView implements IPagerTitleView {
    private int textColor;
    private int clipColor;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    /** In pixels. */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(isSelected() ? clipColor : textColor);
    }

    public int getClipColor() {
        return clipColor;
    }

    public void setClipColor(int color) {
        clipColor = color;
        super.setTextColor(isSelected() ? clipColor : textColor);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colour switches whole on selection; the library's view clips the text, drawing part
        // of it in clipColor as the page scrolls.
        super.setTextColor(selected ? clipColor : textColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }
}
