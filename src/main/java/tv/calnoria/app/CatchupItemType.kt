/*
 * Turns an index into the content type of that catch-up listing item.
 */
package tv.calnoria.app

internal class CatchupItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<EpgItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
