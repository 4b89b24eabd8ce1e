/*
 * Callback that reports a clicked episode together with the whole list.
 */
package tv.calnoria.app

internal class EpisodeClickAction(
    private val item: StreamItem,
    private val onEpisode: (
        List<StreamItem>,
        StreamItem,
    ) -> Unit,
    private val all: List<StreamItem>,
) : () -> Unit {
    override operator fun invoke() {
        // Items with zero or negative stream_id do nothing.
        if (item.stream_id>0) onEpisode(all,item)
    }
}
