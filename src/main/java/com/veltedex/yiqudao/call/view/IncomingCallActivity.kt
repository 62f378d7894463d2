/*
 * Runs the incoming call screen: it plays a ringtone, loads the caller's profile and tariff, and
 * lets the user refuse or answer. Answering walks a chain of steps: the permission check, a
 * balance check for sex "1", a token request, accepting the invitation through CallService, then
 * switching to the video layout and joining the RTC channel. Every failing step before the join
 * either re-enables the answer buttons or ends through finishCall. Once joined, engine callbacks
 * are posted to the UI thread. They drive the remote video, the per-second call clock and minute
 * reports, a 15-second wait for the remote picture, and the end of the call when the peer goes
 * offline. State shared across these steps is callerId and talkId from the router, the cached
 * peerUserData, the ring timer and the layout-swap flag, and onDestroy repeats every release.
 */
package com.veltedex.yiqudao.call.view

import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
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
import com.veltedex.yiqudao.entity.AgoraRtmTokenEntity
import com.veltedex.yiqudao.entity.OtherUserEntity
import com.veltedex.yiqudao.entity.UserEntity
import com.veltedex.yiqudao.entity.WhetherCallEntity

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.AgoraTextureView
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback

import kotlin.jvm.JvmField
import kotlin.math.ceil

import unnamed.ApiUrls
import unnamed.BalanceHelper
import unnamed.CallLauncher
import unnamed.CallRecordManager
import unnamed.CallReporter
import unnamed.CallService
import unnamed.CallStatusListener
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.GiftNotifier
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import unnamed.LocalVideoSource
import unnamed.RingtonePlayer
import unnamed.Router
import unnamed.RtcEngineManager
import unnamed.RtmEventListener
import unnamed.ScreenUtils
import unnamed.StringFormatter
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.VideoManager

/**
 * 来电
 */
@Route(path = "/home/call/incoming")
class IncomingCallActivity : BaseActivity() {

    /**
     * Set by the generated injector from the "caller_id" extra, and null if that extra is absent.
     * It is sent as dUserId in the profile and balance requests and passed on to the gift panel,
     * the chat response page and endCallWithReason's record.
     */
    @Autowired(name = "caller_id")
    @JvmField
    var callerId: String? = ""
    /**
     * Set from the "talk_id" extra. It is the channel name for the token request and joinChannel,
     * and the key for every report and record call.
     */
    @Autowired(name = "talk_id")
    @JvmField
    var talkId: String? = ""

    /**
     * Registered in initView and removed in finishCall, handleCallCancelled and onDestroy. Only a
     * cancelled invitation is handled, and it is posted to the UI thread before the toast and
     * finish.
     */
    private val rtmInvitationListener: RtmEventListener = object : RtmEventListener() {
        override fun onRemoteInvitationCanceled(invitation: RemoteInvitation) {
            super.onRemoteInvitationCanceled(invitation)
            runOnUiThread { handleCallCancelled() }
        }
    }

    /**
     * False means the local view is the top-right small window and the remote view is full screen;
     * swapVideoViews flips it after each swap.
     */
    private var isVideoLayoutChanged = false
    /**
     * Last known call length in seconds, written by reportDuration and onChannelLeft and saved by
     * endCallWithReason.
     */
    private var callDuration = 0

    /**
     * Holds only the ring timeout started in onChannelJoined; the one-second clock timers from
     * startCallTimer are never stored here.
     */
    private var timer: CountDownTimer? = null

    companion object {
        /**
         * After joining, 15 s without any remote video state change ends the call through
         * endCallWithReason(1).
         */
        private const val RING_TIMEOUT_MS: Long = 15000
        /**
         * Also used as the tick interval of the ring timeout and as the whole length of each
         * startCallTimer countdown.
         */
        private const val RING_INTERVAL_MS: Long = 1000
    }

    /**
     * Attached to whichever container is full screen (see layoutFullscreen); each tap flips the
     * console between VISIBLE and GONE.
     */
    private val consoleVisibilityToggler: View.OnClickListener =
        View.OnClickListener {
            val consoleLayout: LinearLayout = findViewById(R.id.console_layout)
            consoleLayout.visibility = if (consoleLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

    /**
     * Attached to whichever container is the small window; rapid repeat taps are dropped by
     * ClickUtils so one tap swaps once.
     */
    private val videoLayoutSwapper: View.OnClickListener =
        View.OnClickListener {
            if (ClickUtils.isFastClick()) {
                return@OnClickListener
            }
            swapVideoViews()
        }

    /**
     * Added in joinRtmChannel before the invitation is accepted, and removed in onChannelLeft,
     * endCallWithReason, a failed joinChannel and onDestroy. Each callback hops to the UI thread
     * because the handlers touch views.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            runOnUiThread { onChannelJoined() }
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
            super.onLeaveChannel(stats)
            runOnUiThread { onChannelLeft(stats.totalDuration) }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            runOnUiThread { updateRemoteVideo(uid, state, reason) }
        }

        override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
            super.onRtcStats(stats)
            runOnUiThread { updateCallingTime(stats.totalDuration) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            runOnUiThread { endCallWithReason(reason) }
        }
    }

    /**
     * 更新通话时间
     */
    private fun updateCallingTime(totalDuration: Int) {
        // Shows the engine's total seconds now and schedules a one-second-later display of the
        // next second, so the clock moves between stats callbacks. With stats at 59, it shows 59,
        // and a second later shows 60, where reportDuration sends a minute update.
        val callingTime: TextView = findViewById<TextView>(R.id.calling_time)
        callingTime.text = TimeFormatter.format(totalDuration)
        reportDuration(totalDuration)
        startCallTimer(totalDuration + 1)
    }

    /**
     * Added to CallRecordManager in onChannelJoined and removed in onDestroy; onSuccess is
     * deliberately empty.
     */
    private val invitationCallback: CallStatusListener =
        object : CallStatusListener() {
            override fun onSuccess() {
            }

            override fun onCallStatusChanged(callStatus: Int) {
                runOnUiThread { // 状态为2时，男性用户弹出余额不足提示；否则进入回复页面
                    if (callStatus != 2) {
                        openChatResponse()
                    } else {
                        // When status is 2 and user info is null or sex is not "1", nothing
                        // happens and the call continues.
                        val userInfo: UserEntity.DataBean.UserInfoBean? = UserManager.instance.getUserInfo()
                        if ("1" == userInfo?.sex) {
                            showBalanceDialog()
                        }
                    }
                }
            }
        }


    /**
     * 绑定来电按钮事件
     */
    public override fun initData() {
        //点击挂断按钮
        val hangUpView: AppCompatButton = findViewById(R.id.incoming_call_hang_up)
        // Both answer buttons are disabled first so a repeated tap cannot send a second refusal.
        // This button refuses the invitation through refuseCall.
        hangUpView.setOnClickListener { v: View? ->
            setAnswerButtonsEnabled(false)
            refuseCall()
        }
        //点击接听按钮
        val agreeView: AppCompatButton = findViewById(R.id.incoming_call_agree)
        agreeView.setOnClickListener {
            v: View? ->
            // Disabled like the hang-up button, so a second tap cannot answer again.
            setAnswerButtonsEnabled(false)
            // Success continues to checkBalanceAndCall; each failure further down the chain
            // re-enables both buttons so the user can try again.
            requestPermissions()
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {
        // A cancelled permission request shows a toast and restores the buttons, leaving the
        // ringing screen as it was.
        val launcher: CallLauncher = CallLauncher.getInstance()
        launcher.ensureCallPermissions(baseContext, object : CallLauncher.CallPermissionCallback {
            override fun onSuccess() {
                checkBalanceAndCall()
            }

            override fun onCancel() {
                ToastUtil.show(this@IncomingCallActivity, "请打开相应权限后重试！")
                setAnswerButtonsEnabled(true)
            }
        })
    }

    /**
     * 初始化 Views
     */
    public override fun initView() {
        // The flag is set on the window, so it stays in force after initRtcAndJoin replaces the
        // content view.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val bgView: AppCompatImageView = findViewById(R.id.incoming_call_bg)
        Glide.with(this).load(R.drawable.incoming_call_bg).into(bgView)
        loadPeerInfo()
        //播放响铃
        playRingtone()
        // From here on, a cancelled invitation closes this screen through handleCallCancelled.
        CallService.getInstance().addCallEventListener(rtmInvitationListener)
    }

    /**
     * 加载对方用户信息
     */
    private fun loadPeerInfo() {
        // The "switch" feature flag chooses between the two user-info endpoints, as fetchRtmToken
        // does for tokens.
        val api: String = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.getUserInfoUrl() else ApiUrls.getUserInfoUrlLegacy()
        val request = HttpRequest.postEncryptJson(api)
        request.add("dUserId", callerId)
        val observable = request.asClass<OtherUserEntity>(OtherUserEntity::class.java)

        // The request is bound to this activity's lifecycle. Only a "200" code fills the name,
        // tariff and avatar; other codes leave the layout defaults.
        HttpLifecycle.bind(observable, this).subscribe(
            Consumer { response: OtherUserEntity ->
                if ("200" == response.code) {
                    // Cached so openGiftPanel can open the gift popup without asking for the
                    // peer's info again.
                    peerUserData = response.data
                    val callerName: TextView = findViewById(R.id.incoming_call_name)
                    callerName.text = response.data.userInfo.userName

                    // 花费金币
                    val userInfo: UserEntity.DataBean.UserInfoBean? = UserManager.instance.getUserInfo()
                    // When the local sex is "0", the text shows the local user's own chre as the
                    // rate charged to the peer; otherwise it shows the peer's chre. For chre "30"
                    // the text reads 当前通话将收取30桔子/分钟.
                    if ("0" == userInfo?.sex) {
                        val callCost: TextView = findViewById(R.id.incoming_call_tariff_reminder)
                        callCost.text = "当前通话将收取对方" + UserManager.instance.getUserInfo()?.chre + "桔子/分钟"
                    } else {
                        val callCost: TextView = findViewById(R.id.incoming_call_tariff_reminder)
                        callCost.text = "当前通话将收取" + response.data.userInfo.chre + "桔子/分钟"
                    }

                    // The avatar URL is visitPath and headImage joined directly; default_avatar
                    // shows while loading and on error.
                    val imagePath = response.data.visitPath + response.data.userInfo.headImage
                    Glide.with(this)
                        .load(imagePath)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(findViewById<RoundedImageView>(R.id.incoming_call_head))
                }
            }
        )
    }

    /**
     * 挂断操作
     * */
    private fun refuseCall() {
        // Both callback outcomes end with status 2; a failure also passes the numeric error code
        // as text. A false return means no callback will come, so the screen ends at once with its
        // own message.
        val rtm: CallService = CallService.getInstance()
        val result: Boolean = rtm.refuseInvitation(object : ResultCallback<Void> {
            override fun onSuccess(nothing: Void?) {
                finishCall(2)
            }

            override fun onFailure(info: ErrorInfo) {
                finishCall(2, info.errorCode.toString())
            }
        })
        if (!result) {
            // 未初始化
            finishCall(2, "rtmCallManager未初始化")
        }
    }

    /**
     * 上报通话时长
     */
    private fun reportDuration(currentDuration: Int) {
        // The value is stored on every call, but the server update only goes out on whole minutes
        // from 60 on. For example, 59 sends nothing, 60 and 120 send, and 61 sends nothing.
        callDuration = currentDuration
        if (currentDuration < 60) {
            return
        }
        if (currentDuration % 60 == 0) {
            CallRecordManager.getInstance().updateDuration(talkId, currentDuration)
        }
    }

    /**
     * 结束通话操作
     * */
    private fun finishCall(status: Int) {
        finishCall(status, "")
    }

    /**
     * 结束通话操作
     */
    private fun finishCall(status: Int, errorCode: String) {
        // Reports the end, stops the ringtone and drops the cancel listener before finish. It
        // leaves the RTC handler and video to onDestroy.
        CallReporter.getInstance()
            .reportEnd(talkId, status, errorCode, 0)
        RingtonePlayer.instance.stop()
        CallService.getInstance().removeCallEventListener(rtmInvitationListener)
        finish()
    }

    /**
     * 设置通话按钮状态
     */
    private fun setAnswerButtonsEnabled(enabled: Boolean) {
        // Both answer buttons always change together, so neither can be used while a refusal or an
        // answer is in progress.
        val rejectView: AppCompatButton = findViewById(R.id.incoming_call_hang_up)
        rejectView.isEnabled = enabled
        val agreeView: AppCompatButton = findViewById(R.id.incoming_call_agree)
        agreeView.isEnabled = enabled
    }

    /**
     * 已加入通话回调
     */
    private fun onChannelJoined() {
        // Starts listening for call status, reports status 1, and starts the 15 s wait for remote
        // video. The first clock tick shows 1 after one second.
        CallRecordManager.getInstance().addListener(invitationCallback)
        CallReporter.getInstance().reportStatus(talkId, 1, 0)
        startRingTimeout()
        startCallTimer(1)
    }

    /**
     * 已离开通话回调
     */
    private fun onChannelLeft(duration: Int) {
        // Uses the engine's total from the leave stats. A whole-minute total gets one extra
        // second, so 120 is saved as 121 and 125 stays 125.
        callDuration = duration
        // 时长恰为整分钟时多记一秒
        if (duration % 60 == 0) {
            callDuration = duration + 1
        }
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        // Saves with the local userId, whereas endCallWithReason saves with callerId.
        CallRecordManager.getInstance()
            .saveRecord(talkId, callDuration, UserManager.instance.getUserInfo()?.userId)
    }

    /**
     * 播放响铃
     */
    private fun playRingtone() {
        // openFd works only when the asset is stored uncompressed in the package, and throws
        // IOException otherwise.
        val afd: AssetFileDescriptor = resources.assets.openFd("chat_call.mp3")
        RingtonePlayer.instance.play(afd)
    }

    /**
     *  刷新远端视图
     */
    private fun updateRemoteVideo(uid: Int, state: Int, reason: Int) {
        // Any remote video state change counts as the peer being present and stops the 15 s
        // timeout, whatever the state.
        cancelRingTimeout()
        val remoteSurfaceView: AgoraTextureView = findViewById(R.id.remote_texture_view)
        // The view is set to I420 byte-array frames before it can be given to the engine as a
        // renderer.
        remoteSurfaceView.setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        remoteSurfaceView.setPixelFormat(MediaIO.PixelFormat.I420)
        // The two checks are independent. State 2 binds the view to this uid and shows it; reason
        // 5 unbinds and hides it. A callback carrying both ends hidden.
        if (state == 2) {
            RtcEngineManager.getInstance().getEngine().setRemoteVideoRenderer(
                uid,
                findViewById<AgoraTextureView>(R.id.remote_texture_view)
            )
            remoteSurfaceView.visibility = View.VISIBLE
        }
        if (reason == 5) {
            RtcEngineManager.getInstance().getEngine().setRemoteVideoRenderer(uid, null)
            remoteSurfaceView.visibility = View.GONE
        }
    }

    /**
     * 检查余额及通话权限
     * */
    private fun checkBalanceAndCall() {
        // Only sex "1" is asked about balance; any other value, or missing user info, goes
        // straight to the token request.
        val userInfo: UserEntity.DataBean.UserInfoBean? = UserManager.instance.getUserInfo()
        if ("1" == userInfo?.sex) { //只有男性用户才需要验证余额
            val chatUrl: String = ApiUrls.getWhetherCallUrl()
            val request = HttpRequest.postEncryptJson(chatUrl)
            request.add("dUserId", callerId)
            val observable =
                request.asClass<WhetherCallEntity?>(WhetherCallEntity::class.java)
            HttpLifecycle.bind(observable, this).subscribe(
                Consumer { response: WhetherCallEntity? ->
                    if ("200" == response!!.code) {
                        val data: WhetherCallEntity.Data? = response.data

                        // Any callFlag other than 1, including missing data, shows the balance
                        // toast, refreshes the balance and re-enables the buttons.
                        if (data?.callFlag == 1) { //可通话，获取Token
                            fetchRtmToken()
                        } else {
                            ToastUtil.show(this, "余额不足")
                            BalanceHelper.refresh() //刷新账户余额
                            setAnswerButtonsEnabled(true)
                        }
                    } else {
                        // A non-"200" code shows the server's message; a network error below shows
                        // the request_error string. Both restore the buttons.
                        ToastUtil.show(this, response.msg)
                        setAnswerButtonsEnabled(true)
                    }
                },
                Consumer { throwable: Throwable? ->
                    val msg: String = getString(R.string.request_error)
                    ToastUtil.show(this, msg)
                    setAnswerButtonsEnabled(true)
                }
            )
        } else {
            fetchRtmToken()
        }
    }

    /**
     * 获取Token
     * */
    private fun fetchRtmToken() {
        val tokenUrl: String = if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
            ApiUrls.getRtmToken()
        else
            ApiUrls.getRtmTokenLegacy()

        val request = HttpRequest.postEncryptJson(tokenUrl)
        // The channel name sent here is the same talkId later passed to joinChannel, so the token
        // is issued for that channel.
        request.add("channelName", talkId)
        val observable =
            request.asClass<AgoraRtmTokenEntity?>(
                AgoraRtmTokenEntity::class.java
            )
        HttpLifecycle.bind(observable, this).subscribe(
            Consumer { response: AgoraRtmTokenEntity? ->
                if ("200" == response!!.code) {
                    // The same token is used twice: to accept the invitation and then to join the
                    // channel in initRtcAndJoin.
                    val token: String = response.data.token
                    joinRtmChannel(token)
                } else {
                    ToastUtil.show(this, response.msg)
                    setAnswerButtonsEnabled(true)
                }
            },
            Consumer { throwable: Throwable? ->
                val msg: String = getString(R.string.request_error)
                ToastUtil.show(this, msg)
                setAnswerButtonsEnabled(true)
            }
        )
    }

    /**
     * 加入RTM频道
     * */
    private fun joinRtmChannel(token: String) {
        // The handler is added before acceptance and join so onJoinChannelSuccess reaches this
        // screen. If adding fails, the invitation is never accepted and the screen ends with
        // status 5.
        val result: Boolean = RtcEngineManager.getInstance().addEventHandler(rtcEventHandler)
        if (result) {
            CallService.getInstance().acceptInvitation(token, object : ResultCallback<Void> {
                override fun onSuccess(nothing: Void?) {
                    initRtcAndJoin(token)
                }

                override fun onFailure(info: ErrorInfo) {
                    finishCall(5, info.errorCode.toString())
                }
            })
        } else {
            finishCall(5, "初始化声网频道属性错误")
        }
    }


    var peerUserData: OtherUserEntity.Data? = null // 主要是为了避免重新调用接口，直接取已经调用过的对方用户信息

    /**
     * 初始化rtc参数，进入频道
     * */
    private fun initRtcAndJoin(token: String) { //设置通话按钮是否可以点击
        // Everything from here runs after the invitation was accepted. The ringtone stops and the
        // incoming layout is replaced, so the ids from activity_incoming no longer exist after
        // setContentView.
        setAnswerButtonsEnabled(false)
        //停止通话铃声
        RingtonePlayer.instance.stop()
        setContentView(R.layout.activity_video_chat)
        // 本端小窗为屏幕宽高的四分之一
        val localContainer: FrameLayout = findViewById<FrameLayout>(R.id.local_container)
        // The local window is a quarter of the screen on each side, so a 1080×2340 display gives
        // 270×585. bindButtonListeners sets it again along with its position.
        localContainer.layoutParams.width = resources.displayMetrics.widthPixels / 4
        localContainer.layoutParams.height = resources.displayMetrics.heightPixels / 4
        bindButtonListeners()
        attachWaitLayout()
        VideoManager.getInstance().configure()
        VideoManager.getInstance().getCameraManager()
            .setLocalPreview(findViewById<AgoraTextureView>(R.id.local_texture_view))
        VideoManager.getInstance().getCameraManager().startCapture()
        // A missing userId joins as uid 0. A non-numeric userId makes toInt throw
        // NumberFormatException.
        val uid: Int = UserManager.instance.getUserInfo()?.userId?.toInt() ?: 0
        RtcEngineManager.getInstance().getEngine().setVideoSource(LocalVideoSource())
        val result: Int = RtcEngineManager.getInstance()
            .getEngine().joinChannel(token, talkId, "", uid)
        // A negative result means the join failed at once. The screen then cleans up, reports
        // status 7 and finishes without finishCall, leaving listener removal to onDestroy.
        if (result < 0) {
            RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
            VideoManager.getInstance().stopPreview()
            CallReporter.getInstance().reportStatus(talkId, 7, 0)
            finish()
        }
    }

    /**
     * The gift, switch camera and close camera buttons drop rapid repeat taps. Hang up disables
     * every control and leaves the channel; the rest of the ending runs in onChannelLeft. If
     * leaveChannel fails at once, the controls come back.
     */
    private fun bindButtonListeners() {
        val giftView: AppCompatButton = findViewById(R.id.calling_gift)
        giftView.setOnClickListener { v: View? ->
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            openGiftPanel()
        }
        val switchCamera: AppCompatButton = findViewById(R.id.switch_camera)
        switchCamera.setOnClickListener {  v: View? ->
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            toggleCamera()
        }
        val closeCamera: AppCompatButton = findViewById<AppCompatButton>(R.id.close_camera)
        closeCamera.setOnClickListener {  v: View? ->
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            toggleCameraPreview()
        }
        val hangup: AppCompatButton = findViewById(R.id.hang_up)
        hangup.setOnClickListener {  v: View? ->
            setCallControlsEnabled(false)
            val ret: Int = RtcEngineManager.getInstance().getEngine().leaveChannel()
            if (ret < 0) {
                setCallControlsEnabled(true)
            }
        }
        val remoteContainer: FrameLayout = findViewById<FrameLayout>(R.id.remote_container)
        remoteContainer.setOnClickListener(consoleVisibilityToggler)
        val localContainer: FrameLayout = findViewById<FrameLayout>(R.id.local_container)
        localContainer.setOnClickListener(videoLayoutSwapper)
        // This is the starting layout: the local window at the top right, with half the default
        // margin on the right and the full default margin on top.
        val lp: RelativeLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.local_container).layoutParams as RelativeLayout.LayoutParams
        lp.height = resources.displayMetrics.heightPixels / 4
        lp.width = resources.displayMetrics.widthPixels / 4
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        lp.rightMargin = ScreenUtils.getDefaultMargin() / 2
        lp.topMargin = ScreenUtils.getDefaultMargin()
        localContainer.layoutParams = lp
    }

    /**
     * 打开或关闭摄像头，按钮的 tag 为 true 表示摄像头已关闭
     */
    private fun toggleCameraPreview() {
        val cameraButton: AppCompatButton = findViewById(R.id.close_camera)
        // The tag reads "true" when the camera is off. In that case capture and local video are
        // enabled, the preview shows, and the button switches to the close icon and 关闭摄像头 with tag
        // false; otherwise everything is reversed.
        val cameraClosed: Boolean = cameraButton.tag.toString().toBoolean()
        VideoManager.getInstance().setCapturing(cameraClosed)
        val localSurfaceView: AgoraTextureView = findViewById(R.id.local_texture_view)
        localSurfaceView.visibility = if (cameraClosed) View.VISIBLE else View.GONE
        RtcEngineManager.getInstance().setLocalVideoEnabled(cameraClosed)
        val icon: Drawable? = if (!cameraClosed) ContextCompat.getDrawable(
            baseContext,
            R.drawable.ic_chat_icon_open_camera
        ) else ContextCompat.getDrawable(
            baseContext, R.drawable.ic_chat_icon_close_camera
        )
        if (icon != null) {
            icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            cameraButton.setCompoundDrawables(null, icon, null, null)
        }
        cameraButton.text = if (!cameraClosed) "打开摄像头" else "关闭摄像头"
        cameraButton.tag = !cameraClosed
    }

    /**
     * 设置视频通话时按钮是否可用
     * */
    private fun setCallControlsEnabled(enabled: Boolean) {
        // The two containers are disabled too, so taps can no longer swap views or toggle the
        // console while a hang-up is pending.
        val gift: AppCompatButton = findViewById(R.id.calling_gift)
        gift.isEnabled = enabled
        val switchCamera: AppCompatButton = findViewById(R.id.switch_camera)
        switchCamera.isEnabled = enabled
        val closeCamera: AppCompatButton = findViewById(R.id.close_camera)
        closeCamera.isEnabled = enabled
        val hangup: AppCompatButton = findViewById(R.id.hang_up)
        hangup.isEnabled = enabled
        val remoteContainer: FrameLayout = findViewById<FrameLayout>(R.id.remote_container)
        remoteContainer.isEnabled = enabled
        val localContainer: FrameLayout = findViewById<FrameLayout>(R.id.local_container)
        localContainer.isEnabled = enabled
    }

    /**
     * 切换摄像头
     */
    private fun toggleCamera() {
        val closeButton: AppCompatButton = findViewById(R.id.close_camera)
        // Switching is refused while the close_camera tag says the camera is off.
        val needOpen: Boolean = closeButton.tag.toString().toBoolean()
        if (needOpen) {
            ToastUtil.show(this, "请先打开摄像头！")
            return
        }
        VideoManager.getInstance().switchCamera()
    }

    /**
     * 交换本端与远端的视图位置
     */
    private fun swapVideoViews() {
        // Each swap moves one container to the small window and the other to full screen, then
        // flips the flag. Two swaps return to the starting layout.
        if (!isVideoLayoutChanged) {
            // 远端小窗，本端大窗
            layoutSmallWindow(findViewById(R.id.remote_container))
            layoutFullscreen(findViewById(R.id.local_container))
        } else {
            // 本端小窗，远端大窗
            layoutSmallWindow(findViewById(R.id.local_container))
            layoutFullscreen(findViewById(R.id.remote_container))
        }
        isVideoLayoutChanged = !isVideoLayoutChanged
    }

    /**
     * 设置显示层为全屏
     */
    private fun layoutFullscreen(target: View) {
        // Translation is reset so a full-screen view starts at the origin. The align rules set by
        // layoutSmallWindow stay, but MATCH_PARENT with zero margins still fills the parent.
        target.translationX = 0f
        target.translationY = 0f
        val lp: RelativeLayout.LayoutParams = target.layoutParams as RelativeLayout.LayoutParams
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.rightMargin = 0
        lp.topMargin = 0
        target.layoutParams = lp
        target.setOnClickListener(consoleVisibilityToggler)
    }

    /**
     * 设置显示层为小窗
     */
    private fun layoutSmallWindow(target: View) {
        val lp: RelativeLayout.LayoutParams = target.layoutParams as RelativeLayout.LayoutParams
        lp.height = resources.displayMetrics.heightPixels / 4
        lp.width = resources.displayMetrics.widthPixels / 4
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        lp.rightMargin = ScreenUtils.getDefaultMargin() / 2
        lp.topMargin = ScreenUtils.getDefaultMargin()
        target.layoutParams = lp
        // bringToFront keeps the small window drawn above the full-screen container.
        target.bringToFront()
        target.setOnClickListener(videoLayoutSwapper)
    }

    /**
     * 打开礼物面板
     * */
    private fun openGiftPanel() {
        // Without cached peer data, the gift notifier is given callerId to fetch it; otherwise the
        // cached data opens the popup directly.
        if (peerUserData == null) {
            GiftNotifier.getInstance().requestUserInfo(
                this,
                findViewById(R.id.calling_gift),
                callerId,
                true
            )
        } else {
            GiftNotifier.getInstance().openGiftPopup(
                this,
                findViewById(R.id.calling_gift),
                peerUserData,
                true
            )
        }
    }

    fun clearTimerRef(timer: CountDownTimer?) {

    }

    /**
     * 一秒后刷新通话时间
     */
    private fun startCallTimer(initialDuration: Int) {
        // A single one-second countdown that shows and reports initialDuration when it finishes.
        // It is not stored, so cancelRingTimeout and onDestroy do not stop it.
        object : CountDownTimer(RING_INTERVAL_MS, RING_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                val callingTime: TextView = findViewById(R.id.calling_time)
                callingTime.text = TimeFormatter.format(initialDuration)
                reportDuration(initialDuration)
                clearTimerRef(null)
            }
        }.start()
    }

    // 离开通话
    private fun endCallWithReason(reason: Int) {
        // Reached from onUserOffline and from the ring timeout with 1. Reason 0 and reason 1 have
        // their own toasts, and any other code is shown in the failure text. The handler is
        // removed before leaveChannel, and the record is saved with callerId and the last
        // callDuration.
        setCallControlsEnabled(false)
        cancelRingTimeout()
        when (reason) {
            0 -> ToastUtil.show(this, "对方已挂断")
            1 -> ToastUtil.show(this, "对方已掉线")
            else -> ToastUtil.show(this, "未知原因导致通话失败：$reason")
        }
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        CallRecordManager.getInstance().saveRecord(talkId, callDuration, callerId)
    }

    /**
     * 打开回复页面
     * */
    private fun openChatResponse() {
        // Leaves the channel, opens the chat response page with call_id and called_id, and closes
        // this screen.
        RtcEngineManager.getInstance().getEngine().leaveChannel()
        Router.getInstance().build("/home/call/chat_response")
            .withString("call_id", talkId)
            .withString("called_id", callerId)
            .navigation()
        finish()
    }

    /**
     * 开始等待远端画面的超时计时
     * */
    private fun startRingTimeout() {
        // Stored so cancelRingTimeout can stop it. Only onFinish acts, after the full 15 s.
        timer = object : CountDownTimer(RING_TIMEOUT_MS, RING_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
            }

            public override fun onFinish() {
                endCallWithReason(1)
            }
        }
        timer!!.start()
    }

    /**
     * 取消超时计时
     * */
    private fun cancelRingTimeout() {
        // The null check and reset make repeated calls from updateRemoteVideo, endCallWithReason
        // and onDestroy harmless.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * 处理对方取消通话的请求
     * */
    private fun handleCallCancelled() {
        // Reports status 3 after stopping the ringtone and removing the cancel listener.
        ToastUtil.show(this, "对方已取消通话")
        RingtonePlayer.instance.stop()
        CallService.getInstance().removeCallEventListener(rtmInvitationListener)
        CallReporter.getInstance().reportStatus(talkId, 3, 0)
        finish()
    }

    /**
     * Cancel button: stops the dialog's countdown, then dismisses the dialog.
     */
    private class CancelBalanceClickListener(
        private val countDownTimer: CountDownTimer?,
        private val customDialog: CustomDialog?
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            countDownTimer!!.cancel()
            customDialog!!.doDismiss()
        }
    }

    /**
     * Recharge button: stops the countdown, refreshes the balance through BalanceHelper, then
     * dismisses the dialog.
     */
    private class RechargeClickListener(
        private val countDownTimer: CountDownTimer?,
        private val customDialog: CustomDialog?
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            countDownTimer!!.cancel()
            BalanceHelper.refresh()
            customDialog!!.doDismiss()
        }
    }

    private class BalanceCountdownTimer(
        private val v: View,
        private val customDialog: CustomDialog?,
        millisInFuture: Long, countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // The Long division truncates before ceil, so 9400 ms left gives 9400/1000 = 9, which
            // is shown as 9 in base_cancel_x.
            val seconds: Double = Math.ceil((millisUntilFinished / 1000).toDouble())
            val cancelButton: AppCompatTextView = v.findViewById(R.id.balance_cancel)
            cancelButton.text = StringFormatter.format(R.string.base_cancel_x, ceil(seconds).toInt())
        }

        /**
         * When the 10 s run out, the dialog closes by itself; ending the call is not done here.
         */
        override fun onFinish() {
            customDialog!!.doDismiss()
        }
    }

    private fun showBalanceDialog() {
        CustomDialog.build(this, R.layout.custom_layout, object : CustomDialog.OnBindView {

            public override fun onBind(dialog: CustomDialog, v: View) {
                // 1000 * 10 gives a 10000 ms countdown with one tick per second, which relabels
                // the cancel button on each tick.
                val countDownTimer: CountDownTimer = BalanceCountdownTimer(v, dialog, 1000 * 10.toLong(), 1000)
                countDownTimer.start()
                val titleText: FontWeightTextView = v.findViewById(R.id.balance_title)
                titleText.text = "账户余额不足，通话即将挂断！"
                val balanceCancel: AppCompatTextView = v.findViewById(R.id.balance_cancel)
                balanceCancel.setOnClickListener(
                    CancelBalanceClickListener(
                        countDownTimer,
                        dialog
                    )
                )
                val balanceRecharge: AppCompatTextView = v.findViewById(R.id.balance_recharge)
                balanceRecharge.setOnClickListener(
                    RechargeClickListener(
                        countDownTimer,
                        dialog
                    )
                )
            }
        }).setFullScreen(true).setCancelable(true).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_incoming
    }

    /**
     * super is not called, so the back key never closes this screen; leaving goes through the call
     * buttons or remote events.
     */
    override fun onBackPressed() {
        ToastUtil.show(this, "通话过程中请勿关闭页面")
    }

    /**
     * Repeats the per-path cleanup so that all listeners, video, the callback, the ringtone and the
     * ring timeout are released however the screen closes.
     */
    public override fun onDestroy() {
        CallService.getInstance().removeCallEventListener(rtmInvitationListener)
        CallRecordManager.getInstance().removeListener(invitationCallback)
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        VideoManager.getInstance().stopPreview()
        RingtonePlayer.instance.stop()
        cancelRingTimeout()
        super.onDestroy()
    }
}
