/*
 * Checks the first screen and how the device class is chosen. The first test confirms the login
 * screen and theme, then waits for the start-up promo and notification polls; the update check is
 * asserted without waiting, so it must be logged by then. The second calls deviceClass on
 * hand-built Configurations.
 */
package tv.calnoria.app

import android.content.res.Configuration
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.calnoria.stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun opensOnTheLoginScreenAndPollsTheServices() {
        rule.onNodeWithText("Connexion").assertExists()
        rule.onNodeWithText("Identifiant").assertExists()
        assertEquals(R.style.Theme_CalnoriaTV, rule.activity.applicationInfo.theme)
        rule.waitFor { StubServer.requests.any { "promo.example/api/v1/promo.php" in it } }
        rule.waitFor { StubServer.requests.any { "config.example/api/v1/notifications.php" in it } }
        assertTrue(StubServer.requests.any { "config.example/api/v1/android_update.php" in it })
    }

    @Test fun deviceClassComesFromTheConfiguration() {
        val cfg = Configuration()
        cfg.uiMode = Configuration.UI_MODE_TYPE_TELEVISION
        // Television uiMode gives TV with smallestScreenWidthDp left unset.
        assertEquals(DeviceClass.TV, deviceClass(cfg))
        cfg.uiMode = Configuration.UI_MODE_TYPE_NORMAL
        cfg.smallestScreenWidthDp = 720
        // With normal uiMode the width decides: 720 dp gives TABLET and 360 dp PHONE, so the
        // boundary lies between them.
        assertEquals(DeviceClass.TABLET, deviceClass(cfg))
        cfg.smallestScreenWidthDp = 360
        assertEquals(DeviceClass.PHONE, deviceClass(cfg))
    }
}
