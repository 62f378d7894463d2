package unnamed;

/**
 * Items can never be pushed into these observers through offer, because it always throws.
 */
public abstract class ReadOnlyQueue<T> implements DisposableObserver<T> {
    @Override
    public final boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
