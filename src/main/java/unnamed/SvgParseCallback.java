package unnamed;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * Starts playback once the SVGA file has been parsed; on a parse failure ends the item through
 * the play callback, as a finished animation does.
 */
public class SvgParseCallback implements SVGAParser.ParseCompletion {
    public final GiftMediaTask mediaTask;
    public final SvgPlayCallback playCallback;

    public SvgParseCallback(GiftMediaTask mediaTask, SvgPlayCallback playCallback) {
        this.mediaTask = mediaTask;
        this.playCallback = playCallback;
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        SVGADrawable drawable = new SVGADrawable(videoItem);
        mediaTask.notifier.svgaView.setImageDrawable(drawable);
        mediaTask.notifier.svgaView.startAnimation();
    }

    @Override
    public void onError() {
        Logger.log("onError");
        playCallback.onFinished();
    }
}
