/*
 * Three hero kinds for home: a sport event, an EPG event, or a labelled stream item.
 */
package tv.calnoria.app

sealed class HomeHero {
    data class Sport(val e: SportEvent) : HomeHero()
    data class Tv(val e: HomeEpgEvent) : HomeHero()
    data class Media(val item: StreamItem, val label: String) : HomeHero()
}
