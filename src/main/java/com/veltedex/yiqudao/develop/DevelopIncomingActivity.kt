/*
 * Drives an incoming video call screen from ringing through the call to teardown. initView plays
 * the ringtone, loads the remote user's name and avatar, and listens for the caller cancelling.
 * Answering runs a chain: permission check, token request, invitation accept, then joinRtcChannel,
 * which swaps in the call layout and joins the RTC channel. From then on, rtcEventHandler
 * callbacks hop to the UI thread to start the 15 second remote-video timeout, refresh the call
 * clock, swap renderers and end the call. Every exit path removes the RTC handler and invitation
 * listener and stops the preview, and onDestroy repeats that cleanup.
 */
package com.veltedex.yiqudao.develop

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
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.AgoraRtmTokenEntity
import com.veltedex.yiqudao.entity.OtherUserEntity

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.mediaio.AgoraTextureView
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback

import kotlin.jvm.JvmField

import unnamed.CallLauncher
import unnamed.ApiUrls
import unnamed.CallService
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpLifecycle
import com.bumptech.glide.Glide
import unnamed.LocalVideoSource
import unnamed.RingtonePlayer
import unnamed.RtcEngineManager
import unnamed.RtmEventListener
import unnamed.HttpRequest
import unnamed.ScreenUtils
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.VideoManager

/**
 * 页面名称：新来电界面
 * 页面功能：新来电
 */
@Route(path = "/home/call/develop/incoming")
class DevelopIncomingActivity : BaseActivity() {

    /**
     * Filled from the intent's "userId" extra by the generated injector and sent as dUserId in
     * loadRemoteUserInfo; it identifies the remote user whose profile is shown.
     */
    @Autowired(name = "userId")
    @JvmField
    var userId: String? = ""

    //远端通话管理事件监听
    private val remoteInvitationCallback = object : RtmEventListener() {
        // Runs when the caller withdraws the invitation; runOnUiThread makes the toast and finish
        // in handleCallCanceled happen on the main thread whichever thread delivers the callback.
        override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation?) {
            super.onRemoteInvitationCanceled(remoteInvitation)
            runOnUiThread {
                handleCallCanceled()
            }
        }
    }

    //计时器
    private var countDownTimer: CountDownTimer? = null

    //通话时长
    private var callDuration = 0

    //是否交换远端画面
    private var swapped = false

    /**
     * The screen stays on while ringing, and the cancel listener is registered here so a withdrawn
     * invitation can close the page before the user answers.
     */
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Glide.with(this)//背景图
            .load(R.mipmap.incoming_call_bg)
            .into(findViewById<AppCompatImageView>(R.id.incoming_call_bg))
        loadRemoteUserInfo()//加载远端用户信息
        startRingtone()//开始铃声
        //监听远端电话事件
        CallService.getInstance().addCallEventListener(remoteInvitationCallback)
    }


    /**
     * Both answer buttons are disabled as soon as either is tapped, and only the failure paths of
     * the permission and token steps enable them again.
     */
    override fun initData() {
        //挂断电话
        findViewById<AppCompatButton>(R.id.incoming_call_hang_up)
            .setOnClickListener {
                setAnswerButtonsEnabled(false)
                hangUpCall()
            }
        //接电话
        findViewById<AppCompatButton>(R.id.incoming_call_agree)
            .setOnClickListener {
                // Disabled like the hang-up button, so a second tap cannot answer again.
                setAnswerButtonsEnabled(false)
                //同意接听后授权
                requestCallPermissions()
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_develop_incoming
    }

    /**
     * @Method: onBackPressed
     * @Param: []
     * @Return: void
     * @Description: 控制后退按键操作
     * 通话中不得退出，提示请勿关闭页面
     */
    override fun onBackPressed() {
        // super is not called, so the back key never closes this page, whether it is ringing or in
        // a call; the user must hang up or wait for the call to end.
        ToastUtil.show(this, "通话过程中请勿关闭页面")
    }

    /**
     * Repeats the cleanup done by the finishing paths, so the invitation listener, RTC handler,
     * preview, ringtone and timeout timer are released however the activity is destroyed.
     */
    override fun onDestroy() {
        //取消订阅来电监听
        CallService.getInstance().removeCallEventListener(remoteInvitationCallback)
        //RTC事件回调移除
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        //移除渲染相关
        VideoManager.getInstance().stopPreview()
        //停止铃声
        RingtonePlayer.instance.stop()
        //取消等待远端画面的计时
        cancelTimer()
        super.onDestroy()
    }

    /**
     * @Method: requestCallPermissions
     * @Param: []
     * @Return: void
     * @Description: 申请通话所需权限，成功后获取token
     */
    private fun requestCallPermissions() {
        // On success the answer chain continues in onPermissionsGranted; on cancel the buttons
        // come back on so the user can grant the permissions and tap again.
        CallLauncher.getInstance().ensureCallPermissions(
            baseContext,
            object : CallLauncher.CallPermissionCallback {
                override fun onSuccess() {
                    //授权成功，获取token并接听
                    onPermissionsGranted()
                }

                // Without re-enabling here, both buttons would stay disabled from the tap and the
                // call could neither be answered nor refused.
                override fun onCancel() {
                    ToastUtil.show(this@DevelopIncomingActivity, "请打开相应权限后重试！")
                    setAnswerButtonsEnabled(true)
                }
            }
        )
    }

    /**
     * 加载远端用户信息
     *
     * @return void
     */
    private fun loadRemoteUserInfo() {
        // The remote user's profile is requested with dUserId set to userId, and the response is
        // parsed into OtherUserEntity.
        val observable = HttpRequest.postEncryptJson("/app/api/user/getUserByIdV2")
            .add("dUserId", userId)
            .asClass(OtherUserEntity::class.java)
        HttpLifecycle.bind(observable, this).subscribe(Consumer<OtherUserEntity> {
            // Only code "200" updates the page; any other code, and any request error, leaves the
            // name and avatar as the layout shows them.
            if (it.code == "200") {
                onUserInfoLoaded(it.data)
                findViewById<TextView>(R.id.incoming_call_name).text =
                    it.data.userInfo.userName
                // The avatar URL is visitPath and headImage joined as is; default_head shows while
                // loading and when the load fails.
                Glide.with(this).load(it.data.visitPath + it.data.userInfo.headImage)
                    .placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head)
                    .into(findViewById<RoundedImageView>(R.id.incoming_call_head))

            }
        })
    }

    /**
     * 获取rtm的token后接听电话，且加入房间
     *
     * @return void
     */
    private fun onPermissionsGranted() {
        // The token is requested with channelName set to the local user's own userId, the same
        // value later passed to joinChannel as the channel name.
        val observable = HttpRequest.postEncryptJson(ApiUrls.getRtmToken())
            .add("channelName", UserManager.instance.getUserInfo()?.userId)
            .asClass(AgoraRtmTokenEntity::class.java)
        // A "200" response moves on to accepting; a server message or a network error is shown as
        // a toast and the buttons are enabled again so the user can retry.
        HttpLifecycle.bind(observable, this).subscribe(Consumer<AgoraRtmTokenEntity> {
            if (it.code == "200") {
                subscribeAndJoin(it.data.token)
            } else {
                ToastUtil.show(this, it.msg)
                setAnswerButtonsEnabled(true)
            }
        }, Consumer<Throwable> {
            ToastUtil.show(this, getString(R.string.request_error))
            setAnswerButtonsEnabled(true)
        })
    }

    /**
     * @Method: subscribeAndJoin
     * @Param: [rtmToken]
     * @Return: void
     * @Description: 同意接听电话，且加入房间
     */
    private fun subscribeAndJoin(rtmToken: String) {
        //判断是否成功添加事件回调
        if (RtcEngineManager.getInstance().addEventHandler(rtcEventHandler)) {
            //同意接听电话
            CallService.getInstance().acceptInvitation(
                rtmToken,
                object : ResultCallback<Void?> {
                    // The RTC handler is added before accepting so the join result is caught; the
                    // same token accepts the invitation and is then passed to joinChannel. If the
                    // handler cannot be added, or accepting fails, the page closes without
                    // joining.
                    override fun onSuccess(aVoid: Void?) {
                        //加入房间
                        joinRtcChannel(rtmToken)
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        //结束本次会话
                        finishCallSession()
                    }
                })
        } else {
            //结束本次会话
            finishCallSession()
        }
    }

    //====================================挂电话======================================
    private fun hangUpCall() {
        // Declining ends the page in every outcome: callback success, callback failure, or
        // refuseInvitation returning false.
        val result = CallService.getInstance().refuseInvitation(object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                //结束本次会话
                finishCallSession()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                //结束本次会话
                finishCallSession()
            }
        })
        // A false return from refuseInvitation also closes the page, so a refusal that did not go
        // through still ends the session.
        if (!result) {
            //结束本次会话
            finishCallSession()
        }
    }

    /**
     * 停止掉通知铃声，移除通知事件监听，结束本页面。
     *
     * @return void
     */
    private fun finishCallSession() {
        //停止掉通知铃声
        RingtonePlayer.instance.stop()
        //移除通知事件监听
        CallService.getInstance().removeCallEventListener(remoteInvitationCallback)
        //结束本页面
        finish()
    }

    /**
     * 设置页面控件禁用与否
     *
     * @param enable
     * @return void
     */
    private fun setAnswerButtonsEnabled(enable: Boolean) {
        // Toggles only the two buttons of the ringing layout; once joinRtcChannel swaps layouts,
        // call controls use setCallControlsEnabled instead.
        findViewById<AppCompatButton>(R.id.incoming_call_hang_up).isEnabled = enable
        findViewById<AppCompatButton>(R.id.incoming_call_agree).isEnabled = enable
    }

    //====================================加入房间======================================
    /**
     * @Method: joinRtcChannel
     * @Param: [rtcToken]
     * @Return: void
     * @Description: 加入通话房间
     */
    private fun joinRtcChannel(rtcToken: String) {
        // The answer buttons are disabled before setContentView replaces the ringing layout, so
        // later findViewById calls resolve against fragment_develop_call.
        setAnswerButtonsEnabled(false)
        //停止掉通知铃声
        RingtonePlayer.instance.stop()
        //设置通话界面
        setContentView(R.layout.fragment_develop_call)
        //设置本地渲染界面尺寸
        findViewById<FrameLayout>(R.id.local_container)
            .layoutParams.width = resources.displayMetrics.widthPixels / 4
        // The local preview box is a quarter of the screen each way; on a 1080 by 2340 display
        // that is 270 by 585 pixels.
        findViewById<FrameLayout>(R.id.local_container)
            .layoutParams.height = resources.displayMetrics.heightPixels / 4
        //各种按钮监听
        bindControlListeners()
        // VideoManager is configured before the camera manager is given the local texture view and
        // capture starts.
        VideoManager.getInstance().configure()
        //设置本地渲染视频流
        VideoManager.getInstance().getCameraManager().setLocalPreview(
            findViewById<AgoraTextureView>(R.id.local_texture_view)
        )
        VideoManager.getInstance().getCameraManager().startCapture()
        //加入房间
        val userHolder = UserManager.instance
        // toInt throws NumberFormatException if the stored userId is not numeric; a missing user
        // info gives a null uid, and 0 is sent instead.
        val uid = userHolder.getUserInfo()?.userId?.toInt()
        RtcEngineManager.getInstance().engine.apply {
            //自定义视频采集
            setVideoSource(LocalVideoSource())
            //加入房间
            if (joinChannel(
                    rtcToken,
                    userHolder.getUserInfo()?.userId,
                    "",
                    uid ?: 0
                ) < 0
            ) {
                // A negative joinChannel result means the join did not start, so the handler and
                // preview are dropped and the page closes straight away.
                RtcEngineManager.getInstance().
                removeEventHandler(rtcEventHandler)
                VideoManager.getInstance().stopPreview()
                finish()
            }
        }
    }

    //等待远端画面的超时计时器
    private fun startCountdown() {
        // A 15000 ms timer with 1000 ms ticks and an empty onTick; if no remote video state change
        // cancels it first, onFinish ends the call as an offline peer.
        countDownTimer = object : CountDownTimer(15 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                endCall(1) //超时按对方掉线处理
            }
        }.start()
    }

    //一秒后刷新通话时长
    private fun startTimerTick(seconds: Int) {
        // Each call starts a one-shot one second timer that writes the given seconds to the clock
        // and stores them; it is not kept in a field, so cancelTimer does not stop it.
        object : CountDownTimer(1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                findViewById<TextView>(R.id.calling_time).text =
                    TimeFormatter.format(seconds)
                // The stored value is overwritten by each later tick or stats callback, and
                // onChannelLeft replaces it with the channel's total duration.
                setCallDuration(seconds)
                onTimerStarted(null)
            }
        }.start()
    }

    private fun setCallDuration(callDuration: Int) {
        this.callDuration = callDuration
    }

    /**
     * @Method: endCall
     * @Param: [reason]
     * @Return: void
     * @Description: 停止对方的通话
     */
    private fun endCall(reason: Int) {
        //禁用控件
        setCallControlsEnabled(false)
        // Reason 0 shows the hung-up message and 1 the offline message; reasons from onUserOffline
        // pass through unchanged, so any other value shows the failure text with the number.
        when (reason) {
            0 -> {
                ToastUtil.show(this, "对方已挂断")
            }
            1 -> {
                ToastUtil.show(this, "对方已掉线")
            }
            else -> {
                ToastUtil.show(this, "未知原因导致通话失败：$reason")
            }
        }
        //RTC事件回调移除
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        //移除渲染相关
        VideoManager.getInstance().stopPreview()
        // This path finishes the page itself rather than waiting for onLeaveChannel, since the
        // handler that would call onChannelLeft has just been removed.
        RtcEngineManager.getInstance().engine.leaveChannel()
        finish()
    }

    /**
     * @Method: setCallControlsEnabled
     * @Param: [enabled]
     * @Return: void
     * @Description: 设置控件禁用启用
     */
    private fun setCallControlsEnabled(enabled: Boolean) {
        // Covers the three buttons and both video containers, so a call being ended cannot take
        // further taps on controls or on the swap and console areas.
        findViewById<AppCompatButton>(R.id.switch_camera).isEnabled = enabled
        findViewById<AppCompatButton>(R.id.close_camera).isEnabled = enabled
        findViewById<AppCompatButton>(R.id.hang_up).isEnabled = enabled
        findViewById<FrameLayout>(R.id.local_container).isEnabled = enabled
        findViewById<FrameLayout>(R.id.remote_container).isEnabled = enabled
    }

    /**
     *来电铃声
     */
    private fun startRingtone() {
        // The ringtone file is opened from the app's assets as a file descriptor and handed to
        // RingtonePlayer; every exit path calls stop on the same instance.
        val afd = resources.assets.openFd("chat_call.mp3")
        RingtonePlayer.instance.play(afd)
    }

    /**
     * 取消掉通知消息监听及界面结束
     *
     * @return void
     */
    private fun handleCallCanceled() {
        // Also removes the invitation listener so no further invitation events reach this closing
        // page.
        ToastUtil.show(this@DevelopIncomingActivity, "对方已取消通话")
        RingtonePlayer.instance.stop()
        CallService.getInstance().removeCallEventListener(remoteInvitationCallback)
        finish()
    }

    //====================================RTC事件回调======================================
    /**
     * @Method: rtcEventHandler
     * @Param: []
     * @Return:
     * @Description: RTC事件回调
     */
    private val rtcEventHandler: IRtcEngineEventHandler =
        object : IRtcEngineEventHandler() {
            // Each callback runs its UI work through runOnUiThread so the views and finish are
            // touched on the main thread.
            override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                super.onJoinChannelSuccess(channel, uid, elapsed)
                runOnUiThread { onChannelJoined() } //加入房间成功
            }

            // The SDK's offline reason goes straight into endCall, which picks its message from
            // that number.
            override fun onUserOffline(uid: Int, reason: Int) {
                super.onUserOffline(uid, reason)
                runOnUiThread { endCall(reason) } //停止视频通话
            }

            // Reached after leaveChannel from the hang-up button; stats.totalDuration becomes the
            // final call duration.
            override fun onLeaveChannel(stats: RtcStats) {
                super.onLeaveChannel(stats)
                runOnUiThread { onChannelLeft(stats.totalDuration) } //退出房间成功
            }

            // Each stats report resets the displayed time to the channel's total duration and
            // schedules a tick one second ahead.
            override fun onRtcStats(stats: RtcStats) {
                super.onRtcStats(stats)
                runOnUiThread { updateCallingTime(stats.totalDuration) } //更新计时状态
            }

            override fun onRemoteVideoStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {
                super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
                runOnUiThread { onRemoteVideoStateChange(uid, state, reason) } //视频状态发生改变
            }
        }

    /**
     * 更新通话界面时间
     *
     * @param totalDuration
     * @return void
     */
    private fun updateCallingTime(totalDuration: Int) {
        // For totalDuration 42 the clock shows 42 now, and one second later startTimerTick writes
        // 43 unless a newer stats report has already reset it.
        findViewById<TextView>(R.id.calling_time).text = TimeFormatter.format(totalDuration)
        setCallDuration(totalDuration)
        startTimerTick(totalDuration + 1)
    }

    private fun onRemoteVideoStateChange(uid: Int, state: Int, reason: Int) {
        // Any remote video state change cancels the 15 second timeout, so the first change counts
        // as the remote side having arrived.
        cancelTimer() //取消计时器
        findViewById<AgoraTextureView>(R.id.remote_texture_view)
            .setBufferType(MediaIO.BufferType.BYTE_ARRAY)
        findViewById<AgoraTextureView>(R.id.remote_texture_view)
            .setPixelFormat(MediaIO.PixelFormat.I420)
        // The buffer type and pixel format are set before the renderer is attached; state 2
        // attaches the remote texture view for this uid and shows it.
        if (state == 2) {
            RtcEngineManager.getInstance().engine
                .setRemoteVideoRenderer(
                    uid,
                    findViewById<AgoraTextureView>(R.id.remote_texture_view)
                )
            findViewById<AgoraTextureView>(R.id.remote_texture_view)
                .visibility = View.VISIBLE
        }
        // The reason check runs after the state check, so if both match in one callback the
        // renderer is detached and the view ends hidden.
        if (reason == 5) {
            RtcEngineManager.getInstance().engine
                .setRemoteVideoRenderer(uid, null)
            findViewById<AgoraTextureView>(R.id.remote_texture_view)
                .visibility = View.GONE
        }
    }

    private fun cancelTimer() {
        // Clearing the field after cancel makes a second call, such as the one in onDestroy, do
        // nothing.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * @Method: onChannelJoined
     * @Param: []
     * @Return: void
     * @Description: 加入房间成功后的操作
     */
    private fun onChannelJoined() {
        // Starts the remote video timeout and shows 1 on the call clock one second after joining.
        startCountdown()
        startTimerTick(1)
    }

    private fun onChannelLeft(totalDuration: Int) {
        callDuration = totalDuration
        // A duration that is a whole number of minutes gets one second added: 120 becomes 121 and
        // 0 becomes 1, while 61 stays 61.
        if (callDuration % 60 == 0) callDuration += 1
        //RTC事件回调移除
        RtcEngineManager.getInstance().removeEventHandler(rtcEventHandler)
        //移除渲染相关
        VideoManager.getInstance().stopPreview()
        finish()
    }

    /**
     * 摄像头切换前后置
     */
    private fun switchCamera() {
        // A tag that reads true means the camera is currently off (see toggleCamera), so switching
        // is refused with a prompt until it is turned back on.
        if (findViewById<AppCompatButton>(R.id.close_camera)
                .tag.toString().toBoolean()
        ) {
            ToastUtil.show(this, "请先打开摄像头！")
        } else {
            VideoManager.getInstance().switchCamera()
        }
    }

    /**
     * 视频打开或关闭
     */
    private fun toggleCamera() {
        // enable is read from the tag and the tag is then set to its inverse: a tag of true turns
        // capture, the local view and local video on and stores false, and false turns them off
        // and stores true.
        val enable = findViewById<AppCompatButton>(R.id.close_camera)
            .tag.toString().toBoolean()
        VideoManager.getInstance().setCapturing(enable)
        findViewById<AgoraTextureView>(R.id.local_texture_view).visibility =
            if (enable) View.VISIBLE else View.GONE
        RtcEngineManager.getInstance().setLocalVideoEnabled(enable)
        //设置drawable
        val drawable =
            ContextCompat.getDrawable(
                baseContext,
                if (!enable) R.mipmap.open_video_icon
                else R.mipmap.close_video_icon
            )
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic size
        // is set first; a null drawable leaves the old icon in place.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<AppCompatButton>(R.id.close_camera)
                .setCompoundDrawables(null, drawable, null, null)
        }
        //按钮内容文本
        findViewById<AppCompatButton>(R.id.close_camera).text =
            if (!enable) "打开摄像头" else "关闭摄像头"
        //设置tag为相反
        findViewById<AppCompatButton>(R.id.close_camera).tag = !enable

    }

    fun onTimerStarted(callTimeout: CountDownTimer?) {

    }

    fun onUserInfoLoaded(data: OtherUserEntity.Data?) {

    }

    //====================================点击事件===========================================
    /**
     * 绑定点击事件监听
     */
    private fun bindControlListeners() {
        //切换前后摄像头
        findViewById<AppCompatButton>(R.id.switch_camera).setOnClickListener {
            // Taps for which ClickUtils.isFastClick returns true are ignored, and the close-camera
            // and swap listeners use the same check.
            if (!ClickUtils.isFastClick())
                switchCamera()
        }
        //打开或关闭摄像头
        findViewById<AppCompatButton>(R.id.close_camera).setOnClickListener {
            if (!ClickUtils.isFastClick())
                toggleCamera()
        }
        //挂断
        findViewById<AppCompatButton>(R.id.hang_up)
            .setOnClickListener {
                // Controls are disabled before leaving; the page closes later through
                // onLeaveChannel, and a negative leaveChannel result re-enables them so the user
                // can try again.
                setCallControlsEnabled(false)
                //退出房间
                if (RtcEngineManager.getInstance().engine.leaveChannel() < 0) {
                    setCallControlsEnabled(true)
                }
            }
        //console点击事件
        findViewById<FrameLayout>(R.id.remote_container).setOnClickListener(consoleToggleListener)
        // At the start the remote container is full screen and opens the console, and the local
        // container is the small window that swaps; this matches swapped being false.
        findViewById<FrameLayout>(R.id.local_container).setOnClickListener(localViewClickListener)
        //设置本地画面canvas位置
        (findViewById<FrameLayout>(R.id.local_container)
            .layoutParams as RelativeLayout.LayoutParams)
            .apply {
                // Pins the local box to the top right corner at a quarter of the screen, with a
                // top margin of one default margin and a right margin of half of it.
                height = resources.displayMetrics.heightPixels / 4
                width = resources.displayMetrics.widthPixels / 4
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                rightMargin = ScreenUtils.getDefaultMargin() / 2
                topMargin = ScreenUtils.getDefaultMargin()
                findViewById<FrameLayout>(R.id.local_container).layoutParams = this
            }
    }

    /**
     * 本地视图点击事件，实现交换大小窗口
     */
    private val localViewClickListener =
        View.OnClickListener {
            // Ignores fast repeat taps so one tap cannot swap the windows twice.
            if (ClickUtils.isFastClick()) return@OnClickListener
            swapVideoViews()
        }

    /**
     * @Method: swapVideoViews
     * @Param: []
     * @Return: void
     * @Description: 大小窗口的切换
     */
    private fun swapVideoViews() {
        // swapped false means remote is full screen and local small; each call moves both views to
        // the other layout and flips the flag.
        if (!swapped) {
            setSmallWindowLayout(findViewById(R.id.remote_container))
            setFullScreenLayout(findViewById(R.id.local_container))
        } else {
            setSmallWindowLayout(findViewById(R.id.local_container))
            setFullScreenLayout(findViewById(R.id.remote_container))
        }
        swapped = !swapped
    }

    /**
     * @Method: setSmallWindowLayout
     * @Param: [view]
     * @Return: void
     * @Description: 设置小窗口布局
     */
    private fun setSmallWindowLayout(view: View) {
        (view.layoutParams as RelativeLayout.LayoutParams).apply {
            height = resources.displayMetrics.heightPixels / 4
            width = resources.displayMetrics.widthPixels / 4
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            rightMargin = ScreenUtils.getDefaultMargin() / 2
            topMargin = ScreenUtils.getDefaultMargin()
            view.layoutParams = this
        }
        // Brought to front so the small window draws above the full-screen one that now shares the
        // same parent area.
        view.bringToFront()
        view.setOnClickListener(localViewClickListener)
    }

    /**
     * @Method: setFullScreenLayout
     * @Param: [view]
     * @Return: void
     * @Description: 设置大窗口布局
     */
    private fun setFullScreenLayout(view: View) {
        // Translation is zeroed so the full-screen view is not drawn offset from its layout
        // position.
        view.translationX = 0f
        view.translationY = 0f
        (view.layoutParams as RelativeLayout.LayoutParams)
            .apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                rightMargin = 0
                topMargin = 0
                view.layoutParams = this
            }
        view.setOnClickListener(consoleToggleListener)
    }

    /**
     * console点击事件监听
     */
    private val consoleToggleListener =
        View.OnClickListener {
            // Each tap on the full-screen view flips the console between VISIBLE and GONE.
            val isShow = findViewById<LinearLayout>(R.id.console_layout).visibility == View.VISIBLE
            findViewById<LinearLayout>(R.id.console_layout).visibility = if (isShow) View.GONE else View.VISIBLE
        }
}
