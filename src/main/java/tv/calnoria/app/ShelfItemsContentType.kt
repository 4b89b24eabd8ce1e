/*
 * Turns a per-item contentType function into a lookup by index into items.
 */
package tv.calnoria.app

internal class ShelfItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
