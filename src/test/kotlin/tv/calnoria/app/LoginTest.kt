package tv.calnoria.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.calnoria.stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun syncs() = StubServer.requests.count { "action=get_live_streams" in it }

    @Test fun blankFieldsRefusedConfigAndWrongPasswordShowErrors() {
        rule.onNodeWithText("Connexion").tap()
        rule.waitForText("Saisissez votre identifiant")
        rule.onNodeWithText("Identifiant").performTextInput("demo")
        rule.onNodeWithText("Mot de passe").performTextInput("demo123")
        rule.onNodeWithText("Connexion").tap()
        rule.waitForText("Signature de configuration invalide")
        assertTrue(StubServer.requests.any { "config.example/api/v1/config.php" in it })
        rule.activity.loginBehindCheck("demo", "faux")
        rule.waitForText("Identifiants incorrects")
        assertEquals("login", rule.activity.screen.value)
        rule.activity.loginBehindCheck("ancien", "ancien123")
        assertEquals("login", rule.activity.screen.value)
    }

    @Test fun loginBehindTheCheckSyncsAndOpensHome() {
        val before = syncs()
        val a = rule.activity
        a.loginBehindCheck("demo", "demo123")
        assertEquals("home", a.screen.value)
        assertEquals(100, a.syncProgress.intValue)
        assertEquals(before + 1, syncs())
        assertEquals(10, a.state.value.live.size)
        assertEquals(3, a.state.value.vod.size)
        assertEquals("2", a.state.value.user?.max_connections)
        assertEquals("France | TNT", a.state.value.live.first().categoryName)
        assertEquals(listOf("demo"), a.accounts.usernames())
        rule.waitForText("Accueil")
    }

    @Test fun savedAccountLogsInFromTheCacheAndCanBeRemoved() {
        val a = rule.activity
        a.loginBehindCheck("demo", "demo123")
        rule.onNodeWithText("☰").tap()
        rule.onNodeWithText("Changer de compte").tap()
        rule.waitForText("Comptes enregistrés")
        // One tap runs the stored password through the config check, which refuses here.
        rule.onNodeWithText("👤 demo").tap()
        rule.waitForText("Signature de configuration invalide")
        val before = syncs()
        a.loginBehindCheck("demo", a.accounts.password("demo")!!)
        assertEquals("home", a.screen.value)
        assertEquals(before, syncs())
        assertEquals(10, a.state.value.live.size)
        rule.onNodeWithText("☰").tap()
        rule.onNodeWithText("Changer de compte").tap()
        rule.onNodeWithText("✕ Retirer demo").tap()
        rule.onNodeWithText("👤 demo").assertDoesNotExist()
        assertTrue(a.accounts.usernames().isEmpty())
    }
}
