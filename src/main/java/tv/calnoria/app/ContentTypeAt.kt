/*
 * Turns a content-type function over items into one over list indexes.
 */
package tv.calnoria.app

class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
