/* Stand-in for RongCloud IMKit's ConversationListFragment (not served here): the signed-in user's conversations of
 * the types named in setUri, from the server stand-in every 3 s while shown, in the ListView "rc_list" of the app's
 * layout "rc_fr_conversationlist" (a plain one when the app has none); a tap opens the conversation. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import relay.Relay;

/**
 * Refreshes by polling the client every 3 s between onResume and onPause, whereas the real
 * fragment refreshes on message events; unreadTotal starts at -1, so the first load always calls
 * onUnreadCountChanged.
 */
public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private Conversation.ConversationType[] types = Conversation.ConversationType.values();
    private ScheduledFuture<?> poll;
    private int unreadTotal = -1;

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** Called when the total unread count of the listed conversations changed. */
    public void onUnreadCountChanged() {
    }

    /** rong://<package>/conversationlist?private=false&system=false ...: the types to list. */
    public void setUri(Uri uri) {
        // Only the parameter names pick types here and their values are ignored, whereas the real
        // fragment reads each value as whether that type is shown aggregated.
        List<Conversation.ConversationType> list = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) list.add(Conversation.ConversationType.valueOf(name.toUpperCase()));
        types = list.toArray(new Conversation.ConversationType[0]);
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = ConversationFragment.inflate(inflater, container, "rc_fr_conversationlist", false);
        ListView list = root.findViewById(ConversationFragment.id(root.getContext(), "rc_list"));
        adapter = onResolveAdapter(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            UIConversation c = (UIConversation) adapter.getItem(position);
            RongIM.getInstance().startConversation(requireContext(), c.getConversationType(),
                    c.getConversationTargetId(), c.getUIConversationTitle(), null);
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        poll = Relay.every(Relay.IO, 3000, this::load);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (poll != null) poll.cancel(false);
    }

    private void load() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (adapter == null || getView() == null) return;
                List<UIConversation> rows = new ArrayList<>();
                int total = 0;
                for (Conversation c : conversations) {
                    UserInfo user = RongIM.getInstance().getUserInfo(c.getTargetId());
                    String title = user != null ? user.getName() : c.getConversationTitle() != null ? c.getConversationTitle() : c.getTargetId();
                    MessageContent latest = c.getLatestMessage() == null ? null : c.getLatestMessage().getContent();
                    IContainerItemProvider.MessageProvider<MessageContent> provider = latest == null ? null : RongIM.getProvider(latest);
                    rows.add(new UIConversation(c, title, provider == null ? new SpannableString("") : provider.getContentSummary(latest)));
                    total += c.getUnreadMessageCount();
                }
                adapter.clear();
                adapter.addCollection(rows);
                adapter.notifyDataSetChanged();
                if (total != unreadTotal) {
                    unreadTotal = total;
                    onUnreadCountChanged();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types);
    }
}
