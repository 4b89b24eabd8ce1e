/*
 * Gives every category index a null content type; an out-of-range index throws.
 */
package tv.calnoria.app

internal class CategoryContentTypeSelector(private val items: List<Category>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
