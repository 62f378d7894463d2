/*
 * Sets a view's vertical scroll, going through the NineOldAndroids proxy when the library reports
 * the platform needs one and calling View.setScrollY directly otherwise.
 */
package unnamed;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ViewScrollHelper {
    public static void setScrollY(View view, int scrollY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setScrollY(scrollY);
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
