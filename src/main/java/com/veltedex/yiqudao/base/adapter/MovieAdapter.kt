/*
 * Binds one short video per item. The player gets a looping data source whose URL passes through
 * the app's proxy, the poster and avatar are loaded with Glide, and name and signature are set.
 * Profile, message and call actions are wired only when the signed-in user's sex is not "0".
 * queryParams is appended to the poster request only, never to the video URL.
 */
package com.veltedex.yiqudao.base.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.app.App
import com.veltedex.yiqudao.base.widget.JzvdStdTikTok
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import unnamed.CallLauncher
import unnamed.ChatMessageManager
import com.bumptech.glide.Glide
import unnamed.UserManager
import cn.jzvd.JZDataSource

class MovieAdapter(data: MutableList<VideoPlaceEntity.DataBean.ShowListBean>? = null) :
    BaseQuickAdapter<VideoPlaceEntity.DataBean.ShowListBean, BaseViewHolder>(
        R.layout.item_movie_place,
        data
    ){
    /**
     * Prefix for the video, poster and avatar paths; it is read on every bind.
     */
    var imageBaseUrl: String = ""
    var queryParams:String=""

    override fun convert(holder: BaseViewHolder, item: VideoPlaceEntity.DataBean.ShowListBean) {

        // The raw address is imageBaseUrl plus filePath; App.getProxy rewrites it, and the player
        // is given the rewritten URL rather than the raw one.
        val videoUrl = App.getProxy(this.context).getProxyUrl("$imageBaseUrl${item.filePath}")
        holder.getView<JzvdStdTikTok>(R.id.video_player).also { player ->
            player.setUp(
                JZDataSource(videoUrl).apply {  looping = true}, 0
            )
            // The poster uses the same path followed by "?" and queryParams, e.g. base "h/", path
            // "a.mp4" and params "x=1" give "h/a.mp4?x=1".
            Glide.with(context)
                .load("$imageBaseUrl${item.filePath}?$queryParams")
                .into(player.posterImageView)
        }
        holder.setText(R.id.movieUserName, item.userName)
        holder.setText(R.id.movieSignature, item.autograph)
        Glide.with(this.context)
            .load("${imageBaseUrl}${item.headImage}")
            .error(R.mipmap.nothing) // 错误图
            .into(holder.getView<ImageView>(R.id.userIcon))

        // User info is fetched again for each of the four checks; a null user info gives null,
        // which differs from "0", so the listeners are attached in that case too.
        if(UserManager.instance.getUserInfo()?.sex!="0") {
            holder.getView<AppCompatTextView>(R.id.movieUserName)
                .setOnClickListener(UserProfileClickListener(item))
        }
        if(UserManager.instance.getUserInfo()?.sex!="0") {
            holder.getView<RoundedImageView>(R.id.userIcon)
                .setOnClickListener(UserAvatarClickListener(item))
        }
        if(UserManager.instance.getUserInfo()?.sex!="0") {
            holder.getView<AppCompatTextView>(R.id.movieMessage)
                .setOnClickListener {
                    // Opens a conversation with the row's user, passing its id and name as
                    // strings.
                    ChatMessageManager.getInstance()
                        .startConversation(context, item.userId.toString(),item.userName.toString())
                }
        }
        if(UserManager.instance.getUserInfo()?.sex!="0") {
            holder.getView<AppCompatTextView>(R.id.audio)
                .setOnClickListener {
                    // Starts a call to the row's user, identified by its id as a string.
                    CallLauncher.getInstance()
                        .startCall(context, item.userId.toString())
                }
        }
    }
}
