/*
 * Carries one promotional notice: title, message, logo, event time and duration.
 */
package tv.calnoria.app

internal data class Promo(
    val id: Long,
    val title: String,
    val message: String,
    val logo: String,
    val eventTime: String,
    val duration: Long
)
