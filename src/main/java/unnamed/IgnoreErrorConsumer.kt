package unnamed

/**
 * Swallows every error so a subscription can ignore failures.
 */
class IgnoreErrorConsumer<T> : Consumer<Throwable> {
    companion object {
        val instance: IgnoreErrorConsumer<Any> = IgnoreErrorConsumer()
    }

    override fun accept(t: Throwable) { // Empty.
    }
}
