/*
 * Gives typed item wrappers a shared abstract base over ItemWrapper.
 */
package unnamed

abstract class TypedItemBase<T : BaseItem>(item: T) : ItemWrapper<T>(item)
