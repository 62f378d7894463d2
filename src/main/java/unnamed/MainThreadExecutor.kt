package unnamed

import android.os.Handler
import android.os.Looper

object MainThreadExecutor {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Queues the task on the main thread.
     */
    @JvmStatic
    fun post(task: Runnable) {
        // The task is always queued, even on the main thread, so it runs after the caller returns.
        handler.post(task)
    }
}
