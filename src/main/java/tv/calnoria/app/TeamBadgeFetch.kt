package tv.calnoria.app

import android.content.Context
import java.io.File

/** logo d'équipe : URL du pays, sinon du dépôt, sinon résolue par nom, puis gardée en fichier local. */
internal class TeamBadgeFetch(
    private val countryUrl: String?,
    private val name: String,
    private val ctx: Context,
) {
    suspend operator fun invoke(): File? {
        // The first non-null source wins. The name resolver runs only if both earlier lookups are
        // null.
        val u = countryUrl ?: CalnoriaLogoRepository.teamUrl(name) ?: TeamLogoResolver.resolve(name)
        // u may still be null when passed on.
        return LocalTeamLogoStore.ensure(ctx, name, u)
    }
}
