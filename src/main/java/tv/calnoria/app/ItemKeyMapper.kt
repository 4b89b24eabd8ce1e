/*
 * Turns an item-based key function into an index-based one over a list.
 */
package tv.calnoria.app

private class ItemKeyMapper(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
