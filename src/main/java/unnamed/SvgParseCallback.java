package unnamed;

/**
 * Starts playback once the SVGA file has been parsed.
 */
public class SvgParseCallback implements SvgParser.SvgParseListener {
    public final GiftMediaTask mediaTask;

    public SvgParseCallback(GiftMediaTask mediaTask) {
        this.mediaTask = mediaTask;
    }

    @Override
    public void onParsed(SvgVideoEntity videoItem) {
        SvgDrawable drawable = new SvgDrawable(videoItem);
        mediaTask.notifier.svgaView.setImageDrawable(drawable);
        mediaTask.notifier.svgaView.r();
    }

    @Override
    public void onError() {
        // A parse error only logs, so onFinished never fires and the queue stays stuck on this
        // URL.
        Logger.log("onError");
    }
}
