package tv.calnoria.app

// Réponse de connexion du panneau : le compte sous user_info.
data class AuthEnvelope(val user_info: UserInfo? = null)

// Compte Xtream : statut ("Active"), expiration et nombre de flux simultanés permis.
data class UserInfo(
    val username: String? = null,
    val status: String? = null,
    val exp_date: String? = null,
    val max_connections: String? = null,
)
