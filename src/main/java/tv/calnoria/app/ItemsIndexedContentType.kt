package tv.calnoria.app

/** Type de contenu d'un item de `itemsIndexed` : toujours null. */
@Suppress("FunctionName")
internal class ItemsIndexedContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
        override operator fun invoke(idx: Int): Any? {
            // Read only for its bounds check, so a bad index throws rather than returning null.
            items[idx]
            return null
        }
}
