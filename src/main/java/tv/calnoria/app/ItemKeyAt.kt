/*
 * Turns a key function over items into one over list indexes.
 */
package tv.calnoria.app

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
