/*
 * Shows a live camera preview in a full-size SurfaceView and ties capture to the activity
 * lifecycle. initView calls initCamera, which builds the camera manager, registers a state
 * listener, sets capture parameters, attaches the preview surface and starts capture. onStart and
 * onStop start and stop capture again, and finish and onDestroy stop it, with onDestroy also
 * dropping the manager. The toolbar's navigation button closes the screen.
 */
package com.veltedex.yiqudao.call.view.beauty

import android.util.Log
import android.view.SurfaceView
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity

import io.agora.capture.video.camera.CameraVideoManager
import io.agora.capture.video.camera.VideoCapture

@Route(path = "/call/view")
class BeautyActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_beauty
    }

    override fun initView() {
        this.initCamera()
    }

    override fun initData() {
        findViewById<Toolbar>(R.id.beauty_toolbar).setNavigationOnClickListener {
            this.finish()
        }
    }

    lateinit var surfaceView: SurfaceView

    /**
     * Null until initCamera runs and again after onDestroy; the lifecycle methods use safe calls
     * so they do nothing while it is null.
     */
    private var cameraManager: CameraVideoManager? = null

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onStart() {
        super.onStart()
        // Starts capture again when the activity becomes visible, such as after an onStop.
        cameraManager?.startCapture()
    }

    override fun onStop() {
        super.onStop()
        cameraManager?.stopCapture()
    }


    fun initCamera() {
        cameraManager = CameraVideoManager(this.baseContext)
        cameraManager!!.setCameraStateListener(object : VideoCapture.VideoCaptureStateListener {
            override fun onFirstCapturedFrame(width: Int, height: Int) {
                Log.i(this@BeautyActivity.activityName, "onFirstCapturedFrame: ${width}x${height}")
            }

            override fun onCameraCaptureError(errorType: Int, msg: String) {
                Log.i(this@BeautyActivity.activityName, "onCameraCaptureError: error:${errorType} ${msg}")
                // A capture error stops capture; it starts again only on a later onStart.
                cameraManager!!.stopCapture()
            }

        })
        cameraManager!!.setPictureSize(1280, 720)
        cameraManager!!.setFrameRate(30)
        cameraManager!!.setFacing(0)
        cameraManager!!.setLocalPreviewMirror(0)
        surfaceView = SurfaceView(this)
        // The !! throws if the layout has no agora_video_view container; the preview fills the
        // container in both directions.
        findViewById<RelativeLayout>(R.id.agora_video_view)!!.addView(surfaceView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The preview surface is set before startCapture, so frames have somewhere to draw from
        // the first one on.
        cameraManager!!.setLocalPreview(surfaceView)
        cameraManager!!.startCapture()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.cameraManager?.stopCapture()
        // Clearing the reference keeps the lifecycle calls that use safe calls from reaching a
        // stopped manager.
        this.cameraManager = null
    }
    override fun finish() {
        cameraManager?.stopCapture()
        super.finish()
    }
}
