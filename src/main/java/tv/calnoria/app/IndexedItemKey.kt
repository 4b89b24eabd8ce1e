/*
 * Adapts an (index, item) key function into an index-only lookup over a fixed list.
 */
package tv.calnoria.app

private class IndexedItemKey(private val key: (
    index: Int,
    item: Any?,
) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(index,items[index])
    }
}
