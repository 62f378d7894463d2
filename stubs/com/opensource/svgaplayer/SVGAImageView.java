/* Stand-in for SVGAPlayer's SVGAImageView (not served here): "plays" its SVGADrawable for a fixed time per loop (frames are not decoded here) and reports to its SVGACallback. */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    /**
     * Loops last a fixed 2000 ms and onStep never fires; SVGAPlayer's follow the file's frames.
     */
    private static final long LOOP_MS = 2000;

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private int played;
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            played++;
            if (loops <= 0 || played < loops) {
                if (callback != null) callback.onRepeat();
                postDelayed(this, LOOP_MS);
            } else {
                stopAnimation(clearsAfterStop);
                if (callback != null) callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 loops forever. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        removeCallbacks(loopEnd);
        played = 0;
        postDelayed(loopEnd, LOOP_MS);
    }

    /** Stops without reporting onFinished; clear drops the drawable. */
    public void stopAnimation(boolean clear) {
        removeCallbacks(loopEnd);
        if (clear) setImageDrawable(null);
    }
}
