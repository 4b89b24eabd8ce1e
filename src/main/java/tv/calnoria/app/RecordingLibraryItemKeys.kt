/*
 * Maps a list index to a key by applying the key function.
 */
package tv.calnoria.app

class RecordingLibraryItemKeys(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key.invoke(items[index])
}
