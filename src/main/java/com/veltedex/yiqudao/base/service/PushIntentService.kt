/*
 * Receives callbacks from the igexin push SDK, but only the client id and pass-through message
 * data are acted on, and the other callbacks are empty. A message payload is parsed from JSON into
 * a PushEntity and dispatched on its type. Type 1 may reconnect the RTM session, and type 2 shows
 * a gift notice or animation. Type 3 downloads a video and, once it is saved, opens the call
 * screen through CallRouteConsumer. Any other type is ignored.
 */
package com.veltedex.yiqudao.base.service

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.veltedex.yiqudao.entity.PushEntity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import io.reactivex.rxjava3.functions.Consumer
import unnamed.GiftNotifier
import unnamed.HttpRequest
import unnamed.Logger
import unnamed.PermissionRequester
import unnamed.Router
import unnamed.RtmManager
import unnamed.UserManager

@Suppress("NAME_SHADOWING")
class PushIntentService : GTIntentService() {


    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onReceiveClientId(context: Context?, clientid: String) {
        // The client id is only logged; nothing in this class keeps it.
        Logger.log(clientid)
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        //处理服务端透传推送消息

        val entity = Gson().fromJson(String(msg.payload), PushEntity::class.java)
        Logger.log("类型${entity.type},id:${msg.payloadId}")
        // Type 1 acts only when user info is present and disturbFlag is exactly "0"; a null user
        // or any other flag value does nothing.
        when (entity.type) {
            1 -> {
                UserManager.instance.getUserInfo()?.let { userInfo ->
                    if (userInfo.disturbFlag == "0") RtmManager.getInstance().reloginIfConnected()
                }
            }
            2 -> {
                handleGiftAnimation(context, entity)
            }
            3 -> {
                // Without storage permission the message is dropped, and nothing retries the
                // download later.
                if (PermissionRequester.instance.hasStoragePermissions()) {
                    // The file name carries a timestamp to the second and a unique suffix, for
                    // example VID_20240101120000123456.mp4, so two messages never share a path.
                    val dest = File.createTempFile("VID_${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}", ".mp4", context.externalCacheDir).path
                    // The URL is plain concatenation, so visitPath must end where filePath begins,
                    // e.g. "base/" + "v/a.mp4" gives "base/v/a.mp4".
                    val url = entity.visitPath + entity.filePath
                    val name = entity.userName
                    downloadVideo(dest, url, name)
                }
            }
        }
    }

    fun downloadVideo(destPath: String, videoUrl: String, name: String) {
        // Only the success path is handled: the string the download emits is handed to
        // CallRouteConsumer together with the sender's name.
        HttpRequest.get(videoUrl).download(destPath).subscribe(CallRouteConsumer(name))
    }

    class CallRouteConsumer(val userName: String) : Consumer<String> {
        override fun accept(videoPath: String) {
            // The call screen opens only when RtmManager reports no listeners; otherwise nothing
            // is shown.
            if (!RtmManager.getInstance().hasListeners()) {
                // NEW_TASK is required to start an activity from a service context, and
                // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                Router.getInstance().build("/call/view/path")
                    .withString("user_name", userName)
                    .withString("video_url", videoPath)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    .navigation()
            }
        }
    }

    fun handleGiftAnimation(context: Context, entity: PushEntity) {
        // A null or empty image name shows a plain push item, and a name containing ".gif" or
        // ".svg" anywhere, e.g. "a.gif?v=2", is queued as a full URL. Any other name, such as
        // "a.png", is ignored.
        if (entity.giftAnimationImage.isNullOrEmpty())
            GiftNotifier.getInstance().showPushItem(context, entity)
        else if (entity.giftAnimationImage.contains(".gif") || entity.giftAnimationImage.contains(".svg"))
            GiftNotifier.getInstance().enqueueUrl(entity.visitPath + entity.giftAnimationImage)
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveDeviceToken(context: Context, deviceToken: String) {
        super.onReceiveDeviceToken(context, deviceToken)

    }
}
