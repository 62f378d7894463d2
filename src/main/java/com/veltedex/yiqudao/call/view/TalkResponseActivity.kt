/*
 * Shows a summary of a finished call and sends the user's evaluation of it. initView wires the
 * toolbar, the pleased and not-pleased choices, the rating bar and the submit button. initData
 * starts loadCallInfo, which sends two encrypted POST requests: call details by callId and the
 * other user's profile by calledId. It fills the views as each reply arrives. The screen's state
 * is shared across these steps: callId and calledId are injected from the intent and injected
 * again in onNewIntent, rating comes from the rating bar, and the pleased choice is kept as a tag
 * on a layout. submitEvaluation reads that state and closes the screen.
 */
package com.veltedex.yiqudao.call.view

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.CallInfoEntity
import com.veltedex.yiqudao.entity.OtherUserEntity
import kotlinx.android.synthetic.main.activity_talk_response.*
import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import unnamed.FeatureSwitchHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.Router
import com.bumptech.glide.Glide
import io.reactivex.rxjava3.core.Observable
import unnamed.TimeFormatter
import unnamed.ToastUtil
import unnamed.UserManager

@Route(path = "/home/call/chat_response")
class TalkResponseActivity : BaseActivity() {
    /**
     * The other party's user id, sent as dUserId. It starts as an empty string, but injection sets
     * it to null when the intent lacks the extra.
     */
    @JvmField
    @Autowired(name = "called_id")
    var calledId: String? = ""
    @JvmField
    @Autowired(name = "call_id")
    var callId: String? = ""
    /**
     * Whole stars from the rating bar, truncated toward zero, so 3.5 becomes 3. It stays 0 until
     * the user touches the bar.
     */
    private var rating = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_talk_response
    }

    override fun initData() {
        loadCallInfo()
    }

    override fun initView() {
        setSupportActionBar(toolbar_evaluation)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        toolbar_evaluation.setNavigationOnClickListener { finish() }
        response_call_evaluation_pleased_layout.setOnClickListener { highlightPleasedChoice(true) }
        response_call_evaluation_pleased_not_layout.setOnClickListener { highlightPleasedChoice(false) }
        // The listener's own rating parameter shadows the field, so the assignment below needs the
        // this@ qualifier.
        response_rating_bar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                val star = rating.toInt()
                this@TalkResponseActivity.rating = star
            }
        talk_response_submit.setOnClickListener { submitEvaluation() }
        // The extra evaluation section shows only when the current user's sex is "1". A missing
        // user info hides it.
        response_call_woman_evaluation.visibility =
            if ("1" == UserManager.instance.getUserInfo()?.sex) View.VISIBLE else View.GONE
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent's call_id and called_id replace the fields, then both requests reload.
        setIntent(intent)
        Router.getInstance().inject(this)
        loadCallInfo()
    }

    private fun submitEvaluation() {
        // The tag is only set by highlightPleasedChoice, which stores a Boolean on the pleased
        // layout for either choice; its string form "true" becomes callStatus 1, and anything else,
        // no choice included, becomes 0.
        val callStatus =
            java.lang.Boolean.parseBoolean(response_call_evaluation_pleased_layout.tag?.toString())
        // The request sends callId (possibly null), the star count and the pleased flag as 1 or 0.
        val request: HttpRequest = HttpRequest.postEncryptJson(ApiUrls.UserEvaluateCall)
        request.add("callId", callId)
        request.add("userStars", rating)
        request.add("callStatus", if (callStatus) 1 else 0)
        val evaluation = request.asClass(BaseEntity::class.java)
        // The screen finishes on success, on a non-200 code and on error alike. Only code "200"
        // shows the success toast.
        HttpLifecycle.bind(evaluation, this).subscribe(Consumer<BaseEntity> {
            if (it.code == "200") {
                ToastUtil.show(this, "评价成功")
            }
            finish()
        }, Consumer {
            finish()
        })

    }

    private fun highlightPleasedChoice(isPleased: Boolean) {
        // Reset both choices first, then highlight the selected one
        response_call_evaluation_pleased_not_layout.setBackgroundResource(R.drawable.bg_evaluation_unselected)
        response_call_evaluation_pleased_not_title.setTextColor(
            ContextCompat.getColor(
                baseContext,
                R.color.evaluation_title_unselected
            )
        )
        response_call_evaluation_pleased_layout.setBackgroundResource(R.drawable.bg_evaluation_unselected)
        response_call_evaluation_pleased_title.setTextColor(
            ContextCompat.getColor(
                baseContext,
                R.color.evaluation_title_unselected
            )
        )
        // This tag records the choice on the pleased layout for both answers; submitEvaluation
        // reads it later.
        response_call_evaluation_pleased_layout.tag = isPleased
        if (isPleased) {
            response_call_evaluation_pleased_layout.setBackgroundResource(R.drawable.bg_evaluation_selected)
            response_call_evaluation_pleased_title.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.evaluation_title_selected
                )
            )
        } else {
            response_call_evaluation_pleased_not_layout.setBackgroundResource(R.drawable.bg_evaluation_selected)
            response_call_evaluation_pleased_not_title.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.evaluation_title_selected
                )
            )
        }
    }

    private fun loadCallInfo() {
        // The wait dialog is hidden only by the error or completion callback below. The merged
        // stream completes after both requests complete, and an error from either ends it.
        showWaitDialog()
        val getCallInfo: HttpRequest = HttpRequest.postEncryptJson(ApiUrls.CallInfo)
        getCallInfo.add("callId", callId)

        val getCallInfoByCallId = getCallInfo.asClass(CallInfoEntity::class.java)
        val userInfoRequest =
            HttpRequest.postEncryptJson(if (FeatureSwitchHelper.getInstance().getBoolean("switch")) ApiUrls.NewOtherUserInfo else ApiUrls.OtherUserInfo)
        userInfoRequest.add("dUserId", calledId)
        // merge emits the replies in arrival order, not request order, so the subscriber tells
        // them apart by type.
        val callInfoAndUser = Observable.merge(getCallInfoByCallId, userInfoRequest.asClass(OtherUserEntity::class.java))
        HttpLifecycle.bind(callInfoAndUser, this)
            .subscribe(Consumer<Any?> { response ->
                if (response is CallInfoEntity) {
                    talk_response_money.text = response.data.juzi.toString()
                    talk_response_end_time.text =
                        TimeFormatter.formatTime(java.lang.Long.parseLong(response.data.etime)) + " 挂断"
                    talk_response_time.text = TimeFormatter.format(response.data.callTimeTotal)
                    // juziStatus 1 labels the amount as earned; any other value labels it as
                    // spent.
                    if (response.data.juziStatus == 1) {
                        talk_response_money_type.text = "本次通话获得桔子"
                    } else {
                        talk_response_money_type.text = "本次通话消费桔子"
                    }
                } else if (response is OtherUserEntity) {
                    val rivUserHead = findViewById<RoundedImageView>(R.id.riv_user_head)
                    // The !! throws when the reply carries no userInfo.
                    response_name.text = response.data.userInfo!!.userName
                    // The avatar path is visitPath and headImage joined with no separator, so
                    // "img/" and "a.png" give "img/a.png". The placeholder shows while loading and
                    // on failure.
                    Glide
                        .with(this)
                        .load(response.data.visitPath + response.data.userInfo!!.headImage)
                        .placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder)
                        .into(rivUserHead)
                }
            }, Consumer {
                hideWait()
            }, Action {
                hideWait()
            })

    }
}
