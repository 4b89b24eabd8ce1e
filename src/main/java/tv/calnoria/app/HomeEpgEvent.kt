/*
 * Pairs a channel StreamItem with one EpgItem programme as one value.
 */
package tv.calnoria.app

data class HomeEpgEvent(
    val channel: StreamItem,
    val programme: EpgItem,
)
