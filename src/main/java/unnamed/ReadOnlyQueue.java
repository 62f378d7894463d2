/*
 * Base for RxJava fused queues that are only drained: offer is final and always throws
 * UnsupportedOperationException.
 */
package unnamed;

import io.reactivex.rxjava3.operators.QueueDisposable;

public abstract class ReadOnlyQueue<T> implements QueueDisposable<T> {
    @Override
    public final boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
