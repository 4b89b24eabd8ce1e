/*
 * Turns an index into the key of that catch-up listing item.
 */
package tv.calnoria.app

internal class CatchupItemKey(
    private val key: (Any?) -> Any,
    private val items: List<EpgItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
