/*
 * Holds one app-wide camera manager, created on first use with the application context, and wraps
 * its capture controls. configure sets a state listener that stops capture on a camera error, then
 * applies a 1280 by 720 picture size, 30 as the frame rate, facing 0 and preview mirror mode 0.
 * The other methods start, stop or switch capture on the same manager.
 */
package unnamed;

import com.veltedex.yiqudao.app.App;

import io.agora.capture.video.camera.CameraVideoManager;
import io.agora.capture.video.camera.VideoCapture;

public class VideoManager {
    public CameraVideoManager cameraManager;

    public int pictureWidth = 1280, pictureHeight = 720;
    public int frameRate = 30;

    /**
     * The nested holder builds INSTANCE when the holder class is first loaded, so the JVM's class
     * initialization rules give one shared instance.
     */
    public static VideoManager getInstance() {
        return VideoManager.SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final VideoManager INSTANCE = new VideoManager();
        public static VideoManager get(){
            return INSTANCE;
        }
    }

    public VideoManager(){

    }

    /**
     * Every other method goes through here, so whichever of them runs first builds the manager.
     */
    public CameraVideoManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraVideoManager(App.Companion.getContext());
        }
        return cameraManager;
    }

    public void configure() {
        getCameraManager().setCameraStateListener(new VideoCapture.VideoCaptureStateListener() {
            @Override
            public void onFirstCapturedFrame(int width, int height) {
            }

            @Override
            public void onCameraCaptureError(int error, String message) {
                getCameraManager().stopCapture();
            }
        });
        getCameraManager().setPictureSize(pictureWidth, pictureHeight);
        getCameraManager().setFrameRate(frameRate);
        getCameraManager().setFacing(0);
        getCameraManager().setLocalPreviewMirror(0);
    }

    public void stopPreview() {
        getCameraManager().stopCapture();
    }

    public void switchCamera() {
        getCameraManager().switchCamera();
    }

    /**
     * true starts capture and false stops it, the same way stopPreview does.
     */
    public void setCapturing(boolean capturing) {
        if (!capturing) {
            getCameraManager().stopCapture();
        } else {
            getCameraManager().startCapture();
        }
    }
}
