package tv.calnoria.app

data class StreamItem(
    val stream_id: Int = 0,
    val series_id: Int = 0,
    val name: String = "",
    val stream_icon: String? = null,
    val cover: String? = null,
    val category_id: String? = null,
    val container_extension: String? = null,
    // Étiquette de catégorie ("live" par défaut), modifiable après construction.
    var kind: String = "live",
    // Nom de catégorie, modifiable après construction.
    var categoryName: String? = null,
    // Archivage (replay) : disponibilité et durée.
    val tv_archive: Int = 0,
    val tv_archive_duration: Int = 0,
) {
    /**
     * Cover wins over stream_icon. When both are null this is an empty string, not null.
     */
    val image: String get() = cover ?: stream_icon ?: ""
}
