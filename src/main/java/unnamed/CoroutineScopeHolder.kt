/*
 * Exposes a coroutine context that implementers must supply.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineScopeHolder {
    val coroutineContext: CoroutineContext
}
