/*
 * Ends one SVGA gift animation, whether it finished or failed to load. It clears the shared view,
 * removes its container from the host, drops the queue head and starts the next URL.
 */
package unnamed;

import com.opensource.svgaplayer.SVGACallback;
import android.view.View;

public class SvgPlayCallback implements SVGACallback {
    public final GiftMediaTask mediaTask;
    public final View container;

    public SvgPlayCallback(GiftMediaTask task, View view) {
        this.mediaTask = task;
        this.container = view;
    }

    @Override
    public void onStep(int frame, double percentage) {
    }

    @Override
    public void onFinished() {
        // Cleared first so later host changes do not call stopAnimation on a finished view.
        mediaTask.notifier.svgaView = null;
        if (mediaTask.notifier.currentLayout != null) {
            mediaTask.notifier.currentLayout.removeView(container);
        }
        if (mediaTask.notifier.pendingUrls.size() > 0) {
            // The head is removed by index, unlike the GIF path, which removes by value; the size
            // check avoids an exception on an empty queue.
            mediaTask.notifier.pendingUrls.remove(0);
        }
        mediaTask.notifier.playNext();
    }

    @Override
    public void onRepeat() {
    }
}
