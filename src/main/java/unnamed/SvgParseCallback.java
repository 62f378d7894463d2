package unnamed;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * Starts playback once the SVGA file has been parsed.
 */
public class SvgParseCallback implements SVGAParser.ParseCompletion {
    public final GiftMediaTask mediaTask;

    public SvgParseCallback(GiftMediaTask mediaTask) {
        this.mediaTask = mediaTask;
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        SVGADrawable drawable = new SVGADrawable(videoItem);
        mediaTask.notifier.svgaView.setImageDrawable(drawable);
        mediaTask.notifier.svgaView.startAnimation();
    }

    @Override
    public void onError() {
        // A parse error only logs, so onFinished never fires and the queue stays stuck on this
        // URL.
        Logger.log("onError");
    }
}
