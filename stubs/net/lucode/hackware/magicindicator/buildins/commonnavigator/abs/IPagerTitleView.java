/* Stand-in for MagicIndicator's IPagerTitleView (not served here): a tab view (an android.view.View) told when it is (de)selected. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * No onEnter or onLeave scroll callbacks, unlike the library's interface.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
