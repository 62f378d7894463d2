package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/**
 * Ties a request's results to an Activity or Fragment: they arrive on the main thread, and the
 * subscription is disposed when the owner is destroyed, so no callback runs on a dead screen.
 */
object HttpLifecycle {

    /**
     * takeUntil comes after observeOn, so results already queued for the main thread are dropped
     * once ON_DESTROY arrives.
     */
    @JvmStatic
    fun <T> bind(observable: Observable<T>, owner: LifecycleOwner): Observable<T> =
        observable.observeOn(AndroidSchedulers.mainThread()).takeUntil(destroyed(owner))

    private fun destroyed(owner: LifecycleOwner) = Observable.create<Lifecycle.Event> { emitter ->
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(event)
        }
        owner.lifecycle.addObserver(observer)
        // This removes the observer however the chain ends, so a finished request leaves no
        // observer on the owner.
        emitter.setCancellable { owner.lifecycle.removeObserver(observer) }
    }
}
