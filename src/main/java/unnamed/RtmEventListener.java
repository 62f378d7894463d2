/*
 * Gives each of the ten RTM call callbacks an empty body, so a subclass overrides only the events
 * it needs. The first five are about invitations this side sent, and the last five are about
 * invitations received from a peer.
 */
package unnamed;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

/**
 * A call screen's listener for RTM call invitations (added with CallService.addCallEventListener):
 * every event does nothing unless the screen overrides it. Events arrive off the main thread.
 */
public class RtmEventListener implements RtmCallEventListener {

    /**
     * Sent-invitation events: the peer received it, accepted or refused it, it was canceled, or it
     * failed with errorCode.
     */
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
    }

    /**
     * Events for an invitation that a peer sent to this user.
     */
    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
    }
}
