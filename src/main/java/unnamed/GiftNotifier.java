/*
 * Runs gift effects through a single shared instance with two queues on the current host layout.
 * The first queue, views, holds banner views that slide in and out one at a time. The second,
 * pendingUrls, holds animation URLs that GiftMediaTask plays in order. Hosts form a stack: the
 * newest attached layout is current, and removing it falls back to the previous one. Sending a
 * gift runs in steps: requestUserInfo, then the gift popup, then sendGift, then handleGiftResult,
 * which adds a banner or queues an animation. UI work is posted to the main thread.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.veltedex.yiqudao.R;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.kongzue.dialog.v3.CustomDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.veltedex.yiqudao.app.App;
import com.veltedex.yiqudao.entity.BasicEntity;
import com.veltedex.yiqudao.entity.GivingGiftEntity;
import com.veltedex.yiqudao.entity.OtherUserEntity;
import com.veltedex.yiqudao.entity.PushEntity;
import com.veltedex.yiqudao.gift.widget.GiftPopup;
import com.veltedex.yiqudao.gift.widget.NumberTextView;
import unnamed.ApiUrls.AppUrls;

import java.util.ArrayList;
import java.util.List;

public class GiftNotifier {
    /**
     * Set by GiftMediaTask for the SVGA item that is playing, and cleared when it finishes so host
     * changes do not stop a finished view.
     */
    public SVGAImageView svgaView;
    /**
     * Null while no host is attached; the playback callbacks check for this before removing views.
     */
    public RelativeLayout currentLayout;
    public View currentView;
    /**
     * Banner queue whose head is on screen or next to show; an entry leaves only when its
     * slide-out ends, or when setLayout or removeLayout drops the view that was showing.
     */
    public List<View> views = new ArrayList();
    /**
     * Animation queue whose head is the URL now playing; the end and failure callbacks remove it,
     * so size 1 means one item is playing with none waiting.
     */
    public List<String> pendingUrls = new ArrayList();
    /**
     * Stack of attached hosts; the last element becomes current when the top one is removed.
     */
    public List<RelativeLayout> layouts = new ArrayList();

    /**
     * The nested holder is initialised on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    public static class Holder {
        public static final GiftNotifier INSTANCE = new GiftNotifier();

        public static GiftNotifier get() {
            return INSTANCE;
        }
    }

    public static GiftNotifier getInstance() {
        return Holder.get();
    }

    public boolean isQueueEmpty() {
        // True only when nothing is playing and nothing is waiting, because the head stays in the
        // list while it plays.
        return this.pendingUrls.size() < 1;
    }

    public void setLayout(Context context, RelativeLayout layout) {
        SVGAImageView sVGAImageView = this.svgaView;
        if (sVGAImageView != null) {
            // Passing true also clears the last frame, so the interrupted animation leaves nothing
            // behind on the old host.
            sVGAImageView.stopAnimation(true);
        }
        RelativeLayout relativeLayout = this.currentLayout;
        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
        }
        if (this.views.size() > 0) {
            // Drops the banner that was showing so it is not shown again; the next banner in the
            // queue starts on the new host.
            this.views.remove(this.currentView);
        }
        this.layouts.add(layout);
        this.currentLayout = layout;
        slideIn(context);
        // The head URL was never removed, so the interrupted animation starts over from the
        // beginning in the new host.
        playNext();
    }

    /**
     * Detaches a host and resumes both queues on the previous one, or leaves them paused when none
     * remains.
     */
    public void removeLayout(Context context, RelativeLayout layout) {
        if (this.views.size() > 0) {
            this.views.remove(this.currentView);
        }
        SVGAImageView sVGAImageView = this.svgaView;
        if (sVGAImageView != null) {
            sVGAImageView.stopAnimation(true);
        }
        layout.removeAllViews();
        this.layouts.remove(layout);
        // With no host left, both queues keep their entries and resume on the next setLayout call.
        if (this.layouts.size() < 1) {
            this.currentLayout = null;
            return;
        }
        List<RelativeLayout> list = this.layouts;
        this.currentLayout = list.get(list.size() - 1);
        slideIn(context);
        playNext();
    }

    /**
     * Size below 2 after adding means the queue was empty. For example, with [a] playing, adding b
     * gives size 2 and nothing is posted; b plays when a's callback removes a and calls playNext.
     */
    public void enqueueUrl(String url) {
        this.pendingUrls.add(url);
        if (this.pendingUrls.size() < 2) {
            playNext();
        }
    }

    /**
     * Peeks at the head without removing it; removal happens in the end and failure callbacks,
     * which then call this again.
     */
    public void playNext() {
        if (this.pendingUrls.size() < 1) {
            return;
        }
        MainThreadExecutor.post(new GiftMediaTask(this, this.pendingUrls.get(0)));
    }

    /**
     * Shows the first queued banner: it slides in from the right edge over 1 s, stays 3 s, then
     * slides out, and slideOut calls this again for the next one. With no host attached the banner
     * waits in the queue until setLayout calls this again.
     */
    public void slideIn(Context context) {
        // Without a host the banner stays queued, and setLayout or removeLayout calls this again.
        if (this.views.size() < 1 || this.currentLayout == null) {
            return;
        }
        this.currentView = this.views.get(0);
        this.currentLayout.addView(this.currentView);
        // The start offset is the screen width minus the host's x position, so the banner enters
        // from the right screen edge. With width 1080 and host x 40, it starts 1040 px right of
        // its final place.
        TranslateAnimation translateAnimation = new TranslateAnimation(context.getResources().getDisplayMetrics().widthPixels - this.currentLayout.getX(), 0.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(1000L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only onFinish matters; the ticks every 1 s are ignored, so the banner rests for
                // 3 s.
                new CountDownTimer(3000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The fields are read again at finish, because the host or banner may have
                        // changed during the 3 s pause.
                        if (GiftNotifier.this.currentLayout != null && GiftNotifier.this.currentView != null) {
                            GiftNotifier.this.slideOut(GiftNotifier.this.currentLayout, GiftNotifier.this.currentView, -GiftNotifier.this.currentView.getWidth());
                        }
                    }
                }.start();
            }
        });
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        // Keeps the view at its end position after the animation instead of snapping back.
        translateAnimation.setFillAfter(true);
        this.currentView.startAnimation(translateAnimation);
    }

    /**
     * Slides the banner left by fromX pixels over 500 ms, then removes it and shows the next
     * queued banner. The application context is used because the starting activity may be gone by
     * then.
     */
    public final void slideOut(final RelativeLayout layout, final View itemView, int fromX) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, fromX, 0.0f, 0.0f);
        translateAnimation.setDuration(500L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (layout != null && itemView != null) {
                    layout.removeView(itemView);
                    // If setLayout already dropped this view, the remove does nothing, but slideIn
                    // still runs for the new head.
                    GiftNotifier.this.views.remove(itemView);
                }
                GiftNotifier.this.slideIn(App.Companion.getApplication());
            }
        });
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setFillAfter(true);
        itemView.startAnimation(translateAnimation);
    }

    public final void showToast(Context context, String msg) {
        // A null or empty message falls back to the generic send-failed string; posting makes this
        // callable from network callbacks.
        MainThreadExecutor.post(() -> {
            ToastUtil.show(context, msg == null || msg.isEmpty() ? context.getString(R.string.gift_send_failed) : msg);
        });
    }

    /**
     * Arguments are reordered on the way through: addGiftItem takes the image, gift URL, name and
     * count.
     */
    public void showGiftItem(Context context, String userName, String sendUserImage, String giftUrl, String giftNum) {
        MainThreadExecutor.post(() -> {
            addGiftItem(context, sendUserImage, giftUrl, userName, giftNum);
        });
    }

    public void showPushItem(Context context, PushEntity pushEntity) {
        MainThreadExecutor.post(() -> {
            addPushItem(context, pushEntity);
        });
    }

    public void requestUserInfo(AppCompatActivity activity, View view, String userId, boolean calling) {
        // The "switch" feature flag selects which user-info endpoint is used.
        HttpRequest req = HttpRequest.postEncryptJson(FeatureSwitchHelper.getInstance().getBoolean("switch") ? AppUrls.switchedUserInfoUrl() : AppUrls.userInfoUrl());
        req.add("dUserId", userId);
        // Success opens the gift popup; any error shows only the generic failure toast.
        req.asClass(OtherUserEntity.class).subscribe(entity -> onUserInfoLoaded(activity, view, calling, entity), err -> onUserInfoError(activity, err));
    }

    public void openGiftPopup(AppCompatActivity activity, View view, OtherUserEntity.Data user, boolean calling) {
        MainThreadExecutor.post(() -> {
            showGiftMenu(activity, user, calling, view);
        });
    }

    private void addPushItem(Context context, PushEntity pushEntity) {
        View itemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_gift_push, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 120 px top margin is in raw pixels, not dp.
        params.setMargins(0, 120, 0, 0);
        itemView.setLayoutParams(params);
        RoundedImageView headImageView = itemView.findViewById(R.id.iv_giftpush_head_image);
        Glide.with(context.getApplicationContext()).load(pushEntity.getVisitPath() + pushEntity.getUserImage()).placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder).into(headImageView);
        TextView nickNameTv = itemView.findViewById(R.id.tv_giftpush_nickname);
        nickNameTv.setText(pushEntity.getUserName() + " 赠送");
        ImageView giftImageView = itemView.findViewById(R.id.iv_giftpush_gift_image);
        Glide.with(context.getApplicationContext()).load(pushEntity.getVisitPath() + pushEntity.getGiftImage()).placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder).into(giftImageView);
        NumberTextView giftCountTv = itemView.findViewById(R.id.tv_giftpush_gift_count);
        // The numeric count is turned into text for the counter view.
        giftCountTv.setNumber(String.valueOf(pushEntity.getGiftNum()));
        this.views.add(itemView);
        // Size below 2 means this is the only banner, so it starts now; otherwise the slideOut
        // chain reaches it.
        if (this.views.size() < 2) {
            slideIn(context);
        }
    }

    private void addGiftItem(Context context, String sendUserImage, String giftUrl, String userName, String giftNum) {
        View itemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_gift_send, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 120, 0, 0);
        itemView.setLayoutParams(params);
        RoundedImageView headImageView = itemView.findViewById(R.id.iv_gift_head_image);
        Glide.with(context.getApplicationContext()).load(sendUserImage).placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder).into(headImageView);
        ImageView giftImageView = itemView.findViewById(R.id.iv_gift_image);
        Glide.with(context.getApplicationContext()).load(giftUrl).placeholder(R.mipmap.ic_avatar_placeholder).error(R.mipmap.ic_avatar_placeholder).into(giftImageView);
        TextView nickNameTv = itemView.findViewById(R.id.tv_gift_nickname);
        nickNameTv.setText(userName);
        NumberTextView giftCount = itemView.findViewById(R.id.tv_gift_count);
        giftCount.setNumber(giftNum);
        this.views.add(itemView);
        if (this.views.size() < 2) {
            slideIn(context);
        }
    }

    private void onUserInfoLoaded(AppCompatActivity activity, View view, boolean calling, OtherUserEntity response) throws Throwable {
        openGiftPopup(activity, view, response.getData(), calling);
    }

    private void onUserInfoError(AppCompatActivity activity, Throwable err) throws Throwable {
        showToast(activity, "");
    }

    private void showGiftMenu(AppCompatActivity activity, OtherUserEntity.Data user, boolean calling, View view) {
        // The endpoint is fixed when the popup opens, so a flag change while it is open does not
        // affect sends.
        String giftEndpoint = FeatureSwitchHelper.getInstance().getBoolean("switch") ? AppUrls.giveGiftUrlAlt() : AppUrls.giveGiftUrl();
        // Each selection in the popup sends one request with the chosen gift and count.
        new GiftPopup(activity, (gift, count) -> {
            sendGift(giftEndpoint, user, calling, activity, gift, count);
        }).showAsDropDown(view, 80, 0, 0);
    }

    private void sendGift(String endpoint, OtherUserEntity.Data user, boolean calling, AppCompatActivity activity,
                          BasicEntity.Data.GiftInfo gift, int count) {
        HttpRequest req = HttpRequest.postEncryptJson(endpoint);
        req.add("dUserId", user.getUserInfo().getUserId());
        req.add("giftNum", count);
        req.add("giftId", gift.getId());
        // callFlag is 1 when the gift is sent during a call and 0 otherwise.
        req.add("callFlag", calling ? 1 : 0);

        req.asClass(GivingGiftEntity.class).subscribe(
                result -> handleGiftResult(activity, gift, user, count, result),
                err -> onGiftError(activity, err)
        );
    }

    private void onGiftError(AppCompatActivity activity, Throwable err) throws Throwable {
        Logger.log(err.fillInStackTrace());
        showToast(activity, "");
    }

    private void handleGiftResult(AppCompatActivity activity, BasicEntity.Data.GiftInfo gift,
                                  OtherUserEntity.Data user, int count, GivingGiftEntity result) throws Throwable {
        // The code is compared as the string "200"; any other code shows the server's message.
        if ("200".equals(result.getCode())) {
            // Any paySuccess value other than 1 opens the recharge dialog instead.
            if (result.getData().getPaySuccess() == 1) {
                showToast(activity, "赠送成功");
                // With no animation, a chat message with an empty animation field and a banner are
                // sent. With a .gif or .svg animation, the message carries its URL and the URL is
                // queued. Any other animation path gets only the success toast.
                if (gift.getAnimationImage() == null || gift.getAnimationImage().isEmpty()) {
                    ChatMessageManager.getInstance().sendGiftMessage(
                            user.getUserInfo().getUserId(),
                            user.getVisitPath() + gift.getImage(),
                            count, "");
                    showGiftItem(activity, user.getUserInfo().getUserName(),
                            user.getVisitPath() + user.getUserInfo().getHeadImage(),
                            user.getVisitPath() + gift.getImage(),
                            String.valueOf(count));
                } else if (gift.getAnimationImage().contains(".gif") || gift.getAnimationImage().contains(".svg")) {
                    ChatMessageManager.getInstance().sendGiftMessage(
                            user.getUserInfo().getUserId(),
                            user.getVisitPath() + gift.getImage(),
                            count,
                            user.getVisitPath() + gift.getAnimationImage());
                    enqueueUrl(user.getVisitPath() + gift.getAnimationImage());
                }
            } else {
                showRechargeDialog(activity);
            }
        } else {
            showToast(activity, result.getMsg());
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons dismiss it; confirm opens recharge
     * first.
     */
    public final void showRechargeDialog(AppCompatActivity activity) {
        CustomDialog.build(activity, R.layout.dialog_gift_recharge, (dialog, v) -> {
            AppCompatTextView btnCancel = v.findViewById(R.id.btn_recharge_cancel);
            AppCompatTextView btnConfirm = v.findViewById(R.id.btn_recharge_confirm);
            btnCancel.setOnClickListener(button -> {
                dialog.doDismiss();
            });
            btnConfirm.setOnClickListener(button -> {
                BalanceHelper.openRecharge();
                dialog.doDismiss();
            });
        }).setFullScreen(true).setCancelable(false).show();
    }
}
