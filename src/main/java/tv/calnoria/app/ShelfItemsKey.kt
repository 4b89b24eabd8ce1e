/*
 * Turns a per-item key function into a lookup by index into items.
 */
package tv.calnoria.app

internal class ShelfItemsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
