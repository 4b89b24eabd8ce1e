package tv.calnoria.app

/** contentType par défaut de `items` : aucun type pour chaque élément. */
internal object ShelfItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null gives every element the same content type for reuse.
     */
    override fun invoke(item: Any?): Any? = null
}
