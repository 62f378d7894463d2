/* Stand-in for RongCloud IMLib's Conversation (not served here): one conversation as the server stand-in lists it. */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only five types exist here; the real enum also has others such as DISCUSSION, CHATROOM
         * and CUSTOMER_SERVICE.
         */
        PRIVATE, GROUP, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        /** The name used in conversation URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase();
        }
    }

    ConversationType conversationType;
    String targetId, conversationTitle, portraitUrl;
    int unreadMessageCount;
    long sentTime;
    Message latestMessage;

    public Conversation(ConversationType type, String targetId, String title, String portraitUrl, int unread,
                        long sentTime, Message latestMessage) {
        this.conversationType = type;
        this.targetId = targetId;
        this.conversationTitle = title;
        this.portraitUrl = portraitUrl;
        this.unreadMessageCount = unread;
        this.sentTime = sentTime;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }
}
