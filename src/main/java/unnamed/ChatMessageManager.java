/*
 * Wires the RongIM chat SDK into the app. It registers the custom gift and video-status message
 * types with their display templates, installs one conversation click listener and one send
 * listener, and sends private gift and call-status messages. The send listener that
 * setSendListener installs passes each onSend and onSent callback on to every entry in
 * sendListeners; callers grow and shrink that list with addSendListener and removeSendListener.
 * One instance is shared through getInstance, so that list is global state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veltedex.yiqudao.im.message.GiftMessage;
import com.veltedex.yiqudao.im.message.VideoStatusMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云部分相关操作管理类
 */
public class ChatMessageManager {

    /**
     * Relays get send events in the order they were added. A listener added twice is called twice,
     * and remove drops only its first occurrence.
     */
    public List<RongIM.OnSendMessageListener> sendListeners = new ArrayList<>();

    public RongIM.ConversationClickListener conversationClickListener = new RongIM.ConversationClickListener() {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
            // Portrait taps open the user information route with the tapped user's id, except in
            // SYSTEM conversations. The method returns true in both cases, so the SDK treats every
            // portrait tap as handled.
            if(conversationType != Conversation.ConversationType.SYSTEM){
                Router.getInstance().build("/main/user/information").withString("user_id", userInfo.getUserId()).navigation();
            }
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            // Only the two custom object names are handled here, and they return true. Any other
            // name returns false, so the SDK falls back to its own click behaviour.
            switch (message.getObjectName()){
                case "CQ_GIFT_MESSAGE":
                    GiftMessage giftMessage = (GiftMessage) message.getContent();

                    String animationUrl = giftMessage.getAnimationUrl();
                    // The gift animation is replayed only when nothing is already queued, so
                    // repeated taps don't stack up. It also needs a URL containing .gif or .svg;
                    // for example, a .mp4 URL is skipped, yet the click still counts as handled.
                    if(GiftNotifier.getInstance().isQueueEmpty() && !TextUtils.isEmpty(animationUrl)
                            && (animationUrl.contains(".gif") || animationUrl.contains(".svg"))){
                        GiftNotifier.getInstance().enqueueUrl(animationUrl);
                    }
                    break;
                case "CQ_VIDEO_MESSAGE":
                    // Tapping a video-status message starts a new call to the conversation's
                    // target id.
                    CallLauncher.Companion.getInstance().startCall(
                            context, message.getTargetId());
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String link, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    };

    public RongIM.OnSendMessageListener sendMessageListener = new RongIM.OnSendMessageListener() {
        @Override
        public Message onSend(Message message) {
            // The relays' return values are discarded, and the original message is returned to the
            // SDK unchanged.
            for(RongIM.OnSendMessageListener listener : sendListeners){
                listener.onSend(message);
            }
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            for(RongIM.OnSendMessageListener listener : sendListeners){
                if(listener != null) listener.onSent(message, sentMessageErrorCode);
            }
            // Null entries are skipped here, and the event is always reported as handled, whatever
            // the relays do.
            return true;
        }
    };

    /**
     * The holder class is initialized on first access, so the single instance is created lazily
     * and exactly once under JVM class-initialization rules.
     */
    public static class InstanceHolder {
        public static final ChatMessageManager INSTANCE = new ChatMessageManager();

        public static ChatMessageManager get() {
            return INSTANCE;
        }
    }

    private ChatMessageManager() {
    }

    public static ChatMessageManager getInstance() {
        return InstanceHolder.get();
    }

    public void addSendListener(RongIM.OnSendMessageListener listener) {
        sendListeners.add(listener);
    }

    public void clearUnreadStatus(ClearUnreadCallback callback) {
        // Only private and system conversations are cleared; every other conversation type keeps
        // its unread count.
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.SYSTEM};
        RongIMClient.ResultCallback<List<Conversation>> resultCallback = new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationList) {
                // Each conversation is cleared with no completion callback, and callback.onSuccess
                // runs once after the loop without waiting on any per-conversation result.
                for (Conversation conversation : conversationList) {
                    RongIMClient.getInstance().clearMessagesUnreadStatus(
                            conversation.getConversationType(), conversation.getTargetId(), null);
                }
                callback.onSuccess();
            }
            // If the conversation list cannot be fetched, callback is never invoked.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

        };
        RongIMClient.getInstance().getConversationList(resultCallback, conversationTypes);
    }

    /**
     * Registers the two custom content classes and the templates that render them, plus one extra
     * template.
     */
    public void registerMessageTypes() {
        RongIM.registerMessageType(VideoStatusMessage.class);
        RongIM.registerMessageTemplate(new VideoStatusMessageProvider());
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.registerMessageTemplate(new GiftMessageProvider());
        RongIM.registerMessageTemplate(new ExtraMessageProvider());
    }

    public void setSendListener() {
        RongIM.getInstance().setSendMessageListener(sendMessageListener);
    }

    public void removeSendListener(RongIM.OnSendMessageListener listener) {
        sendListeners.remove(listener);
    }

    public interface ClearUnreadCallback {
        void onSuccess();
    }

    public void sendCallCancelled(String targetId) {
        // The first text becomes the message body shown in chat. The second and third are passed
        // as push content and push data.
        sendVideoStatusMessage(targetId, "已取消", "通话已取消", "通话已取消");
    }

    public void sendCallRejected(String targetId) {
        sendVideoStatusMessage(targetId, "已拒绝", "通话已被拒", "通话已被拒");
    }

    public void sendCallDuration(String targetId, int duration) {
        // The formatted duration is prefixed once, and that same string serves as the body, the
        // push content and the push data.
        String durationDescription = TimeFormatter.format(duration);
        String description = "通话时长 " + durationDescription;
        sendVideoStatusMessage(targetId, description, description, description);
    }

    /**
     * Wraps description in a VideoStatusMessage for a private conversation with targetId. The send
     * callbacks ignore attach, success and error, so callers never learn the outcome.
     */
    public void sendVideoStatusMessage(String targetId, String description, String pushContent, String pushData) {
        Message message = Message.obtain(
                targetId,
                Conversation.ConversationType.PRIVATE,
                VideoStatusMessage.obtain(description));
        RongIM.getInstance().sendMessage(
                message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /**
     * Sends a private gift message with a fixed push notice text. On the receiving side, a tap on
     * it can replay animationUrl through the click listener above.
     */
    public void sendGiftMessage(String userId, final String giftImageUrl, final int giftNumber, String animationUrl) {
        Message message = Message.obtain(userId, Conversation.ConversationType.PRIVATE,
                GiftMessage.obtain(giftImageUrl, giftNumber, animationUrl));

        RongIM.getInstance().sendMessage(
                message, "你有一个新的礼物，请注意查收", "你有一个新的礼物，请注意查收", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }


    public void setConversationClickListener() {
        RongIM.setConversationClickListener(conversationClickListener);
    }

    public void startConversation(Context context, String id, String title) {
        // Opens the SDK's private chat screen for id, with title passed as its title.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                id, title, null);
    }
}
