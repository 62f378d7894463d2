/*
 * Shows another user's profile: initView sets up the toolbar and the four lists and starts the
 * profile request, and initData wires the click handlers, which need the video and photo adapters
 * that initView creates. A "200" profile response reaches bindUserInfo, which stores userData and
 * fills the views. It then starts the secret-file request, the gift request when the "switch" flag
 * is on, the label split and the visit record. userData stays null until then, so the click
 * handlers that need it do nothing, and sendFollowRequest later rewrites its isFollow. Throughout,
 * the "switch" flag picks between the V2 and plain endpoints, and every view is fetched through
 * getCachedView.
 */
package com.veltedex.yiqudao.view.user

import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.AlbumDisplayAdapter
import com.veltedex.yiqudao.base.adapter.GiftInformationItemAdapter
import com.veltedex.yiqudao.base.adapter.LabelInformationItemAdapter
import com.veltedex.yiqudao.base.adapter.VideoDisplayAdapter
import com.veltedex.yiqudao.base.widget.FlowLayoutManager
import com.veltedex.yiqudao.base.widget.FontWeightTextView
import com.veltedex.yiqudao.base.widget.GridSpacingItemDecoration
import com.veltedex.yiqudao.base.widget.SquareImageView
import com.veltedex.yiqudao.entity.MyGiftEntity
import com.veltedex.yiqudao.entity.OtherUserEntity
import com.veltedex.yiqudao.entity.SecretFileEmpty
import com.veltedex.yiqudao.entity.SignInfoEntity

import kotlin.jvm.JvmField

import unnamed.ApiUrls.AppUrls
import unnamed.DensityUtils
import unnamed.EmotionDictionary
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import com.bumptech.glide.Glide
import unnamed.ActionManager
import unnamed.CallLauncher
import unnamed.ChatMessageManager
import unnamed.GiftNotifier
import unnamed.MoreMenuPopup
import com.chad.library.adapter.base.listener.OnItemClickListener
import unnamed.Router
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager

@Route(path = "/main/user/information")
class UserInformationActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_user_information

    /**
     * Built on the first showMoreMenu call and reused after that, so its two listeners are
     * attached only once.
     */
    private var moreMenu: MoreMenuPopup? = null
    /**
     * Profile from the last "200" response of loadUserInfo; null before that, which the click
     * handlers in initData check, and its isFollow is rewritten by sendFollowRequest.
     */
    private var userData: OtherUserEntity.Data? = null
    /**
     * Map from view id to view for getCachedView, created on first use.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Id of the viewed user, written by the generated injector from the "user_id" extra (null if
     * absent); every request here sends it as dUserId, and it is passed on when navigating.
     */
    @JvmField
    @Autowired(name = "user_id")
    var userId: String? = ""

    /**
     * Status from the "chatStatus" extra; when non-null it wins over the status in the profile
     * response inside bindUserInfo.
     */
    @JvmField
    @Autowired(name = "chatStatus")
    var chatStatus: String? = null

    override fun initView() {
        setSupportActionBar(getCachedView(R.id.toolbar_user) as Toolbar?)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }
        // 根据功能开关控制赠送按钮可见性
        val giftButton = getCachedView(R.id.button_gift_user_info) as CardView
        // Gift button shows only when the "switch" flag is true; GONE otherwise, which also
        // removes its space.
        giftButton.visibility = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
            View.VISIBLE else View.GONE
        // Only starts the request; the adapters its callbacks fill are created by the init calls
        // below, which run right after it here.
        loadUserInfo()
        initVideoList()
        initPhotoList()
        initGiftList()
        initLabelList()
    }

    /**
     * Backing list handed to labelAdapter in initLabelList; addLabels appends to it and nothing
     * here clears it, so each profile bind adds to what is already there.
     */
    private val labels = ArrayList<String>()

    private lateinit var labelAdapter: LabelInformationItemAdapter

    /**
     * Splits a comma-separated label string and appends every piece; e.g. "music,travel" adds two
     * entries, while "music," adds "music" and an empty entry. An empty string changes nothing.
     */
    private fun addLabels(label: String) {
        if (!TextUtils.isEmpty(label)) {
            val arr = label.split(",")
            arr.forEach {
                labels.add(it)
            }
            labelAdapter.setList(labels)
        }
    }

    private fun loadUserInfo() {
        showWaitDialog()
        // Endpoint is the V2 one when the "switch" flag is on; the viewed user goes in as dUserId.
        var request = HttpRequest.postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
            AppUrls.userInfoV2() else AppUrls.getUserInfo()).add("dUserId", userId)
        var observable = HttpLifecycle.bind(request.asClass(OtherUserEntity::class.java), this)
        // Both the response and the error path close the wait dialog opened by showWaitDialog;
        // codes compare as strings, and any code but "200" shows the server message, or the
        // request_failed text when msg is null.
        observable.subscribe({ response ->
            hideWait()
            when (response.code) {
                "200" -> {
                    bindUserInfo(response.data)
                }

                else -> {
                    ToastUtil.show(this@UserInformationActivity, response.msg ?: getString(R.string.request_failed))
                }
            }
        }, {
            hideWait()
            ToastUtil.show(this@UserInformationActivity, getString(R.string.network_error))
        })
    }

    /**
     * Fills the gift strip for the given user; only bindUserInfo calls it, and only with the
     * "switch" flag on. A non-"200" code shows msg, and a failed request shows nothing.
     */
    private fun loadGifts(id: String) {
        HttpLifecycle.bind(HttpRequest.postEncryptJson(AppUrls.getGiftList()).add("dUserId", id).asClass(MyGiftEntity::class.java), this).subscribe({
            when (it.code) {
                "200" -> {
                    giftAdapter.imageBaseUrl = it.data.visitPath
                    giftAdapter.setList(it.data.giftList)
                }

                else -> {
                    ToastUtil.show(this@UserInformationActivity, it.msg)
                }
            }
        }, {})
    }

    /**
     * Fetches the user's videos and photos, shows at most three of each, records how many more
     * exist and toggles each section's empty view.
     */
    private fun loadSecretFiles(userId: String) {
        var request = HttpRequest.postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
            AppUrls.secretFilesV2() else AppUrls.getSecretFiles()).add("dUserId", userId)
        HttpLifecycle.bind(request.asClass(SecretFileEmpty::class.java), this)
            .subscribe(
                {
                    when (it.code) {
                        "200" -> {
                            videoAdapter.urlPrefix = it.data.visitPath
                            // Caps the preview at three, matching the three-column grids built in
                            // initVideoList and initPhotoList.
                            if (it.data.videoList.size > 3) {
                                videoAdapter.setList(it.data.videoList.take(3))
                            } else {
                                videoAdapter.setList(it.data.videoList)
                            }
                            // Computed after setList from the shown count: 5 videos show 3 and
                            // give 2; 2 videos show 2 and give 0.
                            videoAdapter.overflowCount = it.data.videoList.size - videoAdapter.data.size
                            photoAdapter.imageBasePath = it.data.visitPath
                            if (it.data.photoList.size > 3) {
                                photoAdapter.setList(it.data.photoList.take(3))
                            } else {
                                photoAdapter.setList(it.data.photoList)
                            }
                            // Same rule for photos, e.g. 4 photos show 3 and remainCount becomes
                            // 1.
                            photoAdapter.remainCount = it.data.photoList.size - photoAdapter.data.size

                            // The empty view shows only when the response had no videos and is
                            // hidden otherwise, so a later response can switch it either way.
                            if (videoAdapter.data.size == 0) {
                                getCachedView(R.id.movie_empty_view)!!.visibility = View.VISIBLE
                            } else {
                                getCachedView(R.id.movie_empty_view)!!.visibility = View.GONE
                            }

                            if (photoAdapter.data.size == 0) {
                                getCachedView(R.id.album_empty_view)!!.visibility = View.VISIBLE
                            } else {
                                getCachedView(R.id.album_empty_view)!!.visibility = View.GONE
                            }

                        }

                        else -> {
                            ToastUtil.show(this@UserInformationActivity, it.msg)
                        }
                    }
                },
                {}
            )
    }

    /**
     * Loads the avatar as a bitmap into the header view, with the placeholder both while loading
     * and on failure; bindUserInfo builds url by joining visitPath and headImage with no separator
     * added.
     */
    private fun loadHeaderImage(url: String) {
        //设置头像
        Glide.with(this).asBitmap().load(url).placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder)
            .into(getCachedView(R.id.user_information_header) as SquareImageView)
    }

    /**
     * Both listeners dismiss the popup before acting: report opens "/main/friend/report" with
     * user_id, and blacklist calls requestBlacklist.
     */
    private fun showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = MoreMenuPopup(this@UserInformationActivity)
            moreMenu!!.setReportListener(View.OnClickListener {
                moreMenu?.dismiss()
                Router.getInstance().build("/main/friend/report")
                    .withString("user_id", userId)
                    .navigation()
            })
            moreMenu?.setBlacklistListener(View.OnClickListener {
                moreMenu?.dismiss()
                requestBlacklist()
            })
        }
        // The more button is passed on every call, whether the popup was just built or reused.
        moreMenu?.showMenu(getCachedView(R.id.user_in_more) as LinearLayoutCompat)
    }

    /**
     * Writes one profile into the views on each "200" response of loadUserInfo, then starts the
     * dependent loads at its end.
     */
    private fun bindUserInfo(data: OtherUserEntity.Data) {
        userData = data

        val userManager	  = UserManager.instance
        // When the profile is the signed-in user's own, the follow icon, bottom bar and more menu
        // are hidden, and the later branches never make them visible again.
        if (userManager.getUserInfo()?.userId == data.userInfo.userId) {
            getCachedView(R.id.user_information_focus)!!.visibility = View.GONE
            getCachedView(R.id.user_info_bottom_bar)!!.visibility = View.GONE
            getCachedView(R.id.user_in_more)!!.visibility = View.GONE
        }

        (getCachedView(R.id.age_text_item_recommend_list) as AppCompatTextView).apply {
            text =
                TimeFormatter.convertAgeYear(data.userInfo.birthyear)
        }
        //设置头像
        loadHeaderImage(data.visitPath + data.userInfo.headImage)
        (getCachedView(R.id.user_information_name) as FontWeightTextView).apply {
            text = data.userInfo.userName
            isSelected = true
        }
        (getCachedView(R.id.user_information_charge) as AppCompatTextView).apply {
            text = data.userInfo.chre
        }
        (getCachedView(R.id.user_information_id) as FontWeightTextView).apply {
            text = getString(R.string.user_info_id_format, data.userInfo.showId)
        }
        (getCachedView(R.id.user_info_height_text) as AppCompatTextView).apply {
            // The unit is appended before formatting, e.g. stature 170 becomes "170cm" inside
            // user_info_height_format.
            text = getString(R.string.user_info_height_format, data.userInfo.stature.toString() + "cm")
        }
        (getCachedView(R.id.user_info_weight_text) as AppCompatTextView).apply {
            text = getString(R.string.user_info_weight_format, data.userInfo.weight.toString() + "kg")
        }
        (getCachedView(R.id.user_info_marriage_text) as AppCompatTextView).apply {
            // The status code is looked up in EmotionDictionary.dictionary; a null dictionary or a
            // missing key passes null, which formats as "null".
            text = getString(
                R.string.user_info_marriage_format,
                EmotionDictionary.dictionary?.get(data.userInfo.emotionStatus)
            )
        }
        (getCachedView(R.id.user_info_job_text) as AppCompatTextView).apply {
            // An empty job is shown as "保密" instead.
            val jobStr = if (data.userInfo.job.isEmpty()) {
                "保密"
            } else {
                data.userInfo.job
            }
            text = getString(R.string.user_info_job_format, jobStr)
        }
        (getCachedView(R.id.user_info_summary_text) as AppCompatTextView).apply {
            text = getString(R.string.user_info_summary_format, data.userInfo.autograph.toString())
        }

        // The local copy shadows the field: the "chatStatus" extra wins, else the profile's value.
        // "0", "1" and "2" select offline, online and busy; any other value leaves the state view
        // as the layout has it.
        var chatStatus = this.chatStatus ?: data.userInfo.chatStatus
        if (chatStatus != null) {
            when (chatStatus) {
                "0" -> {
                    (getCachedView(R.id.user_info_state) as LinearLayoutCompat)
                        .setBackgroundResource(R.drawable.bg_user_state_offline)
                    (getCachedView(R.id.user_info_state_text) as FontWeightTextView)
                        .apply {
                            text = getString(R.string.user_state_offline)
                        }
                }

                "1" -> {
                    (getCachedView(R.id.user_info_state) as LinearLayoutCompat)
                        .setBackgroundResource(R.drawable.bg_user_state_online)
                    (getCachedView(R.id.user_info_state_text) as FontWeightTextView)
                        .apply {
                            text = getString(R.string.user_state_online)
                        }
                }

                "2" -> {
                    (getCachedView(R.id.user_info_state) as LinearLayoutCompat)
                        .setBackgroundResource(R.drawable.bg_user_state_busy)
                    (getCachedView(R.id.user_info_state_text) as FontWeightTextView)
                        .apply {
                            text = getString(R.string.user_state_busy)
                        }
                }
            }
        }

        // With the "switch" flag off, the state is forced to offline whatever the branch above
        // chose.
        if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            (getCachedView(R.id.user_info_state) as LinearLayoutCompat)
                .setBackgroundResource(R.drawable.bg_user_state_offline)
            (getCachedView(R.id.user_info_state_text) as FontWeightTextView)
                .apply {
                    text = getString(R.string.user_state_offline)
                }
        }
        
        // Sex "1" takes the male branch; every other value, including an empty one, takes the
        // female branch.
        if (data.userInfo.sex == "1") {
            getCachedView(R.id.user_info_female_display)!!.visibility = View.GONE
            getCachedView(R.id.user_information_charge)!!.visibility = View.GONE
            getCachedView(R.id.user_information_charge_unit)!!.visibility = View.GONE
            
            // With the flag off, the bottom bar is swapped for the closure bar.
            if (!FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                getCachedView(R.id.user_info_bottom_bar)!!.visibility = View.GONE
                getCachedView(R.id.user_info_bottom_bar_closure)!!.visibility = View.VISIBLE
            }
            
            // The say-hi button is visible only with the flag on.
            getCachedView(R.id.user_information_hi)!!.visibility = 
                if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
                View.VISIBLE else View.GONE

            (getCachedView(R.id.age_container_item_recommend_list) as LinearLayoutCompat)
                .setBackgroundResource(R.drawable.bg_age_tag_male)
            //设置性别图片
            (getCachedView(R.id.age_image_item_recommend_list) as AppCompatImageView)
                .setImageResource(R.mipmap.ic_age_male)
        }
        else {
            // With the flag on, the charge and its unit are shown; with it off, the gift section
            // and charge are hidden and the closure bar replaces the bottom bar.
            if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
                getCachedView(R.id.user_information_charge)!!.visibility = View.VISIBLE
                getCachedView(R.id.user_information_charge_unit)!!.visibility = View.VISIBLE
            } else {
                getCachedView(R.id.user_info_gift_root_view)!!.visibility = View.GONE
                getCachedView(R.id.user_information_charge)!!.visibility = View.GONE
                getCachedView(R.id.user_information_charge_unit)!!.visibility = View.GONE
                getCachedView(R.id.user_info_bottom_bar)!!.visibility = View.GONE
                getCachedView(R.id.user_info_bottom_bar_closure)!!.visibility = View.VISIBLE
            }
            
            getCachedView(R.id.user_info_female_display)!!.visibility = View.VISIBLE

            (getCachedView(R.id.age_container_item_recommend_list) as LinearLayoutCompat)
                .setBackgroundResource(R.drawable.bg_age_tag_female)
            //设置性别图片
            (getCachedView(R.id.age_image_item_recommend_list) as AppCompatImageView)
                .setImageResource(R.mipmap.ic_age_female)

            // Only goddessFlag "0" hides the level badge; any other value shows it.
            if (data.userInfo.goddessFlag == "0") {
                getCachedView(R.id.user_info_level)!!.visibility = View.GONE
            } else {
                getCachedView(R.id.user_info_level)!!.visibility = View.VISIBLE
                (getCachedView(R.id.user_info_level) as AppCompatImageView)
                    .setImageResource(R.mipmap.ic_goddess_level)
            }
        }
        // Only isFollow 1 shows the followed icon, while the click handler in initData treats only
        // 0 as not followed and sends unfollow for anything else.
        if (data.isFollow == 1) {
            (getCachedView(R.id.user_information_focus) as AppCompatImageView)
                .apply {
                    setImageResource(R.mipmap.ic_followed)
                }
        } else {
            (getCachedView(R.id.user_information_focus) as AppCompatImageView)
                .apply {
                    setImageResource(R.mipmap.ic_follow_add)
                }
        }

        // The follow-up loads use the userId from the response, while recordProfileView and the
        // click handlers use the userId field.
        loadSecretFiles(data.userInfo.userId)
        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            loadGifts(data.userInfo.userId)
        }

        addLabels(data.userInfo.label)

        // Sent after the views are filled, once per bound profile.
        recordProfileView()
    }

    // 记录访客
    private fun recordProfileView() {
        // Posts to the visit endpoint, V2 when the flag is on, with the userId field as dUserId.
        val request = HttpRequest.postEncryptJson(
            if (FeatureSwitchHelper.getInstance()
                    .getBoolean("switch")
            ) {
                AppUrls.visitV2()
            } else {
                AppUrls.visit()
            }
        ).add(
            "dUserId", userId
        )
        val observable = request.asClass(OtherUserEntity::class.java)
        // Subscribed with no callbacks and without HttpLifecycle.bind, so the result is never
        // read.
        observable.subscribe()
    }

    private lateinit var giftAdapter: GiftInformationItemAdapter

    /**
     * Horizontal gift strip with 13dp item spacing; layout_gift_empty shows while the adapter has
     * no data.
     */
    private fun initGiftList() {
        giftAdapter = GiftInformationItemAdapter()
        val recyclerView = getCachedView(R.id.recycler_gift) as RecyclerView
        recyclerView.apply {
            adapter = giftAdapter
            setHasFixedSize(true)
            addItemDecoration(GridSpacingItemDecoration(DensityUtils.dp2px(13.0f), 0))
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        giftAdapter.setEmptyView(R.layout.layout_gift_empty)
    }

    private fun initLabelList() {
        // The adapter gets the shared labels list, which addLabels appends to later.
        labelAdapter = LabelInformationItemAdapter(labels)
        // Flow layout with 15dp and 10dp spacing; layout_label_empty shows while there are no
        // labels.
        val flowLayoutManager = FlowLayoutManager()
        val flowItemDecoration =
            GridSpacingItemDecoration(DensityUtils.dp2px(15.0f), DensityUtils.dp2px(10.0f))
        val recyclerView = getCachedView(R.id.recycler_label) as RecyclerView
        recyclerView.apply {
            adapter = labelAdapter
            setHasFixedSize(true)
            layoutManager = flowLayoutManager
            addItemDecoration(flowItemDecoration)
        }
        labelAdapter.setEmptyView(R.layout.layout_label_empty)
    }

    private fun initPhotoList() {
        // 相册
        photoAdapter = AlbumDisplayAdapter()
        // Three-column grid with 4dp gaps; loadSecretFiles gives it at most three items, so a
        // single row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        var spaceItemDecoration: com.luck.picture.lib.decoration.GridSpacingItemDecoration
        spaceItemDecoration =
            com.luck.picture.lib.decoration.GridSpacingItemDecoration(3, DensityUtils.dp2px(4.0f), false)

        val recyclerView = getCachedView(R.id.recycler_album) as RecyclerView
        recyclerView.apply {
            adapter = photoAdapter
            setHasFixedSize(true)
            addItemDecoration(spaceItemDecoration)
            setLayoutManager(gridLayoutManager)
        }
    }

    private fun initVideoList() {
        videoAdapter = VideoDisplayAdapter()
        // Same three-column 4dp grid as the album, fed at most three videos.
        val gridLayoutManager = GridLayoutManager(this, 3)
        var spaceItemDecoration: com.luck.picture.lib.decoration.GridSpacingItemDecoration
        spaceItemDecoration =
            com.luck.picture.lib.decoration.GridSpacingItemDecoration(3, DensityUtils.dp2px(4.0f), false)

        val recyclerView = getCachedView(R.id.recycler_video) as RecyclerView
        recyclerView.apply {
            adapter = videoAdapter
            setHasFixedSize(true)
            addItemDecoration(spaceItemDecoration)
            setLayoutManager(gridLayoutManager)
        }
    }

    private lateinit var videoAdapter: VideoDisplayAdapter
    private lateinit var photoAdapter: AlbumDisplayAdapter

    /**
     * Wires all click handlers and uses videoAdapter and photoAdapter, so it must run after
     * initView has created them; the video-call button, unlike the profile buttons, does not wait
     * for userData and passes userId.toString(), which is "null" for a null id.
     */
    override fun initData() {
        (getCachedView(R.id.toolbar_user_back) as LinearLayoutCompat).setOnClickListener {
            finish()
        }
        (getCachedView(R.id.user_in_more) as LinearLayoutCompat).setOnClickListener {
            showMoreMenu()
        }
        (getCachedView(R.id.user_information_hi) as LinearLayoutCompat).setOnClickListener {
            // Say-hi goes to ActionManager with the userId field.
            ActionManager.getInstance().sayHi(this, userId)
        }

        // Any video cell opens the full "/main/user/video" page for this user; the position is
        // ignored.
        videoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                Router.getInstance().build("/main/user/video")
                    .withString("user_id", userId)
                    .navigation()
            }
        })
        // Likewise, any album cell opens "/main/user/album" for this user.
        photoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                Router.getInstance().build("/main/user/album")
                    .withString("user_id", userId)
                    .navigation()
            }
        })

        (getCachedView(R.id.user_information_focus) as AppCompatImageView).setOnClickListener {
            // Ignored until a profile has loaded; isFollow 0 sends the follow endpoint and any
            // other value the unfollow one, each V2 when the flag is on.
            if (userData != null) {
                if (userData?.isFollow == 0) {
                    // 可以执行关注
                    sendFollowRequest(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
                        AppUrls.followUserV2() else AppUrls.followUser())
                } else {
                    sendFollowRequest(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
                        AppUrls.unfollowUserV2() else AppUrls.unfollowUser())
                }
            }
        }

        (getCachedView(R.id.button_message_user_info) as CardView).setOnClickListener {
            // Both message buttons open the same conversation with the loaded profile's id and
            // name, and do nothing before it loads.
            if (userData != null) {
                ChatMessageManager.getInstance().startConversation(
                    this@UserInformationActivity,
                    userData?.userInfo?.userId,
                    userData?.userInfo?.userName
                )
            }
        }
        (getCachedView(R.id.button_message_user_info_closure) as CardView).setOnClickListener {
            if (userData != null) {
                ChatMessageManager.getInstance().startConversation(
                    this@UserInformationActivity,
                    userData?.userInfo?.userId,
                    userData?.userInfo?.userName
                )
            }
        }
        (getCachedView(R.id.button_gift_user_info) as CardView).setOnClickListener {
            // Opens the gift popup for the loaded profile, passing the gift button itself as the
            // view.
            if (userData != null) {
                GiftNotifier.getInstance()
                    .openGiftPopup(
                    this@UserInformationActivity,
                    getCachedView(R.id.button_gift_user_info) as CardView,
                    userData!!,
                    false
                )
            }
        }
        (getCachedView(R.id.button_video_user_info) as LinearLayoutCompat).setOnClickListener{
            //发起视频通话
            CallLauncher.getInstance().startCall(this,userId.toString())
        }
    }

    /**
     * Follows or unfollows; the outcome is inferred by comparing uri with the current follow
     * endpoint, so the "switch" flag must read the same at send and response time. Codes other
     * than "200" are ignored.
     */
    private fun sendFollowRequest(uri: String) {
        HttpLifecycle.bind(HttpRequest.postEncryptJson(uri).add("dUserId", userId)
            .asClass(SignInfoEntity::class.java), this).subscribe({
                when (it.code) {
                    "200" -> {
                        // E.g. with the flag on, uri == followUserV2() means a follow, so isFollow
                        // becomes 1 and the icon turns to followed; unfollowUserV2() fails the
                        // test and resets it to 0.
                        if (uri == if (FeatureSwitchHelper.getInstance().getBoolean("switch"))
                                AppUrls.followUserV2() else AppUrls.followUser()) {
                            userData?.isFollow = 1
                            (getCachedView(R.id.user_information_focus) as AppCompatImageView).apply {
                                setImageResource(R.mipmap.ic_followed)
                            }
                            ToastUtil.show(this, "关注成功")
                        } else {
                            userData?.isFollow = 0
                            (getCachedView(R.id.user_information_focus) as AppCompatImageView).apply {
                                setImageResource(R.mipmap.ic_follow_add)
                            }
                            ToastUtil.show(this, "已取消关注")
                        }
                    }
                }
            })
    }

    /**
     * Posts the blacklist request to the signInfo endpoint, V2 when the flag is on; a non-"200"
     * code shows msg.
     */
    private fun requestBlacklist() {
        HttpLifecycle.bind(HttpRequest.postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) 
            AppUrls.signInfoV2() else AppUrls.signInfo()).add("dUserId", userId)
            .asClass(SignInfoEntity::class.java), this).subscribe({
                when (it.code) {
                    "200" -> {
                        // The success toast stays; dismissAll closes what else is open.
                        ToastUtil.show(this, "已将用户放入黑名单")
                        ToastUtil.dismissAll(this)
                    }

                    else -> {
                        ToastUtil.show(this, it.msg)
                    }
                }
            })
    }

    /**
     * Returns the view for id, finding it once and caching it; a missing id is looked up again on
     * every call, because getOrPut treats a stored null as absent.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }

}
