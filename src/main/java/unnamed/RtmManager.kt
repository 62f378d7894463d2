package unnamed

/**
 * The RTM session as the push service sees it.
 */
class RtmManager private constructor() {

    /**
     * Logs in to RTM again while the session is up (a push asks for it when the server lost the
     * user's presence); a user who logged out, e.g. for do-not-disturb, stays out.
     */
    fun reloginIfConnected() {
        if (CallService.getInstance().connected) CallService.getInstance().login()
    }

    /**
     * True while a call screen listens to invitations, i.e. the user is in or near a call.
     */
    fun hasListeners(): Boolean = CallService.getInstance().listeners.isNotEmpty()

    companion object {
        // Eager singleton. It keeps no state of its own; all of it comes from CallService.
        private val instance = RtmManager()

        @JvmStatic
        fun getInstance(): RtmManager = instance
    }
}
