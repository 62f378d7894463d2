/*
 * RxJava completion action that does nothing, shared through one instance.
 */
package unnamed

import io.reactivex.rxjava3.functions.Action

class NoOpAction : Action {
    override fun run() { // Empty.
    }

    companion object {
        val instance = NoOpAction()
    }
}
