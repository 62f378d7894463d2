/*
 * Abstract base that is both a HandlerBase and a function taking a Throwable.
 */
package unnamed

public abstract class ThrowableCallback : HandlerBase(), Function1<Throwable, Unit> {
    /**
     * 异常回调
     */
    public abstract fun handleError(throwable: Throwable)
}
