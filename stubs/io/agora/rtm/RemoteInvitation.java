/* Stand-in for Agora RTM's RemoteInvitation (not served here): a call invitation this user received. */
package io.agora.rtm;

public class RemoteInvitation {
    final String id, callerId, channelId, content;
    String response;

    RemoteInvitation(String id, String callerId, String channelId, String content) {
        this.id = id;
        this.callerId = callerId;
        this.channelId = channelId;
        this.content = content;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    public String getResponse() {
        return response;
    }

    /** The answer sent back with accept or refuse (the app sends the RTC token or a busy mark). */
    public void setResponse(String response) {
        this.response = response;
    }
}
