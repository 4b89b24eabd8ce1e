package tv.calnoria.app

/**
 * Cache partage de la page texte.
 */
object LiveStatusCache {
    /**
     * Volatile so writes from one thread reach readers on others.
     */
    @Volatile var page: String = ""
}
