/* Stand-in for RongCloud IMKit's UIConversation (not served here): one row of the conversation list. */
package io.rong.imkit.model;

import android.text.Spannable;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final Spannable content;
    private int unread;

    public UIConversation(Conversation conversation, String title, Spannable content) {
        this.conversation = conversation;
        this.title = title;
        this.content = content;
        this.unread = conversation.getUnreadMessageCount();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public String getIconUrl() {
        return conversation.getPortraitUrl();
    }

    public Spannable getConversationContent() {
        return content;
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public int getUnReadMessageCount() {
        return unread;
    }

    public void setUnReadMessageCount(int count) {
        unread = count;
    }
}
