/*
 * Fetches series and their categories separately, so one failing becomes an empty list without
 * losing the other.
 */
package tv.calnoria.app

fun loadSeriesPair(xt: XtreamService): Pair<List<StreamItem>, List<Category>> {
    val series = runCatching { xt.series() }.getOrDefault(emptyList())
    val seriesCats = runCatching { xt.seriesCats() }.getOrDefault(emptyList())
    return series to seriesCats
}
