package unnamed;

import com.opensource.svgaplayer.SVGAParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltedex.yiqudao.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltedex.yiqudao.app.App;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Plays one queued animation URL in the notifier's current host, choosing GIF or SVGA by the
 * extension found in the URL. Runs on the main thread and needs currentLayout to be non-null.
 * A URL with neither extension, or one that cannot be loaded, is dropped and the queue moves on.
 */
public class GiftMediaTask implements Runnable {
    public final GiftNotifier notifier;
    public final String url;

    public GiftMediaTask(GiftNotifier parent, String src) {
        this.notifier = parent;
        this.url = src;
    }

    @Override
    public void run() {
        if (url.contains(".gif")) {
            ImageView giftImage = new ImageView(App.Companion.getApplication());
            Glide.with(App.Companion.getApplication()).asGif().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new GifLoadListener(this, giftImage)).into(giftImage);
            notifier.currentLayout.addView(giftImage);
        } else if (url.contains(".svg")) {
            View container = LayoutInflater.from(App.Companion.getApplication()).inflate(R.layout.layout_gift_svga, null);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            notifier.svgaView = container.findViewById(R.id.svga_picture);
            // A single loop, so onFinished fires once and moves the queue on.
            notifier.svgaView.setLoops(1);
            notifier.svgaView.setClearsAfterStop(true);
            notifier.currentLayout.addView(container);

            SvgPlayCallback playCallback = new SvgPlayCallback(this, container);
            notifier.svgaView.setCallback(playCallback);

            // A malformed URL or a parse failure ends the item the way a finished animation does.
            try {
                URL svgURL = new URL(url);
                SVGAParser.Companion.shared().decodeFromURL(svgURL, new SvgParseCallback(this, playCallback));
            } catch (MalformedURLException err) {
                err.printStackTrace();
                playCallback.onFinished();
            }
        } else {
            notifier.pendingUrls.remove(url);
            notifier.playNext();
        }
    }
}
