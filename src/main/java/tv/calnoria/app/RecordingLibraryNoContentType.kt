/*
 * Content-type function that ignores its item and always returns null.
 */
package tv.calnoria.app

object RecordingLibraryNoContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
