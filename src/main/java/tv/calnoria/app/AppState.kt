package tv.calnoria.app

/**
 * The logged-in user's catalog and home data. LocalCatalogStore saves it whole with Gson, so every
 * field has a default.
 */
data class AppState(
    val username: String = "",
    val user: UserInfo? = null,
    val live: List<StreamItem> = emptyList(),
    val liveCats: List<Category> = emptyList(),
    val vod: List<StreamItem> = emptyList(),
    val vodCats: List<Category> = emptyList(),
    val series: List<StreamItem> = emptyList(),
    val seriesCats: List<Category> = emptyList(),
    val homeEpg: List<HomeEpgEvent> = emptyList(),
    val finishedSports: Set<String> = emptySet(),
)
