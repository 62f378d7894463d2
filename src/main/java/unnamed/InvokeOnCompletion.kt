/*
 * A completion node for a CoroutineJob that passes the completion cause, or null, to the given
 * callback.
 */
package unnamed

class InvokeOnCompletion(
    job: CoroutineJob,
    private val handler: (Throwable?) -> Unit
) : JobCompletionNode<CoroutineJob>(job) {
    override fun invoke(e: Throwable?) {
        handler.invoke(e)
    }

    override fun toString() = "InvokeOnCompletion[${DebugStringUtil.className(this)}@${DebugStringUtil.hexAddress(this)}]"
}
