package unnamed

/** An item of a list. */
interface BaseItem

/** Base of the classes that wrap one [item]. */
abstract class ItemWrapper<T>(val item: T)
