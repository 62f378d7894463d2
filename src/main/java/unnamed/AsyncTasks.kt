package unnamed

import java.util.concurrent.Executors

object AsyncTasks {
    /**
     * Cached pool: each task starts at once, on an idle thread or on a new one.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Runs the block on a background thread with the receiver as `this`.
     */
    fun <T> runAsync(receiver: T, block: T.() -> Unit) {
        executor.execute { receiver.block() }
    }
}
