/*
 * Runs the caller side of a one-to-one video call. initData loads the peer's name and avatar over
 * HTTP, registers invitationCallback, starts the ringtone and sends a call invitation whose
 * success arms a 30-second timeout. An accepted invitation supplies the token that joinChannel
 * uses to swap to the video layout, start camera capture and join the channel named after
 * targetUserId. From then on rtcEventHandler drives the call timers, remote rendering and the end
 * of the call. Views from the dial layout exist only until joinChannel replaces the content, so
 * dial-screen methods and video-screen methods each depend on which layout is current.
 */
package com.veltedex.yiqudao.develop

import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.OtherUserEntity
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.AgoraTextureView
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.ResultCallback
import kotlin.jvm.JvmField
import unnamed.CallService
import unnamed.ChatMessageManager
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import unnamed.LocalVideoSource
import io.reactivex.rxjava3.core.Observable
import unnamed.RingtonePlayer
import unnamed.RtcEngineManager
import unnamed.RtmEventListener
import unnamed.ScreenUtils
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.VideoManager

@Route(path = "/home/call/develop/dial")
class DevelopDialActivity : BaseActivity() {

    /**
     * Filled from the "userId" intent extra by the ARouter injector; it serves as invitation
     * target, channel name and recipient of the chat notices, so a null here flows into all of
     * those.
     */
    @JvmField @Autowired(name = "userId")
    var targetUserId: String? = ""

    /**
     * Call length last written by startCallTimer or finishCall and sent by endCall; it stays 0 if
     * endCall runs before any call timer has fired.
     */
    private var callDuration = 0
    /**
     * False while the remote feed fills the screen and the local preview sits in the corner;
     * swapVideoViews flips it after each swap.
     */
    private var isViewsSwapped = false
    /**
     * One-shot timer armed only after the invitation is sent successfully; cancelDialTimeout
     * cancels it and clears the field.
     */
    private var dialTimeoutTimer: CountDownTimer? = null
    private var ringTimer: CountDownTimer? = null
    /**
     * Current outgoing invitation: null before placeCall, and reset to null by resetCallState once
     * the call is joined, which makes hangUp just finish.
     */
    private var invitation: LocalInvitation? = null

    override fun getLayoutId(): Int = R.layout.activity_develop_dial

    /**
     * Keeps the screen on for the whole activity and wires the dial screen's hang-up button; the
     * video controls are bound later in bindClickListeners.
     */
    override fun initView() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Glide.with(this)
            .load(R.drawable.call_pic_bg)
            .into(this.findViewById<AppCompatImageView>(R.id.dial_call_bg))
        this.findViewById<AppCompatButton>(R.id.dial_hang_up).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@DevelopDialActivity.hangUp()
                }
            }
        )
    }

    /**
     * The listener is registered before the invitation is sent, so accept and refuse replies reach
     * invitationCallback.
     */
    override fun initData() {
        this.fetchPeerInfo()
        CallService.getInstance().addCallEventListener(this.invitationCallback)
        this.playRingtone()
        this.placeCall()
    }

    /**
     * Undoes the registrations and playback started by initData and joinChannel; each call is made
     * even if that stage was never reached.
     */
    override fun onDestroy() {
        CallService.getInstance().removeCallEventListener(this.invitationCallback)
        RtcEngineManager.getInstance().removeEventHandler(this.rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        RingtonePlayer.instance.stop()
        super.onDestroy()
    }

    /**
     * Looks up the peer by dUserId and fills the dial screen's name and avatar from the reply.
     */
    private fun fetchPeerInfo() {
        val request: HttpRequest =
            HttpRequest.postEncryptJson("/app/api/user/getUserByIdV2")
        request.add("dUserId", this.targetUserId)
        val observable: Observable<OtherUserEntity> = request.asClass(OtherUserEntity::class.java)
        HttpLifecycle.bind(observable, this).subscribe(object : Consumer<OtherUserEntity?> {
            override fun accept(response: OtherUserEntity?) {
                // The code is compared as a string; any other code or a null reply leaves the name
                // and the placeholder avatar untouched.
                if (response != null && "200" == response.code) {
                    this@DevelopDialActivity.applyPeerData(response.data)
                    this@DevelopDialActivity.findViewById<TextView>(R.id.dial_name).text =
                        response.data.userInfo.userName
                    // The avatar URL is visitPath and headImage joined directly, e.g. "img/" +
                    // "u1.png" gives "img/u1.png"; the default head image covers both loading and
                    // failure.
                    Glide.with(this@DevelopDialActivity)
                        .asDrawable()
                        .load(response.data.visitPath + response.data.userInfo.headImage)
                        .placeholder(R.drawable.head_image)
                        .error(R.drawable.head_image)
                        .into(
                            this@DevelopDialActivity.findViewById<RoundedImageView>(
                                R.id.dial_head
                            )
                        )
                }
            }
        })
    }

    private fun applyPeerData(data: OtherUserEntity.Data?) {}

    /**
     * Both arguments to createInvitation are targetUserId. A failed send shows a toast and closes
     * the screen; a successful one only starts the 30-second timeout, and the answer arrives later
     * through invitationCallback.
     */
    private fun placeCall() {
        this.invitation = CallService.getInstance().createInvitation(
            this.targetUserId, this.targetUserId
        )
        CallService.getInstance().sendInvitation(
            this.invitation, object : ResultCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    this@DevelopDialActivity.startDialTimeout()
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    ToastUtil.show(this@DevelopDialActivity, "呼叫失败！")
                    this@DevelopDialActivity.finish()
                }
            })
    }

    /**
     * Cancels the pending invitation from the dial screen, or just closes when there is none.
     */
    private fun hangUp() {
        // Disabling first stops repeated taps from sending several cancels; a failed cancel
        // re-enables the button for another try.
        this.findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        val inv = this.invitation
        if (inv != null) {
            CallService.getInstance().cancelInvitation(
                inv, object : ResultCallback<Void?> {
                    // On a confirmed cancel it stops the ringtone, tells the peer by chat message
                    // and detaches the listener and the timeout so no late accept or timeout can
                    // fire, then closes.
                    override fun onSuccess(result: Void?) {
                        RingtonePlayer.instance.stop()
                        ChatMessageManager.getInstance().sendCallCancelled(this@DevelopDialActivity.targetUserId)
                        CallService.getInstance().removeCallEventListener(this@DevelopDialActivity.invitationCallback)
                        this@DevelopDialActivity.cancelDialTimeout()
                        this@DevelopDialActivity.finish()
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        this@DevelopDialActivity.findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled =
                            true
                    }
                })
        } else {
            // With no invitation there is nothing to cancel.
            this.finish()
        }
    }

    /**
     * Timeout counterpart of hangUp, run by the dial timer's onFinish; it also cancels and
     * notifies the peer but leaves listener removal to onDestroy, and it stops the ringtone itself
     * when there is no invitation.
     */
    private fun hangUpOnTimeout() {
        this.findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        val inv = this.invitation
        if (inv != null) {
            CallService.getInstance().cancelInvitation(
                inv, object : ResultCallback<Void?> {
                    override fun onSuccess(result: Void?) {
                        ChatMessageManager.getInstance().sendCallCancelled(this@DevelopDialActivity.targetUserId)
                        RingtonePlayer.instance.stop()
                        this@DevelopDialActivity.finish()
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        this@DevelopDialActivity.findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled =
                            true
                    }
                })
        } else {
            RingtonePlayer.instance.stop()
            this.finish()
        }
    }

    // Cancels the invitation if it is not answered within 30 seconds.
    private fun startDialTimeout() {
        // With 30000 ms total and 1000 ms ticks, onTick does nothing and onFinish fires once, 30
        // seconds after the send succeeded.
        this.dialTimeoutTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                this@DevelopDialActivity.hangUpOnTimeout()
            }
        }.start()
    }

    /**
     * Nulling the field means a second call finds null and does nothing.
     */
    private fun cancelDialTimeout() {
        this.dialTimeoutTimer?.cancel()
        this.dialTimeoutTimer = null
    }

    private fun playRingtone() {
        // openFd throws if the asset is missing or stored compressed, which would abort initData
        // before placeCall runs.
        val fd = this.resources.assets.openFd("chat_call.mp3")
        RingtonePlayer.instance.play(fd)
    }

    // Ends the call with reason 1 if no remote video state arrives within 15 seconds.
    private fun startRingTimer() {
        // Started on join success; every updateRemoteVideo call cancels it, so only a call with no
        // remote video state change in 15 seconds reaches endCall(1).
        this.ringTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                this@DevelopDialActivity.endCall(1)
            }
        }.start()
    }

    private fun cancelRingTimer() {
        this.ringTimer?.cancel()
        this.ringTimer = null
    }

    /**
     * One-shot one-second timer: after a second it shows the given duration formatted by
     * TimeFormatter and stores it. It does not reschedule itself, so later updates come from
     * onRtcStats starting a new one each time, e.g. totalDuration 41 shows 42 a second later.
     */
    private fun startCallTimer(callDuration: Int) {
        object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                this@DevelopDialActivity.findViewById<TextView>(R.id.calling_time).text =
                    TimeFormatter.format(callDuration)
                this@DevelopDialActivity.setCallDuration(callDuration)
                this@DevelopDialActivity.resetTimer(null)
            }
        }.start()
    }

    private fun resetTimer(timer: CountDownTimer?) {}

    /**
     * Wires the video-screen controls, so it must run after joinChannel has set video_chat_view;
     * fast repeat taps on the camera and swap controls are dropped by ClickUtils.
     */
    private fun bindClickListeners() {
        this.findViewById<AppCompatButton>(R.id.switch_camera).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (ClickUtils.isFastClick()) return
                    this@DevelopDialActivity.switchCamera()
                }
            })
        this.findViewById<AppCompatButton>(R.id.close_camera).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (ClickUtils.isFastClick()) return
                    this@DevelopDialActivity.toggleCamera()
                }
            })
        this.findViewById<AppCompatButton>(R.id.hang_up).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Controls stay disabled while leaving; the call then ends in onLeaveChannel
                    // via finishCall, and only a negative leaveChannel result re-enables them
                    // here.
                    this@DevelopDialActivity.setControlsEnabled(false)
                    val code =
                        RtcEngineManager.getInstance().engine.leaveChannel()
                    if (code < 0) {
                        this@DevelopDialActivity.setControlsEnabled(true)
                    }
                }
            })
        // The full-screen container toggles the console and the small one swaps views;
        // layoutFullScreen and layoutSmallWindow reassign these listeners after each swap.
        this.findViewById<FrameLayout>(R.id.remote_container).setOnClickListener(
            this.consoleToggleListener
        )
        this.findViewById<FrameLayout>(R.id.local_container).setOnClickListener(
            this.swapViewsListener
        )

        // Same sizing as layoutSmallWindow: a quarter of the screen in each dimension, pinned
        // top-right, e.g. 1080 x 2400 px gives 270 x 600.
        val smallSurface =
            this.findViewById<FrameLayout>(R.id.local_container)
        val smallParams = smallSurface.layoutParams as RelativeLayout.LayoutParams
        smallParams.height = this.resources.displayMetrics.heightPixels / 4
        smallParams.width = this.resources.displayMetrics.widthPixels / 4
        smallParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        smallParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        smallParams.rightMargin = ScreenUtils.getDefaultMargin() / 2
        smallParams.topMargin = ScreenUtils.getDefaultMargin()
        smallSurface.layoutParams = smallParams
    }

    /**
     * Turns every video-screen control on or off together, used while leaving and when the call
     * ends.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        this.findViewById<AppCompatButton>(R.id.switch_camera).isEnabled = enabled
        this.findViewById<AppCompatButton>(R.id.close_camera).isEnabled = enabled
        this.findViewById<AppCompatButton>(R.id.hang_up).isEnabled = enabled
        this.findViewById<FrameLayout>(R.id.remote_container).isEnabled = enabled
        this.findViewById<FrameLayout>(R.id.local_container).isEnabled = enabled
    }

    /**
     * Order matters: resetCallState touches the dial layout's hang-up button, so it runs before
     * setContentView removes that view, and bindClickListeners needs the new layout.
     */
    private fun joinChannel(token: String) {
        this.resetCallState()
        this.setContentView(R.layout.video_chat_view)

        val previewSurface =
            this.findViewById<FrameLayout>(R.id.local_container)
        previewSurface.layoutParams.width = this.resources.displayMetrics.widthPixels / 4
        previewSurface.layoutParams.height = this.resources.displayMetrics.heightPixels / 4

        this.bindClickListeners()

        VideoManager.getInstance().configure()
        VideoManager.getInstance().getCameraManager().setLocalPreview(
            this.findViewById<AgoraTextureView>(R.id.local_texture_view)
        )
        VideoManager.getInstance().getCameraManager().startCapture()

        // A missing user or user id yields uid 0.
        val userId = UserManager.instance.getUserInfo()?.userId?.toInt()

        RtcEngineManager.getInstance().engine.setVideoSource(LocalVideoSource())
        // The channel name is targetUserId and the token is the accepted invitation's response
        // text.
        val code = RtcEngineManager.getInstance().engine.joinChannel(
            token,
            this@DevelopDialActivity.targetUserId,
            "",
            userId ?: 0
        )
        // On a negative result the RTC handler and preview are torn down and the screen closes.
        if (code < 0) {
            RtcEngineManager.getInstance().removeEventHandler(this.rtcEventHandler)
            VideoManager.getInstance().stopPreview()
            this@DevelopDialActivity.finish()
        }
    }

    /**
     * Ends the dial phase: dropping the invitation makes later hangUp calls simply finish, and
     * cancelling the dial timeout keeps hangUpOnTimeout from firing during the video call.
     */
    private fun resetCallState() {
        this.invitation = null
        this.findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        RingtonePlayer.instance.stop()
        this.cancelDialTimeout()
    }

    /**
     * The close_camera tag reading "true" marks the camera as off; while off, switching only shows
     * a toast.
     */
    private fun switchCamera() {
        if (this.findViewById<AppCompatButton>(R.id.close_camera)
                .tag.toString().toBoolean()
        ) {
            ToastUtil.show(this, "请先打开摄像头！")
        } else {
            VideoManager.getInstance().switchCamera()
        }
    }

    /**
     * When the tag reads true, capture, preview and local video are turned back on and the button
     * shows its close label and icon, otherwise the reverse. The tag is then stored as the
     * opposite Boolean so the next toString gives "true" or "false".
     */
    private fun toggleCamera() {
        val shouldShow = this.findViewById<AppCompatButton>(R.id.close_camera)
            .tag.toString().toBoolean()
        VideoManager.getInstance().setCapturing(shouldShow)
        this.findViewById<AgoraTextureView>(R.id.local_texture_view).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        RtcEngineManager.getInstance().setLocalVideoEnabled(shouldShow)
        val drawableRes = if (shouldShow) R.drawable.close_camera else R.drawable.open_camera
        val drawable = ContextCompat.getDrawable(this.baseContext, drawableRes)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            this.findViewById<AppCompatButton>(R.id.close_camera)
                .setCompoundDrawables(null, drawable, null, null)
        }
        this.findViewById<AppCompatButton>(R.id.close_camera).text =
            if (shouldShow) "关闭摄像头" else "打开摄像头"
        this.findViewById<AppCompatButton>(R.id.close_camera).tag = !shouldShow
    }

    /**
     * Attached to whichever container is full screen; each tap shows or hides the console.
     */
    private val consoleToggleListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val console =
                this@DevelopDialActivity.findViewById<LinearLayout>(
                    R.id.console_layout
                )
            console.visibility = if (console.visibility == View.VISIBLE)
                View.GONE
            else
                View.VISIBLE
        }
    }

    private val swapViewsListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (ClickUtils.isFastClick()) return
            this@DevelopDialActivity.swapVideoViews()
        }
    }

    /**
     * With isViewsSwapped false the remote container becomes small and the local one full; true
     * reverses this. Each layout call also swaps the click listener, so tapping the small window
     * always swaps back.
     */
    private fun swapVideoViews() {
        if (!this.isViewsSwapped) {
            this.layoutSmallWindow(
                this.findViewById<FrameLayout>(R.id.remote_container)
            )
            this.layoutFullScreen(
                this.findViewById<FrameLayout>(R.id.local_container)
            )
        } else {
            this.layoutSmallWindow(
                this.findViewById<FrameLayout>(R.id.local_container)
            )
            this.layoutFullScreen(
                this.findViewById<FrameLayout>(R.id.remote_container)
            )
        }
        this.isViewsSwapped = !this.isViewsSwapped
    }

    /**
     * Clears translation and margins and fills the parent; the alignment rules added by
     * layoutSmallWindow remain on the params.
     */
    private fun layoutFullScreen(view: View) {
        view.translationX = 0f
        view.translationY = 0f
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params.rightMargin = 0
        params.topMargin = 0
        view.layoutParams = params
        view.setOnClickListener(this.consoleToggleListener)
    }

    /**
     * bringToFront keeps the small window drawn above the full-screen one after a swap.
     */
    private fun layoutSmallWindow(view: View) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.height = this.resources.displayMetrics.heightPixels / 4
        params.width = this.resources.displayMetrics.widthPixels / 4
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        params.rightMargin = ScreenUtils.getDefaultMargin() / 2
        params.topMargin = ScreenUtils.getDefaultMargin()
        view.layoutParams = params
        view.bringToFront()
        view.setOnClickListener(this.swapViewsListener)
    }

    /**
     * Any remote video state change first cancels the 15-second ring timer. A state of 2 attaches
     * the remote renderer for that uid and shows the view; a reason of 5 detaches it and hides the
     * view. The two checks are independent.
     */
    private fun updateRemoteVideo(uid: Int, state: Int, reason: Int) {
        this.cancelRingTimer()
        this.findViewById<AgoraTextureView>(R.id.remote_texture_view)
            .setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        this.findViewById<AgoraTextureView>(R.id.remote_texture_view)
            .setPixelFormat(MediaIO.PixelFormat.I420)
        if (state == 2) {
            RtcEngineManager.getInstance().engine.setRemoteVideoRenderer(
                uid,
                this.findViewById<AgoraTextureView>(R.id.remote_texture_view)
            )
            this.findViewById<AgoraTextureView>(R.id.remote_texture_view).visibility =
                View.VISIBLE
        }
        if (reason == 5) {
            RtcEngineManager.getInstance().engine.setRemoteVideoRenderer(uid, null)
            this.findViewById<AgoraTextureView>(R.id.remote_texture_view).visibility =
                View.GONE
        }
    }

    /**
     * Called on joining: arms the 15-second remote-video watchdog and the first one-second display
     * update with duration 1.
     */
    private fun startCallTimers() {
        this.startRingTimer()
        this.startCallTimer(1)
    }

    private fun setCallDuration(duration: Int) {
        this.callDuration = duration
    }

    /**
     * The final duration is sent to the peer before the field changes; afterwards a whole-minute
     * value gains one, e.g. 120 becomes 121, which affects only the field. Then the RTC handler
     * and preview are torn down and the screen closes.
     */
    private fun finishCall(duration: Int) {
        this.callDuration = duration
        ChatMessageManager.getInstance().sendCallDuration(
            this.targetUserId, this.callDuration
        )
        if (this.callDuration % 60 == 0) {
            this.callDuration += 1
        }
        RtcEngineManager.getInstance().removeEventHandler(this.rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        this.finish()
    }

    /**
     * Used by onUserOffline with the SDK's reason and by the ring timer with 1; reasons 0 and 1
     * get their own toasts and any other shows the number. It sends the last stored callDuration,
     * removes the handler, stops the preview and leaves the channel before closing.
     */
    private fun endCall(reason: Int) {
        this.setControlsEnabled(false)
        when (reason) {
            0 -> ToastUtil.show(this, "对方已挂断")
            1 -> ToastUtil.show(this, "对方已掉线")
            else -> ToastUtil.show(this, "未知原因导致通话失败：$reason")
        }
        ChatMessageManager.getInstance().sendCallDuration(
            this.targetUserId, this.callDuration
        )
        RtcEngineManager.getInstance().removeEventHandler(this.rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        RtcEngineManager.getInstance().engine.leaveChannel()
        this.finish()
    }

    /**
     * Each callback hops onto the UI thread because it touches views, timers and the activity
     * lifecycle.
     */
    private val invitationCallback = object : RtmEventListener() {
        override fun onLocalInvitationAccepted(invitation: LocalInvitation?, response: String?) {
            super.onLocalInvitationAccepted(invitation, response)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // The RTC handler is registered before joining so join and video events reach
                    // this screen; if registration fails only a toast appears and the dial screen
                    // stays.
                    if (RtcEngineManager.getInstance().addEventHandler(this@DevelopDialActivity.rtcEventHandler)) {
                        // The accepter's response text is used as the channel token; with no
                        // response nothing is joined.
                        invitation?.response?.let { token ->
                            this@DevelopDialActivity.joinChannel(token)
                        }
                    } else {
                        ToastUtil.show(this@DevelopDialActivity, "初始化声网失败！")
                    }
                }
            })
        }

        override fun onLocalInvitationRefused(invitation: LocalInvitation?, response: String?) {
            super.onLocalInvitationRefused(invitation, response)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // A response equal to CallService's busyResponse gets the busy toast; any
                    // other refusal, including a null response, gets the refused toast. Both paths
                    // notify the peer, stop the ringtone, cancel the timeout and close.
                    if (invitation?.response.equals(CallService.getInstance().busyResponse)) {
                        ToastUtil.show(this@DevelopDialActivity, "对方正忙！")
                    } else {
                        ToastUtil.show(this@DevelopDialActivity, "对方已拒绝")
                    }
                    ChatMessageManager.getInstance().sendCallRejected(this@DevelopDialActivity.targetUserId)
                    RingtonePlayer.instance.stop()
                    this@DevelopDialActivity.cancelDialTimeout()
                    this@DevelopDialActivity.finish()
                }
            })
        }
    }

    /**
     * Each engine callback posts its work to the UI thread, since it updates views and creates
     * CountDownTimers.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    this@DevelopDialActivity.startCallTimers()
                }
            })
        }

        // Leaving the channel routes here with the engine's total duration, which finishCall
        // reports.
        override fun onLeaveChannel(stats: RtcStats) {
            super.onLeaveChannel(stats)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    this@DevelopDialActivity.finishCall(stats.totalDuration)
                }
            })
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    this@DevelopDialActivity.updateRemoteVideo(uid, state, reason)
                }
            })
        }

        // Each stats report starts a one-second timer that then shows totalDuration + 1.
        override fun onRtcStats(stats: RtcStats?) {
            super.onRtcStats(stats)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    stats?.let { rtcStats ->
                        this@DevelopDialActivity.startCallTimer(rtcStats.totalDuration + 1)
                    }
                }
            })
        }

        // The remote user going offline ends the call with the SDK's offline reason.
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            this@DevelopDialActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    this@DevelopDialActivity.endCall(reason)
                }
            })
        }
    }
}
