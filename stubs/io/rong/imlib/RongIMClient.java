/* Stand-in for RongCloud IMLib's RongIMClient (not served here): the signed-in user's conversations, messages and
 * unread counts live on the server stand-in ("stub/im/..."); callbacks arrive on the main thread. */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import relay.Relay;

public class RongIMClient {

    public enum ErrorCode {
        /**
         * The real enum has many error codes; here every failure in run, whatever its cause,
         * reaches onError as RC_NET_UNAVAILABLE.
         */
        UNKNOWN(-1), RC_NET_UNAVAILABLE(30002);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    /** Object name -> content class, for decoding what the server hands back. */
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    /** One request at a time, in call order: a clear-unread is done before a later unread count. */
    private static final ExecutorService QUEUE = Relay.thread("rongim-stand-in");
    /** Run (main thread) after this client sent a message: open conversation views reload. */
    public static final List<Runnable> WATCHERS = new CopyOnWriteArrayList<>();
    private volatile String token, userId;

    static {
        TYPES.put("RC:TxtMsg", TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        // The appKey is ignored here, whereas the real client uses it to identify the app.
        Relay.init(context);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** The IM token names the user ("rong:<userId>" from the server stand-in's sign-in). */
    public static void connect(String token, ConnectCallback callback) {
        QUEUE.execute(() -> {
            try {
                String id = Relay.call("stub/im/connect", "imToken", token).getString("userId");
                INSTANCE.token = token;
                INSTANCE.userId = id;
                if (callback != null) Relay.main(() -> callback.onSuccess(id));
            } catch (Relay.Refused e) {
                if (callback != null) Relay.main(callback::onTokenIncorrect);
            } catch (Exception e) {
                if (callback != null) Relay.main(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        });
    }

    public void logout() {
        // Logout here only forgets the token and user locally, so later calls fail with "IM not
        // connected"; the real logout also disconnects from the server and stops push.
        token = null;
        userId = null;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        run(callback, () -> {
            call("stub/im/read", "targetId", targetId, "type", type.getName());
            return true;
        });
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        run(callback, () -> conversations(types));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        run(callback, () -> {
            int total = 0;
            for (Conversation c : conversations(Conversation.ConversationType.values())) total += c.getUnreadMessageCount();
            return total;
        });
    }

    /** The count messages before oldestMessageId (-1: the latest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        run(callback, () -> {
            JSONArray rows = call("stub/im/history", "targetId", targetId, "type", type.getName(),
                    "before", oldestMessageId, "count", count).getJSONArray("messages");
            List<Message> out = new ArrayList<>();
            for (int i = rows.length() - 1; i >= 0; i--) {
                Message m = decode(rows.getJSONObject(i), targetId, type);
                if (m != null) out.add(m);
            }
            return out;
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        if (callback != null) callback.onAttached(message);
        run(new ResultCallback<Message>() {
            @Override
            public void onSuccess(Message m) {
                if (callback != null) callback.onSuccess(m);
                for (Runnable w : WATCHERS) w.run();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) callback.onError(message, errorCode);
            }
        }, () -> {
            JSONObject sent = call("stub/im/send", "targetId", message.getTargetId(),
                    "type", message.getConversationType().getName(), "objectName", message.getObjectName(),
                    "content", new String(message.getContent().encode(), StandardCharsets.UTF_8),
                    "pushContent", pushContent, "pushData", pushData);
            message.setMessageId(sent.getInt("id"));
            message.setSentTime(sent.getLong("sentTime"));
            return message;
        });
    }

    private List<Conversation> conversations(Conversation.ConversationType[] types) throws Exception {
        JSONArray rows = call("stub/im/list").getJSONArray("conversations");
        List<Conversation> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(o.getString("type").toUpperCase());
            if (!Arrays.asList(types).contains(type)) continue;
            out.add(new Conversation(type, o.getString("targetId"), o.optString("userName", null),
                    o.optString("portrait", null), o.getInt("unread"), o.getLong("sentTime"),
                    decode(o.getJSONObject("latest"), o.getString("targetId"), type)));
        }
        return out;
    }

    /** A server row {id, from, objectName, content, sentTime} as a Message, or null for an unknown type. */
    private Message decode(JSONObject o, String targetId, Conversation.ConversationType type) throws Exception {
        Class<? extends MessageContent> cls = TYPES.get(o.getString("objectName"));
        // Unregistered object names are dropped here, leaving gaps in history and a null latest
        // message, whereas the real client hands them back as unknown-message content.
        if (cls == null) return null;
        MessageContent content = cls.getConstructor(byte[].class)
                .newInstance((Object) o.getString("content").getBytes(StandardCharsets.UTF_8));
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(o.getString("from"));
        m.setMessageDirection(o.getString("from").equals(userId) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentTime(o.getLong("sentTime"));
        m.setMessageId(o.getInt("id"));
        return m;
    }

    private JSONObject call(String path, Object... kv) throws IOException {
        if (token == null) throw new IOException("IM not connected");
        Object[] all = Arrays.copyOf(kv, kv.length + 2);
        all[kv.length] = "imToken";
        all[kv.length + 1] = token;
        return Relay.call(path, all);
    }

    private <T> void run(ResultCallback<T> callback, Callable<T> work) {
        QUEUE.execute(() -> {
            try {
                T result = work.call();
                if (callback != null) Relay.main(() -> callback.onSuccess(result));
            } catch (Exception e) {
                if (callback != null) Relay.main(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        });
    }
}
