/*
 * Drives MainActivity under Robolectric on a tall TV-qualified screen to check that settings
 * survive an activity restart, that updates are offered, verified and handed to the installer, and
 * that notices and a promo appear as expected. The stubs rule (order 0) starts StubServer before
 * the compose rule (order 1) opens the activity. Tests read StubServer.requests to see what the
 * app asked for, and switch StubServer.updateFile to change the update answer. restart() recreates
 * the activity and returns only once a new notifications.php request shows that the new instance
 * is polling.
 */
package tv.calnoria.app

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.calnoria.stubs.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h1000dp-television")
class SettingsUpdateTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Pops the next intent recorded by Robolectric's shadow application, so each call consumes
     * one; null when nothing was started since the last call.
     */
    private fun started(): Intent? = shadowOf(rule.activity.application).nextStartedActivity

    private fun restart() {
        // Counted before recreating, so the wait below needs a request made after the restart, not
        // one already logged.
        val checks = StubServer.requests.count { "notifications.php" in it }
        rule.activityRule.scenario.recreate()
        rule.waitFor { StubServer.requests.count { "notifications.php" in it } > checks }
    }

    @Test fun settingsCycleAndComeBackAfterARestart() {
        rule.home()
        rule.openSection("Réglages")
        // Each tap moves its setting one step, and the paired text must then appear, e.g. tapping
        // the time format shows "12 h".
        listOf("⏱  Format de l'heure" to "12 h", "📍  Pays de résidence" to "Tunisie", "🌐  Langue" to "English", "▶  Lecteur" to "Lecteur système")
            .forEach { (setting, next) -> rule.onNodeWithText(setting).tap(); rule.waitForText(next) }
        // Three taps go Activé, Désactivé, Activé, so the setting ends enabled as checked after
        // the restart; exact matching makes each wait pass only on a node whose whole text is that
        // state.
        listOf("Activé", "Désactivé", "Activé").forEach { rule.onNodeWithText("🔒  Contrôle parental").tap(); rule.waitForText(it, substring = false) }
        rule.onNodeWithText("🚀  Test de vitesse").tap()
        // The speed test is opened as an outside page, seen through the data of the intent it
        // started.
        assertEquals("https://fast.com", started()!!.dataString)
        restart()
        rule.home()
        rule.openSection("Réglages")
        // Every value chosen before the restart shows again, so the settings were stored and not
        // only held by the old activity.
        listOf("12 h", "Tunisie", "English", "Lecteur système", "Activé").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun updateIsOfferedVerifiedAndHandedToTheInstaller() {
        try {
            rule.waitForText("Mise à jour 2.4.87-TV")
            // The default update answer offers 2.4.87-TV with a "Plus tard" button, so that update
            // can be put off.
            rule.onNodeWithText("Plus tard").assertExists()
            rule.onNodeWithText("Installer").tap()
            var intent: Intent? = null
            rule.waitFor { intent = started(); intent != null }
            assertEquals(Intent.ACTION_VIEW, intent!!.action)
            assertEquals("application/vnd.android.package-archive", intent!!.type)
            // The downloaded package is handed over through the app's FileProvider URI, and the
            // next line checks the file sits in the cache's updates folder.
            assertEquals("content://tv.calnoria.app.fileprovider/updates/calnoria-427.apk", intent!!.dataString)
            assertTrue(File(rule.activity.cacheDir, "updates/calnoria-427.apk").exists())
            // A wrong sha256 is refused; that update is mandatory, so it cannot be put off.
            StubServer.updateFile = "update-badsha.json"
            restart()
            rule.waitForText("Mise à jour 2.4.88-TV")
            rule.onAllNodesWithText("Plus tard").assertCountEquals(0)
            rule.onNodeWithText("Installer").tap()
            rule.waitForText("empreinte sha256 invalide")
            // No installer intent follows a refused checksum.
            assertNull(started())
            StubServer.updateFile = "update-old.json"
            restart()
            // Lets pending answers arrive, so the absence checked next is not just an early look.
            rule.settle()
            rule.onAllNodesWithText("Mise à jour", substring = true).assertCountEquals(0)
        } finally {
            // Put back even when an assertion fails, since StubServer's field outlives this test.
            StubServer.updateFile = "update.json"
        }
    }

    @Test fun activeNoticesShowAndAreDismissed() {
        rule.waitForText("Maintenance dimanche")
        // Only the active notice is shown; the older one stays out.
        rule.onAllNodesWithText("Ancienne annonce").assertCountEquals(0)
        rule.onNodeWithText("OK").tap()
        rule.onAllNodesWithText("Maintenance dimanche").assertCountEquals(0)
    }

    @Test fun aPromoShowsOnceWithItsLogo() {
        rule.waitForText("Finale ce soir")
        assertTrue(StubServer.requests.any { "promo.example/logos/promo.png" in it })
        val polls = StubServer.requests.count { "promo.php" in it }
        restart()
        // The promo is polled again after the restart, yet settle() and the count of zero show its
        // text is not shown a second time.
        rule.waitFor { StubServer.requests.count { "promo.php" in it } > polls }
        rule.settle()
        rule.onAllNodesWithText("Finale ce soir").assertCountEquals(0)
    }
}
