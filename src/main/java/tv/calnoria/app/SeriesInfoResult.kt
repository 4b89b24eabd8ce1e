/*
 * Runs seriesInfo for item.series_id, turning any thrown exception into a failed Result.
 */
package tv.calnoria.app

fun loadSeriesInfoResult(
    service: XtreamService,
    item: StreamItem,
): Result<SeriesInfo> = runCatching { service.seriesInfo(item.series_id) }
