package unnamed

import com.google.gson.JsonObject

/**
 * Tells the server how a call went: 1 connected, 2 refused, 3 cancelled, 4 the invitation failed,
 * 5 answering failed, 6 / 7 joining the channel failed. timeout is 1 when the caller gave up after
 * the answer time ran out.
 */
class CallReporter private constructor() {

    fun reportStatus(callId: String?, status: Int, timeout: Int) {
        // reportStatus sends an empty errorCode.
        reportEnd(callId, status, "", timeout)
    }

    /**
     * Like reportStatus, with the error code of the RTM call that failed (empty when none did).
     */
    fun reportEnd(callId: String?, status: Int, errorCode: String, timeout: Int) {
        // Caching is off for every report, and both the answer and any error are ignored.
        HttpRequest.postEncryptJson("app/api/call/status").add("callId", callId).add("status", status)
            .add("errorCode", errorCode).add("timeout", timeout).setCacheEnabled(false)
            .asClass(JsonObject::class.java).subscribe({}, {})
    }

    companion object {
        private val instance = CallReporter()

        @JvmStatic
        fun getInstance(): CallReporter = instance
    }
}
