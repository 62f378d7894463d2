package unnamed;

/**
 * Always-empty queue and no-op disposable, used to end an observer right away.
 */
public enum EmptyObserver implements FusableQueue<Object> {
    INSTANCE,
    NEVER;

    EmptyObserver() {
    }

    /**
     * onSubscribe must be called before any terminal event.
     */
    public static void complete(EventObserver<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    public static void error(Throwable e, EventObserver<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    @Override
    public void dispose() {
    }

    @Override
    public int requestFusion(int mode) {
        // Accepts only fusion mode bit 2; every other requested bit is dropped.
        return mode & 2;
    }

    @Override
    public boolean offer(Object value) {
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
