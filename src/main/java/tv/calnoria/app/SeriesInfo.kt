/*
 * Pairs optional series details with episode lists keyed by string, both empty by default.
 */
package tv.calnoria.app

data class SeriesInfo(
    val info: ContentInfo? = null,
    val episodes: Map<String, List<Episode>> = emptyMap()
)
