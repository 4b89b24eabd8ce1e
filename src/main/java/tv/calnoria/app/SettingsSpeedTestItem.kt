/*
 * Settings row whose click opens the network speed test page through an ACTION_VIEW intent.
 */
package tv.calnoria.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Item « test de vitesse » : ouvre fast.com dans le navigateur. */
internal class SettingsSpeedTestItem(private val ctx: Context) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingButton("🚀  Test de vitesse", "Ouvrir le test réseau", {
            // NEW_TASK lets a non-activity context start it, and runCatching drops failures such
            // as no app able to handle the link.
            runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://fast.com")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        })
    }
}
