/*
 * Fetches a stream's catch-up listings; any thrown failure yields an empty list.
 */
package tv.calnoria.app

internal suspend fun loadCatchupListings(
    service: XtreamService,
    item: StreamItem
): List<EpgItem> {
    return runCatching { service.catchupListings(item.stream_id) }
        .getOrDefault(emptyList())
}
