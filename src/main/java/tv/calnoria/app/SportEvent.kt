/*
 * Pairs a stream with a start time and its two opposing sides.
 */
package tv.calnoria.app

import java.util.Date

data class SportEvent(
    val item: StreamItem,
    val whenAt: Date,
    val left: String,
    val right: String,
)
