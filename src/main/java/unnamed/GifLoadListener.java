/*
 * Listens to Glide loads of a queued gift GIF. On failure it removes the image view and the URL
 * and moves the queue on at once. On success it limits playback to one loop and hands the end of
 * playback to GifEndCallback, which does the same cleanup.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class GifLoadListener implements RequestListener<GifDrawable> {
    public final GiftMediaTask mediaTask;
    public final ImageView imageView;

    public GifLoadListener(GiftMediaTask task, ImageView view) {
        this.mediaTask = task;
        this.imageView = view;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                boolean isFirstResource) {
        // Cleanup mirrors GifEndCallback, so a failed load ends the item just as a finished one
        // does.
        if (mediaTask.notifier.currentLayout != null) mediaTask.notifier.currentLayout.removeView(imageView);
        mediaTask.notifier.pendingUrls.remove(mediaTask.url);
        mediaTask.notifier.playNext();
        // Returning true tells Glide the failure is handled, so it does not pass the error on to
        // the target.
        return true;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // play the GIF a single time
        resource.setLoopCount(1);
        // The queue only moves forward from this callback's onAnimationEnd, so it must be
        // registered before playback starts.
        resource.registerAnimationCallback(new GifEndCallback(this));
        // Returning false lets Glide place the drawable into the ImageView as usual.
        return false;
    }
}
