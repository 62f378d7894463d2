package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Marks a context without ThreadBoundElement, letting restore return at once.
 */
internal val ZERO = MarkerSymbol("ZERO")

// a single element is passed on as it is, otherwise the elements are counted
internal val countAccumulator = { countOrElement: Any?, element: CoroutineContext.Element ->
    if (element is ThreadBoundElement<*>) {
        // Fold starting at 0: no element gives 0, one gives that element itself, two give 2 (null
        // cast gives 1, plus 1), three give 3.
        val count = countOrElement as? Int ?: 1
        if (count == 0) element else count + 1
    } else {
        countOrElement
    }
}

/**
 * Picks the first ThreadBoundElement. Used only when the count step found exactly one.
 */
private val threadLocalAccumulator =
    { state: ThreadBoundElement<*>?, element: CoroutineContext.Element ->
        state ?: (element as? ThreadBoundElement<*>)
    }

/**
 * Saves each element's previous value in fold order. restoreState reads them back with next() in
 * that same order.
 */
private val updateState = { state: ContextState, element: CoroutineContext.Element ->
    if (element is ThreadBoundElement<*>) state.add(element.updateContext(state.context))
    state
}

@Suppress("UNCHECKED_CAST")
private val restoreState = { state: ContextState, element: CoroutineContext.Element ->
    if (element is ThreadBoundElement<*>) (element as ThreadBoundElement<Any?>).restoreContext(state.context, state.next())
    state
}

public fun CoroutineContext.countAll(): Any = fold(0, countAccumulator)!!

/**
 * Updates context of the current thread for a given [context] and returns
 * the old state that is restored with the corresponding [restoreThreadContext] invocation.
 *
 * @param oldState a value previously returned from this function or `null` for the first invocation.
 */
@Suppress("UNCHECKED_CAST")
public fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    var newState = oldState
    // A non-null oldState reuses an earlier count and skips a second counting fold.
    if (newState == null) {
        newState = context.countAll()
    }
    if (newState === 0) return ZERO
    // Several elements go into a ContextState sized by the count. A single element's old value is
    // returned directly.
    return if (newState is Int) context.fold(ContextState(context, newState), updateState) else (newState as ThreadBoundElement<Any?>).updateContext(context)
}

/**
 * Restores context of the current thread, to be invoked with the result of [updateThreadContext].
 * For non-trivial contexts resets value of [ThreadBoundElement] elements.
 */
@Suppress("UNCHECKED_CAST")
public fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === ZERO) return // very fast path when nothing to do
    if (oldState is ContextState) {
        // Rewinds so next() starts again from the first saved value.
        oldState.reset()
        context.fold(oldState, restoreState)
    } else {
        // slow-path
        (context.fold(null, threadLocalAccumulator) as ThreadBoundElement<Any?>).restoreContext(context, oldState)
    }
}
