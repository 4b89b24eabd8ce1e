/*
 * Builds a rail lazy-list key by passing the index and its category to key.
 */
package tv.calnoria.app

internal class RailCategoryKeySelector(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
