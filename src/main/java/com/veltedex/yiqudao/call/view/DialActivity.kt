/*
 * Runs an outgoing video call: it shows a dial screen, plays a ringtone, sends a signalling
 * invitation to calledId and waits up to 30 seconds. On acceptance the invitation response is used
 * as the token to join an RTC channel named talkId, and the layout switches to the calling screen.
 * RTC callbacks are posted to the UI thread, where they drive the call clock, the remote video
 * view and a 15-second wait for remote video. Each exit ends in finish or a channel leave, and
 * onDestroy unregisters all three listeners and handlers added here and stops the preview.
 */
package com.veltedex.yiqudao.call.view

import android.content.res.AssetFileDescriptor
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.kongzue.dialog.v3.CustomDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.entity.OtherUserEntity

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.AgoraTextureView
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.ResultCallback

import kotlin.jvm.JvmField

import unnamed.BalanceHelper
import unnamed.CallReporter
import unnamed.CallRecordManager
import unnamed.CallService
import unnamed.CallStatusListener
import unnamed.ChatMessageManager
import io.reactivex.rxjava3.functions.Consumer
import unnamed.ClickUtils
import unnamed.FeatureSwitchHelper
import unnamed.GiftNotifier
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import unnamed.LocalVideoSource
import unnamed.RingtonePlayer
import unnamed.RtcEngineManager
import unnamed.RtmEventListener
import unnamed.Router
import unnamed.ScreenUtils
import unnamed.StringFormatter
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.VideoManager
import unnamed.ApiUrls

@Route(path = "/home/call/dial")
class DialActivity : BaseActivity() {
    
    /**
     * Current outgoing invitation. It is null before sendInvitation and after resetInvitation, and
     * both cancel paths call the signalling cancel only while it is set.
     */
    private var invitation: LocalInvitation? = null
    /**
     * Callee profile from loadOtherUserInfo. It stays null until a "200" response arrives, and
     * while it is null showGiftDialog requests the user by calledId instead.
     */
    private var otherUser: OtherUserEntity.Data? = null
    /**
     * Latest known call length in seconds. updateCallDuration and onChannelLeft keep it current,
     * and it is sent to the callee and saved with the record.
     */
    private var callDuration: Int = 0
    /**
     * False while the remote view is full screen and the local view is the small window; each
     * swapVideoViews flips it.
     */
    private var isSwapped = false
    
    /**
     * Started only after the invitation is sent successfully. It fires cancelCallAndExit after 30
     * s unless cancelTimeoutTimer clears it on accept, refusal or cancel.
     */
    private var callTimeoutTimer: CountDownTimer? = null
    /**
     * Started after the channel join. If no remote video state change arrives within 15 s, it ends
     * the call as reason 1.
     */
    private var ringTimer: CountDownTimer? = null
    
    /**
     * Signalling call id and RTC channel name; it is also the key under which the call is reported
     * and recorded.
     */
    @JvmField
    @Autowired(name = "talk_id")
    var talkId: String = ""
    
    /**
     * Numeric string. When the user's sex is "1" and this value is below 3, the time prompt is
     * shown. The default "1" applies when no extra is passed.
     */
    @JvmField
    @Autowired(name = "talk_time")
    var talkTime: String = "1"
    
    /**
     * Callee user id. It is the invitation target, the recipient of call messages and, until the
     * profile loads, the displayed name.
     */
    @JvmField
    @Autowired(name = "called_id")
    var calledId: String = ""
    
    /**
     * Signalling callbacks for this activity's invitation; each posts its view work with
     * runOnUiThread.
     */
    private val invitationListener = object : RtmEventListener() {
        override fun onLocalInvitationAccepted(
            localInvitation: LocalInvitation?,
            message: String?
        ) {
            super.onLocalInvitationAccepted(localInvitation, message)
            runOnUiThread(object : Runnable {
                override fun run() {
                    // The RTC handler is registered before joining so that the join, stats and
                    // offline callbacks reach this activity. If registration fails, only a toast
                    // is shown and the 30-second timeout keeps running.
                    if (RtcEngineManager.getInstance().addEventHandler(rtcEventHandler)) {
                        // The callee's response string serves as the RTC token; a null response
                        // skips the join.
                        localInvitation?.response?.let { startRtcCall(it) }
                    } else {
                        ToastUtil.show(this@DialActivity, "初始化声网失败！")
                    }
                }
            })
        }
        
        override fun onLocalInvitationRefused(
            localInvitation: LocalInvitation?,
            message: String?
        ) {
            super.onLocalInvitationRefused(localInvitation, message)
            runOnUiThread(object : Runnable {
                override fun run() {
                    // A response equal to CallService's busy response shows the busy toast; any
                    // other response shows the refused toast.
                    if (localInvitation?.response.equals(CallService.getInstance().busyResponse, false)) {
                        ToastUtil.show(this@DialActivity, "对方正忙！")
                    } else {
                        ToastUtil.show(this@DialActivity, "对方已拒绝")
                    }
                    // After the toast, the callee is notified, the ringtone and timeout are
                    // stopped and the screen closes. The listener itself is removed in onDestroy.
                    ChatMessageManager.getInstance().sendCallRejected(calledId)
                    RingtonePlayer.instance.stop()
                    cancelTimeoutTimer()
                    finish()
                }
            })
        }
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_dial
    }
    
    override fun initData() {
        // This dial-screen button cancels the pending invitation. startRtcCall replaces it when it
        // swaps in the calling layout.
        findViewById<AppCompatButton>(R.id.dial_hang_up).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                cancelInvitation()
            }
        })
    }
    
    override fun initView() {
        // The invitation listener is registered before sendInvitation, so an early accept or
        // refusal still reaches it. The screen stays on for the whole activity.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Glide.with(this).load(R.mipmap.call_bg).into(findViewById<AppCompatImageView>(R.id.dial_call_bg))
        
        val currentUser = UserManager.instance.getUserInfo()
        // sex is compared as a string. talkTime.toInt() throws NumberFormatException for a
        // non-numeric extra.
        if (currentUser?.sex == "1" && talkTime.toInt() < 3) {
            findViewById<TextView>(R.id.dial_time_prompt).visibility = View.VISIBLE
        }
        
        initCallerInfo()
        // The request is asynchronous; until it succeeds, the name shows the calledId set by
        // initCallerInfo.
        loadOtherUserInfo()
        
        CallService.getInstance().addCallEventListener(invitationListener)
        playCallRingtone()
        sendInvitation()
    }
    
    
    /**
     * super is not called, so Back never closes the screen. Leaving goes through hang-up, refusal,
     * timeout or call status handling.
     */
    override fun onBackPressed() {
        ToastUtil.show(this, "通话过程中请勿关闭页面")
    }
    
    override fun onDestroy() {
        // This runs on every exit path, including those that call finish without unregistering
        // anything themselves.
        CallService.getInstance().removeCallEventListener(invitationListener)
        CallRecordManager.getInstance().removeListener(callStatusListener)
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        super.onDestroy()
    }
    
    private fun initCallerInfo() {
        if (UserManager.instance.getUserInfo()?.sex == "1" && talkTime.toInt() < 3) {
            findViewById<TextView>(R.id.dial_time_prompt).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.dial_name).text = calledId
    }
    
    private fun loadOtherUserInfo() {
        // The feature switch "switch" chooses between two user-info endpoints. Both send the
        // callee id as "dUserId" and parse the reply as OtherUserEntity.
        val request = (if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
            HttpRequest.postEncryptJson(ApiUrls.getUserInfoUrl())
        else
            HttpRequest.postEncryptJson(ApiUrls.getUserInfoUrlLegacy()))
            .add("dUserId", calledId)
            .asClass(OtherUserEntity::class.java)
        
        // The subscription is bound to this activity through HttpLifecycle. Only code "200"
        // updates the screen; any other code leaves the dial screen unchanged.
        HttpLifecycle.bind(request, this)
            .subscribe(object : Consumer<OtherUserEntity> {
                override fun accept(response: OtherUserEntity) {
                    if (response.code == "200") {
                        setOtherUser(response.data)
                        findViewById<TextView>(R.id.dial_name).text = response.data.userInfo.userName
                        
                        val user = UserManager.instance.getUserInfo()
                        // When the current user's sex is "0", the shown rate is the current user's
                        // own chre; otherwise it is the callee's chre.
                        if (user?.sex == "0") {
                            findViewById<TextView>(R.id.dial_tariff_reminder).text =
                                "当前通话将收取对方${UserManager.instance.getUserInfo()?.chre}桔子/分钟"
                        } else {
                            findViewById<TextView>(R.id.dial_tariff_reminder).text =
                                "当前通话将收取${response.data.userInfo.chre}桔子/分钟"
                        }
                        
                        // The avatar URL is visitPath concatenated with headImage. my_empty is
                        // shown while loading and on error.
                        Glide.with(this@DialActivity)
                            .asDrawable()
                            .load(response.data.visitPath + response.data.userInfo.headImage)
                            .placeholder(R.mipmap.my_empty)
                            .error(R.mipmap.my_empty)
                            .into(findViewById<RoundedImageView>(R.id.dial_head))
                    }
                }
            })
    }
    
    /**
     * Registered in onChannelJoined. Status 2 shows the balance dialog only when the current
     * user's sex is "1" and otherwise does nothing. Any other status leaves the call and opens the
     * chat-response screen.
     */
    private val callStatusListener = object : CallStatusListener() {
        override fun onCallStatusChanged(status: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (status == 2) {
                        val user = UserManager.instance.getUserInfo()
                        if (user?.sex == "1") {
                            showBalanceDialog()
                        }
                    } else {
                        leaveToChatResponse()
                    }
                }
            })
        }
        
        override fun onSuccess() {
        }
    }
    
    private fun startCallTimeout() {
        // 30 000 ms with 1 000 ms ticks. The ticks do nothing; only onFinish acts.
        callTimeoutTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                cancelCallAndExit()
            }
        }.start()
    }
    
    private fun startRingTimeout() {
        // The first updateRemoteVideoState cancels this timer. If none arrives within 15 s, the
        // call ends through the same path as a remote drop.
        ringTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                handleRemoteOfflineReason(1)
            }
        }.start()
    }
    
    private fun cancelTimeoutTimer() {
        // The null check lets repeated calls do nothing once the timer is gone.
        if (callTimeoutTimer != null) {
            callTimeoutTimer?.cancel()
            callTimeoutTimer = null
        }
    }
    
    private fun cancelRingTimer() {
        if (ringTimer != null) {
            ringTimer?.cancel()
            ringTimer = null
        }
    }
    
    /**
     * Cancel started by the user on the dial screen. The button is disabled against repeat taps
     * and re-enabled only if the signalling cancel fails, so the user can try again. Without an
     * invitation the screen simply closes.
     */
    private fun cancelInvitation() {
        findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        if (invitation != null) {
            CallService.getInstance().cancelInvitation(invitation, object : ResultCallback<Void> {
                override fun onSuccess(void: Void?) {
                    RingtonePlayer.instance.stop()
                    ChatMessageManager.getInstance().sendCallCancelled(calledId)
                    CallService.getInstance().removeCallEventListener(invitationListener)
                    cancelTimeoutTimer()
                    // Reported with end code 3 and a last argument of 0; the timeout path reports
                    // the same code with 1.
                    CallReporter.getInstance().reportEnd(talkId, 3, "", 0)
                    finish()
                }
                
                override fun onFailure(errorInfo: ErrorInfo) {
                    findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = true
                }
            })
        } else {
            finish()
        }
    }
    
    /**
     * Cancel on timeout. Unlike cancelInvitation, it closes the screen even when the signalling
     * cancel fails, and it never re-enables the button.
     */
    private fun cancelCallAndExit() {
        findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        if (invitation != null) {
            CallService.getInstance().cancelInvitation(invitation, object : ResultCallback<Void> {
                override fun onSuccess(void: Void?) {
                    ChatMessageManager.getInstance().sendCallCancelled(calledId)
                    CallReporter.getInstance().reportEnd(talkId, 3, "", 1)
                    RingtonePlayer.instance.stop()
                    finish()
                }
                
                override fun onFailure(errorInfo: ErrorInfo) {
                    RingtonePlayer.instance.stop()
                    finish()
                }
            })
        } else {
            RingtonePlayer.instance.stop()
            finish()
        }
    }
    
    private fun resetInvitation() {
        // Runs once the invitation is accepted. Clearing invitation keeps later cancel calls from
        // touching it, and the ringtone and 30-second timeout stop before the call starts.
        invitation = null
        findViewById<AppCompatButton>(R.id.dial_hang_up).isEnabled = false
        RingtonePlayer.instance.stop()
        cancelTimeoutTimer()
    }
    
    private fun playCallRingtone() {
        // openFd throws an IOException if chat_call.mp3 cannot be opened as an uncompressed asset.
        val descriptor: AssetFileDescriptor = resources.assets.openFd("chat_call.mp3")
        RingtonePlayer.instance.play(descriptor)
    }
    
    private fun sendInvitation() {
        // The invitation is stored before sending, so the hang-up button can cancel it while the
        // send is still pending.
        invitation = CallService.getInstance().createInvitation(calledId, talkId)
        CallService.getInstance().sendInvitation(invitation, object : ResultCallback<Void> {
            override fun onSuccess(void: Void?) {
                startCallTimeout()
            }
            
            override fun onFailure(errorInfo: ErrorInfo) {
                // A failed send reports end code 4 and closes the screen without starting the
                // timeout.
                CallReporter.getInstance().reportEnd(talkId, 4, "", 0)
                ToastUtil.show(this@DialActivity, "呼叫失败！")
                finish()
            }
        })
    }
    
    private fun startRtcCall(token: String) {
        // resetInvitation runs first, so the dial-screen ringtone and timeout cannot fire after
        // the layout changes to the calling screen.
        resetInvitation()
        setContentView(R.layout.activity_calling)
        
        // The local preview box is a quarter of the screen width and height, e.g. 270 x 480 px on
        // a 1080 x 1920 display. bindClickListeners sets the same size again, together with its
        // alignment rules.
        findViewById<FrameLayout>(R.id.local_container).layoutParams.width =
            resources.displayMetrics.widthPixels / 4
        findViewById<FrameLayout>(R.id.local_container).layoutParams.height =
            resources.displayMetrics.heightPixels / 4
        
        bindClickListeners()
        attachWaitLayout()
        
        VideoManager.getInstance().configure()
        VideoManager.getInstance().getCameraManager().setLocalPreview(
            findViewById<AgoraTextureView>(R.id.local_texture_view)
        )
        VideoManager.getInstance().getCameraManager().startCapture()
        
        val user = UserManager.instance.getUserInfo()
        // A null userId joins as uid 0; a non-numeric userId throws NumberFormatException.
        val userId = user?.userId?.toInt() ?: 0
        
        RtcEngineManager.getInstance().getEngine().setVideoSource(LocalVideoSource())
        
        // A negative return is treated as failure: the handler is removed, the preview stopped,
        // end code 6 reported and the screen closed. A successful join continues in
        // onJoinChannelSuccess.
        if (RtcEngineManager.getInstance().getEngine().joinChannel(token, talkId, "", userId) < 0) {
            RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
            VideoManager.getInstance().stopPreview()
            CallReporter.getInstance().reportEnd(talkId, 6, "", 0)
            finish()
        }
    }
    
    /**
     * Each engine callback calls super and then posts a method of this activity to the UI thread,
     * since those methods touch views.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            runOnUiThread(object : Runnable {
                override fun run() {
                    onChannelJoined()
                }
            })
        }
        
        // Fires after leaveChannel, e.g. from the hang-up button or from leaveToChatResponse, and
        // passes RtcStats.totalDuration on to onChannelLeft.
        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
            super.onLeaveChannel(stats)
            runOnUiThread(object : Runnable {
                override fun run() {
                    onChannelLeft(stats.totalDuration)
                }
            })
        }
        
        override fun onRemoteVideoStateChanged(uid: Int, remoteVideoStateFlag: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, remoteVideoStateFlag, reason, elapsed)
            runOnUiThread(object : Runnable {
                override fun run() {
                    updateRemoteVideoState(uid, remoteVideoStateFlag, reason)
                }
            })
        }
        
        // Each stats callback re-anchors the displayed clock to totalDuration, and
        // updateCallTimeLabel then schedules the next one-second step.
        override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
            super.onRtcStats(stats)
            runOnUiThread(object : Runnable {
                override fun run() {
                    updateCallTimeLabel(stats.totalDuration)
                }
            })
        }
        
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            runOnUiThread(object : Runnable {
                override fun run() {
                    handleRemoteOfflineReason(reason)
                }
            })
        }
    }
    
    /**
     * Runs on the UI thread after the join succeeds. It starts listening for call status, reports
     * status 1, starts the 15-second remote-video wait and schedules the clock's first update at 1
     * second.
     */
    private fun onChannelJoined() {
        CallRecordManager.getInstance().addListener(callStatusListener)
        CallReporter.getInstance().reportStatus(talkId, 1, 0)
        startRingTimeout()
        startCallTimer(1)
    }
    
    private fun onChannelLeft(totalDuration: Int) {
        callDuration = totalDuration
        // The raw duration is sent before the whole-minute adjustment, so only the saved record
        // gets the extra second: 120 s is sent as 120 and saved as 121, 125 s stays 125, and a
        // 0-second call is saved as 1.
        ChatMessageManager.getInstance().sendCallDuration(calledId, callDuration)
        // Durations of exact whole minutes are stored one second longer
        if (callDuration % 60 == 0) {
            callDuration++
        }
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        CallRecordManager.getInstance().saveRecord(talkId, callDuration, UserManager.instance.getUserInfo()?.userId)
    }
    
    /**
     * A one-shot timer that shows `seconds` after one second and feeds updateCallDuration. Because
     * updateCallTimeLabel passes totalDuration + 1, stats of 42 s show 42 at once and 43 a second
     * later.
     */
    private fun startCallTimer(seconds: Int) {
        object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                findViewById<TextView>(R.id.calling_time).text = TimeFormatter.format(seconds)
                updateCallDuration(seconds)
                onTimerFinished(null)
            }
        }.start()
    }
    
    private fun onTimerFinished(timer: CountDownTimer?) {
    }
    
    /**
     * Wires the calling-screen controls. Gift, camera switch and camera toggle ignore fast repeat
     * taps through ClickUtils. Hang-up disables every control and re-enables them only if
     * leaveChannel returns a negative code.
     */
    private fun bindClickListeners() {
        findViewById<AppCompatButton>(R.id.calling_gift).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!ClickUtils.isFastClick()) {
                    showGiftDialog()
                }
            }
        })
        findViewById<AppCompatButton>(R.id.switch_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!ClickUtils.isFastClick()) {
                    switchCamera()
                }
            }
        })
        findViewById<AppCompatButton>(R.id.close_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!ClickUtils.isFastClick()) {
                    toggleCamera()
                }
            }
        })
        findViewById<AppCompatButton>(R.id.hang_up).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                applyCallControlsEnabled(false)
                val engine = RtcEngineManager.getInstance().getEngine()
                if (engine.leaveChannel() < 0) {
                    applyCallControlsEnabled(true)
                }
            }
        })
        // Initial roles: tapping the full-screen remote view toggles the console, and tapping the
        // small local view swaps the two views. swapVideoViews reassigns these listeners as the
        // views trade places.
        findViewById<FrameLayout>(R.id.remote_container).setOnClickListener(consoleToggleListener)
        findViewById<FrameLayout>(R.id.local_container).setOnClickListener(localContainerClickListener)
        
        // The cast requires the container's parent in activity_calling to be a RelativeLayout;
        // otherwise it throws ClassCastException.
        val localLayoutParams = findViewById<FrameLayout>(R.id.local_container).layoutParams as RelativeLayout.LayoutParams
        localLayoutParams.height = resources.displayMetrics.heightPixels / 4
        localLayoutParams.width = resources.displayMetrics.widthPixels / 4
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        // The right margin is half the default margin and the top margin the full default margin,
        // the same values setSmallWindowLayout uses.
        localLayoutParams.rightMargin = ScreenUtils.getDefaultMargin() / 2
        localLayoutParams.topMargin = ScreenUtils.getDefaultMargin()
        findViewById<FrameLayout>(R.id.local_container).layoutParams = localLayoutParams
    }
    
    private val consoleToggleListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val consoleLayout = findViewById<LinearLayout>(R.id.console_layout)
            consoleLayout.visibility = if (consoleLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
    
    private val localContainerClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            swapVideoViews()
        }
    }
    
    /**
     * The small container gets the full-screen layout and the full-screen one becomes small. For
     * example, from the start state (isSwapped false) the remote view shrinks to the top-right
     * corner and the local view fills the screen.
     */
    private fun swapVideoViews() {
        if (!isSwapped) {
            setSmallWindowLayout(findViewById<FrameLayout>(R.id.remote_container))
            setFullScreenLayout(findViewById<FrameLayout>(R.id.local_container))
        } else {
            setSmallWindowLayout(findViewById<FrameLayout>(R.id.local_container))
            setFullScreenLayout(findViewById<FrameLayout>(R.id.remote_container))
        }
        isSwapped = !isSwapped
    }
    
    /**
     * Clears any translation and margins, and makes the container the console-toggle target.
     */
    private fun setFullScreenLayout(container: FrameLayout) {
        container.translationX = 0f
        container.translationY = 0f
        val layoutParams = container.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.rightMargin = 0
        layoutParams.topMargin = 0
        container.layoutParams = layoutParams
        container.setOnClickListener(consoleToggleListener)
    }
    
    private fun setSmallWindowLayout(container: FrameLayout) {
        val layoutParams = container.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = resources.displayMetrics.heightPixels / 4
        layoutParams.width = resources.displayMetrics.widthPixels / 4
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        layoutParams.rightMargin = ScreenUtils.getDefaultMargin() / 2
        layoutParams.topMargin = ScreenUtils.getDefaultMargin()
        container.layoutParams = layoutParams
        // bringToFront keeps the small window drawn above the full-screen one after a swap.
        container.bringToFront()
        container.setOnClickListener(localContainerClickListener)
    }
    
    private fun switchCamera() {
        // The close_camera tag is the camera-off flag shared with toggleCamera: "true" means off.
        // A missing tag reads as false because a null tag's toString() is "null".
        val cameraButton = findViewById<AppCompatButton>(R.id.close_camera)
        val isCameraOff = cameraButton.tag.toString().toBoolean()
        
        if (isCameraOff) {
            ToastUtil.show(this, "请先打开摄像头！")
        } else {
            VideoManager.getInstance().switchCamera()
        }
    }
    
    private fun toggleCamera() {
        // cameraClosed is the state before the tap, and every step below switches to the opposite
        // state. With tag "true", capture restarts, the preview shows, local video is enabled, the
        // button offers to close the camera and the tag becomes false.
        val cameraButton = findViewById<AppCompatButton>(R.id.close_camera)
        val cameraClosed = cameraButton.tag.toString().toBoolean()
        
        VideoManager.getInstance().setCapturing(cameraClosed)
        findViewById<AgoraTextureView>(R.id.local_texture_view).visibility = if (cameraClosed) View.VISIBLE else View.GONE
        RtcEngineManager.getInstance().setLocalVideoEnabled(cameraClosed)
        
        val drawable = ContextCompat.getDrawable(
            baseContext,
            if (cameraClosed) R.mipmap.print_camera_close else R.mipmap.print_camera_open
        )
        // getDrawable may return null. setCompoundDrawables draws nothing without bounds, so the
        // intrinsic size is set first.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            cameraButton.setCompoundDrawables(null, drawable, null, null)
        }
        
        cameraButton.text = if (cameraClosed) "关闭摄像头" else "打开摄像头"
        cameraButton.tag = !cameraClosed
    }
    
    private fun leaveToChatResponse() {
        // Leaves the RTC channel, opens "/home/call/chat_response" with talkId as "call_id" plus
        // calledId, and closes this screen.
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        Router.getInstance()
            .build("/home/call/chat_response")
            .withString("call_id", talkId)
            .withString("called_id", calledId)
            .navigation()
        finish()
    }
    
    private fun updateRemoteVideoState(uid: Int, remoteVideoStateFlag: Int, reason: Int) {
        // Any remote video state change cancels the 15-second ring timer, and the remote view is
        // then set to byte-array I420 frames. State flag 2 attaches the renderer and shows the
        // view; reason 5 detaches and hides it. The two checks are independent, so both can run in
        // one call and leave the view hidden.
        cancelRingTimer()
        findViewById<AgoraTextureView>(R.id.remote_texture_view).setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        findViewById<AgoraTextureView>(R.id.remote_texture_view).setPixelFormat(MediaIO.PixelFormat.I420)
        
        if (remoteVideoStateFlag == 2) {
            RtcEngineManager.getInstance().getEngine().setRemoteVideoRenderer(uid, findViewById<AgoraTextureView>(R.id.remote_texture_view))
            findViewById<AgoraTextureView>(R.id.remote_texture_view).visibility = View.VISIBLE
        }
        if (reason == 5) {
            RtcEngineManager.getInstance().getEngine().setRemoteVideoRenderer(uid, null)
            findViewById<AgoraTextureView>(R.id.remote_texture_view).visibility = View.GONE
        }
    }
    
    private fun updateCallTimeLabel(totalDuration: Int) {
        findViewById<TextView>(R.id.calling_time).text = TimeFormatter.format(totalDuration)
        updateCallDuration(totalDuration)
        startCallTimer(totalDuration + 1)
    }
    
    // After the first minute, the duration is reported at each full minute
    private fun updateCallDuration(second: Int) {
        // callDuration always takes the newest value; for example, 59 changes nothing else, 60 and
        // 120 call updateDuration, and 90 does not.
        callDuration = second
        if (second < 60) {
            return
        }
        if (second % 60 == 0) {
            CallRecordManager.getInstance().updateDuration(talkId, second)
        }
    }
    
    private fun handleRemoteOfflineReason(reason: Int) {
        // Ends the call after the remote side leaves or the ring timer expires. Controls are
        // disabled first; reasons 0 and 1 get their own toasts, and any other code is shown in the
        // toast text.
        applyCallControlsEnabled(false)
        when (reason) {
            0 -> ToastUtil.show(this, "对方已挂断")
            1 -> ToastUtil.show(this, "对方已掉线")
            else -> ToastUtil.show(this, "未知原因导致通话失败：$reason")
        }
        
        // The callee receives the last tracked duration. The handler is removed before
        // leaveChannel, and the record is saved here with calledId.
        ChatMessageManager.getInstance().sendCallDuration(calledId, callDuration)
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        CallRecordManager.getInstance().saveRecord(talkId, callDuration, calledId)
    }
    
    /**
     * Covers every calling-screen control, including both video containers, so their click
     * listeners stop firing while they are disabled.
     */
    private fun applyCallControlsEnabled(isEnabled: Boolean) {
        findViewById<AppCompatButton>(R.id.calling_gift).isEnabled = isEnabled
        findViewById<AppCompatButton>(R.id.switch_camera).isEnabled = isEnabled
        findViewById<AppCompatButton>(R.id.close_camera).isEnabled = isEnabled
        findViewById<AppCompatButton>(R.id.hang_up).isEnabled = isEnabled
        findViewById<FrameLayout>(R.id.remote_container).isEnabled = isEnabled
        findViewById<FrameLayout>(R.id.local_container).isEnabled = isEnabled
    }
    
    private fun showGiftDialog() {
        val giftButton = findViewById<AppCompatButton>(R.id.calling_gift)
        // With no loaded profile, the gift notifier gets calledId so it can fetch the user;
        // otherwise the loaded profile is passed directly.
        if (otherUser == null) {
            GiftNotifier.getInstance().requestUserInfo(this, giftButton, calledId, true)
        } else {
            GiftNotifier.getInstance().openGiftPopup(this, giftButton, otherUser, true)
        }
    }
    
    private fun showBalanceDialog() {
        // Opens a full-screen, cancelable dialog whose views are set up by BalanceDialogBinder.
        CustomDialog.build(this, R.layout.dialog_diamond_small, BalanceDialogBinder)
            .setFullScreen(true)
            .setCancelable(true)
            .show()
    }
    
    /**
     * Singleton binder: each onBind creates a fresh 10-second timer tied to that dialog. Both
     * buttons cancel the timer so it cannot dismiss the dialog later.
     */
    private object BalanceDialogBinder : CustomDialog.OnBindView {
        override fun onBind(dialog: CustomDialog, view: View) {
            val balanceTimer = BalanceCountDownTimer(view, dialog, 10000, 1000)
            balanceTimer.start()
            view.findViewById<FontWeightTextView>(R.id.balance_title).text = "账户余额不足，通话即将挂断！"
            view.findViewById<AppCompatTextView>(R.id.balance_cancel).setOnClickListener(
                CancelClickListener(balanceTimer, dialog)
            )
            view.findViewById<AppCompatTextView>(R.id.balance_recharge).setOnClickListener(
                RechargeClickListener(balanceTimer, dialog)
            )
        }
        
        private class BalanceCountDownTimer(
            private val view: View,
            private val dialog: CustomDialog,
            millisInFuture: Long,
            countDownInterval: Long
        ) : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished / 1000 is a Long division, so for example 9 600 ms yields 9,
                // and the label shows that whole number through call_countdown.
                val seconds = Math.ceil((millisUntilFinished / 1000).toDouble())
                view.findViewById<AppCompatTextView>(R.id.balance_cancel).text =
                    StringFormatter.format(R.string.call_countdown, Math.ceil(seconds).toInt())
            }
            
            override fun onFinish() {
                // On expiry the dialog is dismissed; the call itself is left alone.
                dialog.doDismiss()
            }
        }
        
        private class CancelClickListener(
            private val timer: CountDownTimer,
            private val dialog: CustomDialog
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                timer.cancel()
                dialog.doDismiss()
            }
        }
        
        private class RechargeClickListener(
            private val timer: CountDownTimer,
            private val dialog: CustomDialog
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // The countdown is cancelled and recharge is opened through BalanceHelper before
                // the dialog is dismissed.
                timer.cancel()
                BalanceHelper.openRecharge()
                dialog.doDismiss()
            }
        }
    }
    
    /**
     * Called by loadOtherUserInfo on a "200" response. A null argument makes showGiftDialog fall
     * back to requesting the user by calledId.
     */
    fun setOtherUser(otherUser: OtherUserEntity.Data?) {
        this.otherUser = otherUser
    }
}
