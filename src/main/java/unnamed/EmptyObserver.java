/*
 * Serves as a shared no-op disposable and empty fusable queue for RxJava observers. It signals
 * completion or an error at once. INSTANCE reports itself as disposed and NEVER does not; both
 * hold no items.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.operators.QueueDisposable;

public enum EmptyObserver implements QueueDisposable<Object> {
    INSTANCE,
    NEVER;

    EmptyObserver() {
    }

    /**
     * onSubscribe must come before the terminal event, as the Observer protocol requires; error()
     * keeps the same order.
     */
    public static void complete(Observer<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    public static void error(Throwable e, Observer<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public int requestFusion(int mode) {
        // Masking with 2 grants only RxJava's ASYNC fusion mode, and poll() then yields nothing
        // because the queue is always empty.
        return mode & 2;
    }

    @Override
    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {
    }
}
