package tv.calnoria.app

// Enveloppe de la réponse EPG : liste des programmes.
data class EpgEnvelope(val epg_listings: List<EpgItem> = emptyList())
