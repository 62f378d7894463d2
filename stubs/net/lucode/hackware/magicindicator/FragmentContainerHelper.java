/* Stand-in for MagicIndicator's FragmentContainerHelper (not served here): moves the attached indicators to a selected page. */
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    /** smooth: the line slides to the new tab instead of jumping. */
    public void handlePageSelected(int index, boolean smooth) {
        for (MagicIndicator indicator : indicators) {
            indicator.getNavigator().onPageSelected(index, smooth);
        }
    }
}
