/*
 * Error handler for RxJava subscriptions that drops any Throwable it receives, shared through one
 * instance.
 */
package unnamed

import io.reactivex.rxjava3.functions.Consumer

class IgnoreErrorConsumer<T> : Consumer<Throwable> {
    companion object {
        val instance: IgnoreErrorConsumer<Any> = IgnoreErrorConsumer()
    }

    override fun accept(t: Throwable) { // Empty.
    }
}
