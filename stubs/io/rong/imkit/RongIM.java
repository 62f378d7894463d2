/* Stand-in for RongCloud IMKit's RongIM (not served here): message types and their view providers, the send and
 * click listeners, sending through RongIMClient (the server stand-in) and opening a conversation screen
 * (rong://<package>/conversation/<type>?targetId=..&title=..). */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {

    public interface OnSendMessageListener {
        /** May change the message before it is sent; null cancels the send. */
        Message onSend(Message message);

        /** After the send; the error code is null on success. */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /**
     * Every send error maps to UNKNOWN here. IMKit's enum also has values such as
     * REJECTED_BY_BLACKLIST and NOT_IN_GROUP, and IMKit passes the matching one.
     */
    public enum SentMessageErrorCode {UNKNOWN}

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        /**
         * Nothing in this stub's conversation screen calls this or onUserPortraitLongClick; IMKit
         * calls them for a tapped link and a long-pressed portrait.
         */
        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<String, UserInfo> USERS = new ConcurrentHashMap<>();
    private static ConversationClickListener clickListener;
    private OnSendMessageListener sendListener;

    static {
        // Only text messages get a built-in view here. IMKit also registers its own providers for
        // image, voice, file and its other built-in message types.
        PROVIDERS.put(TextMessage.class, new IContainerItemProvider.MessageProvider<TextMessage>() {
            @Override
            public View newView(Context context, ViewGroup group) {
                TextView text = new TextView(context);
                text.setPadding(24, 16, 24, 16);
                return text;
            }

            @Override
            public void bindView(View v, int position, TextMessage content, UIMessage message) {
                ((TextView) v).setText(content.getContent());
            }

            @Override
            public Spannable getContentSummary(TextMessage data) {
                return new SpannableString(data.getContent());
            }

            @Override
            public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
            }
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        PROVIDERS.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        clickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return clickListener;
    }

    /** The provider registered for the content's class, or null. */
    @SuppressWarnings("unchecked")
    public static IContainerItemProvider.MessageProvider<MessageContent> getProvider(MessageContent content) {
        return (IContainerItemProvider.MessageProvider<MessageContent>) PROVIDERS.get(content.getClass());
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        USERS.put(userInfo.getUserId(), userInfo);
    }

    /** The cached user info, or null. */
    public UserInfo getUserInfo(String userId) {
        return userId == null ? null : USERS.get(userId);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        OnSendMessageListener listener = sendListener;
        Message m = listener == null ? message : listener.onSend(message);
        if (m == null) return;
        RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) callback.onSuccess(message);
                if (listener != null) listener.onSent(message, null);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onError(message, errorCode);
                // onSent runs after the app's own callback, and its boolean result is ignored
                // here.
                if (listener != null) listener.onSent(message, SentMessageErrorCode.UNKNOWN);
            }
        });
    }

    /** Opens the activity that handles rong://<package>/conversation/<type> (the manifest's intent filter). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId);
        if (title != null) uri.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(context.getPackageName());
        ResolveInfo found = context.getPackageManager().resolveActivity(intent, 0);
        if (found != null) intent.setClassName(context, found.activityInfo.name);
        if (bundle != null) intent.putExtras(bundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
