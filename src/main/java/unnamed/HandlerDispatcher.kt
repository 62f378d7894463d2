/*
 * Runs coroutine blocks by posting them to an Android Handler, and offers an immediate variant
 * that skips posting when the caller is already on the handler's looper thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

class HandlerDispatcher(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : MainDispatcher() {
    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * This is false only for the immediate variant called on the handler's looper thread, so the
     * block runs in place instead of being posted.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return !invokeImmediately || Looper.myLooper() != handler.looper
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    /**
     * Only the handlers are compared, so a dispatcher and its immediate variant are equal;
     * hashCode uses the handler's identity to match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is HandlerDispatcher) {
            false
        } else {
            other.handler == this.handler
        }
    }

    override fun hashCode(): Int {
        return System.identityHashCode(handler)
    }


    /**
     * Declared before immediate so that it is set first; an immediate instance returns itself, and
     * the others build one with invokeImmediately true.
     */
    @Volatile
    private var _immediate: HandlerDispatcher? = if (invokeImmediately) this else null

    // the immediate variant is created once and cached
    override val immediate: HandlerDispatcher = _immediate
        ?: HandlerDispatcher(handler, name, true).also { _immediate = it }

    override fun toString(): String {
        return toStringInternal() ?: (name ?: handler.toString()).let {
            if (invokeImmediately) "$it.immediate" else it
        }
    }
}
