/* Stand-in for RongCloud IMKit's ConversationFragment (not served here): one conversation, read from the launching
 * intent's rong://<package>/conversation/<type>?targetId=.. URI. It inflates the app's layout "rc_fr_conversation"
 * (as IMKit lets an app override it; a plain one when the app has none), lists the messages in its ListView
 * "rc_list" through the registered providers, sends text from the RongExtension "rc_extension", reloads every 2 s
 * while shown and clears the unread count of what it showed. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import relay.Relay;

public class ConversationFragment extends Fragment {
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();
    private String targetId;
    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private final List<UIMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final Runnable reload = this::load;
    private RongExtension extension;
    private ScheduledFuture<?> poll;
    private int lastReadId;

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        if (uri != null && uri.getQueryParameter("targetId") != null) {
            targetId = uri.getQueryParameter("targetId");
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase());
        }
        View root = inflate(inflater, container, "rc_fr_conversation", true);
        ListView list = root.findViewById(id(root.getContext(), "rc_list"));
        list.setStackFromBottom(true);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> onMessageClick((View) row.getTag(), position));
        // Only the app's listener sees a long press here. IMKit, when the listener returns false,
        // opens its own menu of message actions such as copy and delete.
        list.setOnItemLongClickListener((parent, row, position, id) -> RongIM.getConversationClickListener() != null
                && RongIM.getConversationClickListener().onMessageLongClick(row.getContext(), (View) row.getTag(),
                messages.get(position).getMessage()));
        extension = root.findViewById(id(root.getContext(), "rc_extension"));
        if (extension != null) extension.setOnSendClickListener(v -> sendText());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.WATCHERS.add(reload);
        poll = Relay.every(Relay.IO, 2000, this::load);
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.WATCHERS.remove(reload);
        if (poll != null) poll.cancel(false);
    }

    public void onPluginClicked(IPluginModule plugin, int position) {
        plugin.onClick(this, extension);
    }

    private void sendText() {
        String text = extension.getInputEditText().getText().toString();
        if (text.trim().isEmpty()) return;
        extension.getInputEditText().setText("");
        // A failed send leaves no mark or resend button in the list, unlike IMKit's failed-message
        // icon. The box was already cleared before the outcome is known.
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
    }

    private void load() {
        if (targetId == null) return;
        // Only the newest 50 messages are ever shown, and the list is rebuilt on each poll; IMKit
        // loads older ones as the user scrolls up.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                if (getView() == null) return;
                messages.clear();
                boolean unread = false;
                for (int i = list.size() - 1; i >= 0; i--) {
                    Message m = list.get(i);
                    messages.add(new UIMessage(m));
                    if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && m.getMessageId() > lastReadId) {
                        lastReadId = m.getMessageId();
                        unread = true;
                    }
                }
                adapter.notifyDataSetChanged();
                if (unread) RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void onMessageClick(View view, int position) {
        UIMessage ui = messages.get(position);
        RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
        if (listener != null && listener.onMessageClick(view.getContext(), view, ui.getMessage())) return;
        IContainerItemProvider.MessageProvider<MessageContent> provider = RongIM.getProvider(ui.getContent());
        if (provider != null) provider.onItemClick(view, position, ui.getContent(), ui);
    }

    /** The app's layout of that name, else a plain one holding rc_list (and rc_extension). */
    static View inflate(LayoutInflater inflater, ViewGroup container, String layout, boolean withExtension) {
        Context c = inflater.getContext();
        int res = c.getResources().getIdentifier(layout, "layout", c.getPackageName());
        if (res != 0) return inflater.inflate(res, container, false);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(c);
        list.setId(id(c, "rc_list"));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (withExtension) {
            RongExtension extension = new RongExtension(c);
            extension.setId(id(c, "rc_extension"));
            root.addView(extension);
        }
        return root;
    }

    /** The app's view id of that name, else one made up for the plain layout. */
    static int id(Context c, String name) {
        return IDS.computeIfAbsent(name, n -> {
            int id = c.getResources().getIdentifier(n, "id", c.getPackageName());
            return id != 0 ? id : View.generateViewId();
        });
    }

    /** One row per message: the provider's view, and the sender's initial as a tappable portrait. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            UIMessage ui = messages.get(position);
            Message m = ui.getMessage();
            boolean mine = m.getMessageDirection() == Message.MessageDirection.SEND;
            LinearLayout row = new LinearLayout(c);
            row.setPadding(16, 8, 16, 8);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            IContainerItemProvider.MessageProvider<MessageContent> provider = RongIM.getProvider(ui.getContent());
            View content;
            if (provider != null) {
                content = provider.newView(c, row);
                provider.bindView(content, position, ui.getContent(), ui);
            } else {
                content = new TextView(c);
                ((TextView) content).setText("[" + m.getObjectName() + "]");
            }
            UserInfo user = RongIM.getInstance().getUserInfo(m.getSenderUserId());
            if (user == null) user = new UserInfo(m.getSenderUserId(), m.getSenderUserId(), null);
            UserInfo sender = user;
            TextView portrait = new TextView(c);
            portrait.setPadding(16, 16, 16, 16);
            // The portrait is the first character of the name, not the image at the user's
            // portrait URI that IMKit loads.
            portrait.setText(sender.getName() == null || sender.getName().isEmpty() ? "?" : sender.getName().substring(0, 1));
            portrait.setOnClickListener(v -> {
                if (RongIM.getConversationClickListener() != null) {
                    RongIM.getConversationClickListener().onUserPortraitClick(c, conversationType, sender, targetId);
                }
            });
            row.addView(mine ? content : portrait);
            row.addView(mine ? portrait : content);
            row.setTag(content);
            return row;
        }
    }
}
