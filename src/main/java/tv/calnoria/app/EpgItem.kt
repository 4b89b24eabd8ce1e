package tv.calnoria.app

// Entrée EPG : titre, description et horodatages de début/fin.
data class EpgItem(
    val title: String? = null,
    val description: String? = null,
    val start_timestamp: String? = null,
    val stop_timestamp: String? = null,
)
