/* Stand-in for Agora's capture framework CameraVideoManager (not served here): keeps the capture settings and the
 * preview view; there is no camera here, so capturing delivers no frame. */
package io.agora.capture.video.camera;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class CameraVideoManager {
    private VideoCapture.VideoCaptureStateListener listener;
    private int width = 1280, height = 720, frameRate = 30, facing, mirror;
    private View preview;
    private boolean capturing;

    public CameraVideoManager(Context context) {
    }

    /**
     * Never called in this stub; the real manager reports first frames and errors.
     */
    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        this.listener = listener;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** 0 front, 1 back. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setLocalPreviewMirror(int mode) {
        mirror = mode;
    }

    public void setLocalPreview(TextureView view) {
        preview = view;
    }

    public void setLocalPreview(SurfaceView view) {
        preview = view;
    }

    public void startCapture() {
        capturing = true;
    }

    public void stopCapture() {
        capturing = false;
    }

    public void switchCamera() {
        facing = 1 - facing;
    }
}
