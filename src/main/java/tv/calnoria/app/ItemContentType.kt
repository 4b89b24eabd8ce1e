package tv.calnoria.app

// The content type is always null; the element is still read.
private class ItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // The element is still read, so an index outside items throws.
        items[index]
        return null
    }
}
