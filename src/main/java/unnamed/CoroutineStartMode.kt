package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine

/**
 * Enumeration of coroutine start modes.
 */
public enum class CoroutineStartMode {
    /**
     * `startWith` is equivalent to [startCoroutineDefault].
     */
    DEFAULT,

    /**
     * `startWith` does nothing.
     */
    LAZY,

    /**
     * `startWith` is equivalent to [startCoroutine].
     */
    ATOMIC,

    /**
     * `startWith` is equivalent to [startCoroutineUndispatched].
     */
    UNDISPATCHED;

    /**
     * Starts the corresponding start function on the specified [block] with the given [receiver] and [completion]
     * when `this` is not [LAZY]. Does nothing otherwise.
     */
    public fun <R, T> startWith(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Unit =
        when (this) {
            // The when covers every constant, so a new constant needs its own branch.
            DEFAULT -> block.startCoroutineDefault(receiver, completion)
            ATOMIC -> block.startCoroutine(receiver, completion)
            UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion)
            // Nothing is started, and completion is not invoked by this call.
            LAZY -> Unit
        }

    /**
     * Returns `true` when `this` is [LAZY].
     */
    public val isLazy: Boolean get() = this == LAZY
}
