/*
 * Content-type lambda for catch-up listings; it gives every item null.
 */
package tv.calnoria.app

internal object CatchupDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
