package unnamed

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the server's record of the running call: the duration every full minute and the final
 * record when the call ends. The server answers each with the call's status (1 going on, 2 the
 * balance will not cover the next minute, 0 ended), which the call screens hear through their
 * CallStatusListener.
 */
class CallRecordManager private constructor() {
    private val listeners = CopyOnWriteArrayList<CallStatusListener>()

    fun addListener(listener: CallStatusListener) {
        // addIfAbsent stops a screen that registers twice from hearing each status twice.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: CallStatusListener) {
        listeners.remove(listener)
    }

    /**
     * Reports the seconds talked so far; a status other than 1 (going on) reaches the listeners.
     */
    fun updateDuration(callId: String?, seconds: Int) {
        HttpRequest.postEncryptJson("app/api/call/duration").add("callId", callId).add("seconds", seconds)
            .setCacheEnabled(false).asClass(JsonObject::class.java)
            .subscribe({ answer ->
                val status = answer.getAsJsonObject("data")?.get("callStatus")?.asInt ?: 1
                // A missing data object or callStatus counts as 1, so listeners only hear a status
                // the server actually sent. Request errors are ignored.
                if (status != 1) listeners.forEach { it.onCallStatusChanged(status) }
            }, {})
    }

    /**
     * Saves the ended call: its length and the user who ended it. The listeners then hear the
     * status, also when the request fails, so a screen never waits on a call that is over.
     */
    fun saveRecord(callId: String?, seconds: Int, userId: String?) {
        HttpRequest.postEncryptJson("app/api/call/record").add("callId", callId).add("seconds", seconds)
            .add("hangUpUserId", userId).setCacheEnabled(false).asClass(JsonObject::class.java)
            .subscribe({ answer ->
                listeners.forEach { it.onSuccess() }
                // Here a missing status counts as 0 (ended), unlike in updateDuration.
                val status = answer.getAsJsonObject("data")?.get("callStatus")?.asInt ?: 0
                listeners.forEach { it.onCallStatusChanged(status) }
            }, {
                // On failure the listeners hear status 0, but onSuccess is not called.
                listeners.forEach { it.onCallStatusChanged(0) }
            })
    }

    companion object {
        private val instance = CallRecordManager()

        @JvmStatic
        fun getInstance(): CallRecordManager = instance
    }
}
