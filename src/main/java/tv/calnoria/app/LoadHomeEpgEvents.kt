package tv.calnoria.app

/**
 * What is on now on the first live channels, from each channel's guide. A channel whose guide
 * fails or has nothing on now is left out.
 */
fun loadHomeEpgEvents(live: List<StreamItem>, xt: XtreamService): List<HomeEpgEvent> {
    val now = System.currentTimeMillis() / 1000
    return live.take(12).mapNotNull { channel ->
        runCatching { xt.epg(channel.stream_id) }.getOrDefault(emptyList()).firstOrNull {
            (it.start_timestamp?.toLongOrNull() ?: Long.MAX_VALUE) <= now && now < (it.stop_timestamp?.toLongOrNull() ?: 0L)
        }?.let { HomeEpgEvent(channel, it) }
    }
}
