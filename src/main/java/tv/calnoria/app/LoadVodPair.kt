/*
 * Fetches films and film categories separately, each falling back to an empty list on error.
 */
package tv.calnoria.app

fun loadVodPair(xt: XtreamService): Pair<List<StreamItem>, List<Category>> {
    val vod = runCatching { xt.vod() }.getOrDefault(emptyList())
    val vodCats = runCatching { xt.vodCats() }.getOrDefault(emptyList())
    return vod to vodCats
}
