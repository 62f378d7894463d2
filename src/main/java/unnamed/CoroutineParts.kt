package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine

/* The kotlinx.coroutines pieces that HandlerDispatcher, InvokeOnCompletion, ThreadContext,
   ThrowableCallback and CoroutineStartMode build on. kotlinx.coroutines is not on the build path, and
   most of these are internal to it. */

/** Dispatcher of the main thread, with an immediate variant that runs inline when already there. */
abstract class MainDispatcher {
    abstract val immediate: MainDispatcher

    /**
     * Defaults to true, so every block goes through dispatch unless a subclass decides to run it
     * inline.
     */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /** A well-known name of this dispatcher; there is no shared main dispatcher here, so none. */
    protected fun toStringInternal(): String? = null
}

/** A job that completion handlers attach to. */
interface CoroutineJob

/** Completion handler attached to a [job]. */
abstract class JobCompletionNode<out J : CoroutineJob>(@JvmField val job: J) {
    abstract fun invoke(e: Throwable?)
}

object DebugStringUtil {
    fun className(obj: Any): String = obj::class.java.simpleName

    /**
     * This is the identity hash in hex, as the default toString() shows it. It is not unique.
     */
    fun hexAddress(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))
}

/** A named marker value, compared by identity. */
class MarkerSymbol(private val symbol: String) {
    override fun toString() = "<$symbol>"
}

/** Context element that sets a thread's state while a coroutine runs there, and restores it after. */
interface ThreadBoundElement<S> : CoroutineContext.Element {
    fun updateContext(context: CoroutineContext): S

    fun restoreContext(context: CoroutineContext, oldState: S)
}

/** Old values of several ThreadBoundElements, added in fold order and read back in the same order. */
class ContextState(val context: CoroutineContext, n: Int) {
    /**
     * The array holds exactly n values; adding more than n throws ArrayIndexOutOfBoundsException.
     */
    private val values = arrayOfNulls<Any>(n)
    private var i = 0

    fun add(value: Any?) {
        values[i++] = value
    }

    fun next(): Any? = values[i++]

    /**
     * Lets next() read the values again, starting from the first one added.
     */
    fun reset() {
        i = 0
    }
}

/** Base of completion handlers. */
abstract class HandlerBase

/** Starts the coroutine through its dispatcher; with no Job to cancel here, the same as startCoroutine. */
fun <R, T> (suspend R.() -> T).startCoroutineDefault(receiver: R, completion: Continuation<T>) =
    startCoroutine(receiver, completion)

/** Runs the coroutine at once in the current thread up to its first suspension. */
fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // An exception thrown before the first suspension resumes the completion with that exception
    // instead of propagating.
    val value = try {
        startCoroutineUninterceptedOrReturn(receiver, completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    @Suppress("UNCHECKED_CAST")
    if (value !== COROUTINE_SUSPENDED) completion.resume(value as T)
}
