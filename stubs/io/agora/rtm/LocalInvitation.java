/* Stand-in for Agora RTM's LocalInvitation (not served here): a call invitation this user sends. */
package io.agora.rtm;

public class LocalInvitation {
    final String calleeId;
    String channelId, content, response, id;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The callee's answer text, once accepted or refused. */
    public String getResponse() {
        return response;
    }
}
