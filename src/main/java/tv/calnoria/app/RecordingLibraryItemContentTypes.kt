/*
 * Maps a list index to its item's content type through the supplied function.
 */
package tv.calnoria.app

class RecordingLibraryItemContentTypes(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
