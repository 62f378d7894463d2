/* Stand-in for Agora RTC's VideoEncoderConfiguration (not served here): the size, frame rate, bitrate and orientation
 * the engine would encode at. */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);
    public static final int STANDARD_BITRATE = 0;

    /**
     * Here FRAME_RATE has only 15, 24 and 30 fps, while the SDK also offers 1, 7, 10 and 60.
     * ORIENTATION_MODE below has no fixed-landscape mode, which the SDK has.
     */
    public enum FRAME_RATE {FRAME_RATE_FPS_15, FRAME_RATE_FPS_24, FRAME_RATE_FPS_30}

    public enum ORIENTATION_MODE {ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_PORTRAIT}

    public static class VideoDimensions {
        public int width, height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions = VD_640x360;
    public FRAME_RATE frameRate = FRAME_RATE.FRAME_RATE_FPS_15;
    public int bitrate = STANDARD_BITRATE;
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;

    public VideoEncoderConfiguration() {
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public VideoEncoderConfiguration(int width, int height, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this(new VideoDimensions(width, height), frameRate, bitrate, orientationMode);
    }
}
