/*
 * Runs when a GIF gift animation finishes. It takes the image off the current host, drops its URL
 * from the notifier's queue and starts the next queued animation.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

public class GifEndCallback extends Animatable2Compat.AnimationCallback {
    public final GifLoadListener loadListener;

    public GifEndCallback(GifLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onAnimationStart(Drawable drawable) {
        super.onAnimationStart(drawable);
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        super.onAnimationEnd(drawable);
        // The host may have been detached while the GIF played, leaving currentLayout null.
        if (loadListener.mediaTask.notifier.currentLayout != null) {
            loadListener.mediaTask.notifier.currentLayout.removeView(loadListener.imageView);
        }
        // The URL is removed by value, and playNext() then posts whatever is now at the head.
        loadListener.mediaTask.notifier.pendingUrls.remove(loadListener.mediaTask.url);
        loadListener.mediaTask.notifier.playNext();
    }
}
