package unnamed;

import android.view.View;

public final class ViewScrollHelper {
    /**
     * Sets vertical scroll through a wrapper when SdkFlags requires it, and directly otherwise.
     */
    public static void setScrollY(View view, int scrollY) {
        if (SdkFlags.NEEDS_PROXY) {
            SdkFlags.wrap(view).setScrollY(scrollY);
        } else {
            Legacy.setScrollY(view, scrollY);
        }
    }

    public static final class Legacy {
        public static void setScrollY(View view, int scrollY) {
            view.setScrollY(scrollY);
        }
    }
}
