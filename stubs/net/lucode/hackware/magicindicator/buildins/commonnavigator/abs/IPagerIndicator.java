/* Stand-in for MagicIndicator's IPagerIndicator (not served here): a view (an android.view.View) drawn over the tabs. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * Takes Rects, not the library's PositionData, and has no scroll callbacks.
 */
public interface IPagerIndicator {
    /** The tabs' bounds in the navigator, after each layout. */
    void onPositionDataProvide(List<Rect> positions);

    void onPageSelected(int index, boolean smooth);
}
