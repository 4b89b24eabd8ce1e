package tv.calnoria.app

private class ItemKeyMapper(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(it: Int): Any {
        val index=it
        // The key depends only on the element, not its position, and an index outside items
        // throws.
        return key(items[index])
    }
}
