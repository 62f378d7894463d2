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
        // A URL that contains neither ".gif" nor ".svg" adds nothing and fires no callback, so it
        // stays at the head of the queue and blocks the items behind it.
        if (url.contains(".gif")) {
            ImageView giftImage = new ImageView(App.Companion.getApplication());
            Glide.with(App.Companion.getApplication()).asGif().load(url).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new GifLoadListener(this, giftImage)).into(giftImage);
            notifier.currentLayout.addView(giftImage);
        } else if (url.contains(".svg")) {
            View container = LayoutInflater.from(App.Companion.getApplication()).inflate(2131558595, (ViewGroup) null);
            container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            notifier.svgaView = container.findViewById(R.id.svga_picture);
            // A single loop, so onFinished fires once and moves the queue on.
            notifier.svgaView.setLoops(1);
            notifier.svgaView.setClearsAfterStop(true);
            notifier.currentLayout.addView(container);

            notifier.svgaView.setCallback(new SvgPlayCallback(this, container));

            // A malformed URL leaves the empty container in place, and with no finish callback the
            // queue stalls.
            try {
                URL svgURL = new URL(url);
                SVGAParser.Companion.shared().decodeFromURL(svgURL, new SvgParseCallback(this));
            } catch (MalformedURLException err) {
                err.printStackTrace();
            }
        }
    }
}
