package tv.calnoria.app

/** Clé d'un item de `itemsIndexed` : `key(index, items[index])`. */
@Suppress("FunctionName")
internal class ItemsIndexedKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
        override operator fun invoke(index: Int): Any {
            // Throws if index is outside items; the key receives both position and item.
            val item = items[index]
            return key(index, item)
        }
}
