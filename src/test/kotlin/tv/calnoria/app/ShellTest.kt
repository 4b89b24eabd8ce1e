/*
 * Checks the app shell on TV and default screens: each menu section opens to a known text, the
 * home screen ranks channels by viewing, and sports list only upcoming matches. Tests change the
 * activity's shared state directly (rule.activity.state.value) to set up cases such as an empty
 * film list or no matches, and record viewing through profiles.watch. StubServer.requests counts
 * calls and StubServer.dropped blocks requests to a given address.
 */
package tv.calnoria.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.calnoria.stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Pairs a menu entry with a text that proves its section opened; Accueil comes last, so the
     * run ends back on home.
     */
    private val landmarks = listOf(
        "Direct TV" to "Tout le contenu", "Films" to "Le Dernier Train", "Séries" to "Les Veilleurs", "Replay" to "REPLAY",
        "Sports" to "Tous les événements à venir", "Multi-écrans" to "MULTI-ÉCRANS", "Enregistrements" to "ENREGISTREMENTS",
        "Réglages" to "RÉGLAGES", "Accueil" to "Prochains matchs",
    )

    private fun everySectionOpens() {
        rule.home()
        // Films loads on entering it when the catalog has none.
        rule.activity.state.value = rule.activity.state.value.copy(vod = emptyList())
        for ((section, text) in landmarks) {
            rule.openSection(section)
            rule.waitForText(text)
        }
        assertEquals(3, rule.activity.state.value.vod.size)
    }

    @Test @Config(qualifiers = "w960dp-h540dp-television") fun everySectionOpensOnTv() = everySectionOpens()

    /**
     * Same routine with no qualifiers, under Robolectric's default configuration.
     */
    @Test fun everySectionOpensOnPhone() = everySectionOpens()

    @Test @Config(qualifiers = "w960dp-h2400dp-television")
    fun homeShowsWhatIsOnRecentsAndMostWatched() {
        rule.home()
        val a = rule.activity
        // The home programme guide fills in asynchronously; its first entry is taken as the
        // programme on now.
        rule.waitFor { a.state.value.homeEpg.isNotEmpty() }
        val onNow = a.state.value.homeEpg.first()
        assertEquals("TF1 HD", onNow.channel.name)
        rule.openSection("Direct TV")
        // TF1 HD is opened once and France 2 twice, France 2 last, so France 2 leads on both
        // recency and count.
        for (name in listOf("TF1 HD", "France 2", "France 2")) {
            rule.onAllNodesWithText(name)[0].tap()
            rule.waitForText("← Retour")
            rule.onNodeWithText("← Retour").tap()
            rule.waitForText("Tout le contenu")
        }
        // Recording a film and a series makes them eligible for the recents row checked at the
        // end.
        a.profiles.watch(a.state.value.vod.first { it.name == "Le Dernier Train" })
        a.profiles.watch(a.state.value.series.first { it.name == "Les Veilleurs" })
        // Without matches the hero opens on what is on now.
        a.state.value = a.state.value.copy(live = a.state.value.live.filter { " vs " !in it.name })
        rule.openSection("Accueil")
        rule.waitForText("EN CE MOMENT")
        rule.onAllNodesWithText(onNow.programme.title!!)[0].assertExists()
        // France 2, watched last and twice, comes first in both rows of channels.
        val rows = listOf("France 2", "TF1 HD").map { n -> rule.onAllNodesWithText(n).fetchSemanticsNodes().map { it.boundsInRoot } }
        // A row is a height where both channel names appear; two such heights mean two rows that
        // each hold both channels.
        val shared = rows[0].filter { f -> rows[1].any { it.top == f.top } }
        assertEquals(2, shared.size)
        // In each shared row France 2 sits left of TF1 HD, i.e. it is ranked first.
        shared.forEach { f -> assertTrue(f.left < rows[1].first { it.top == f.top }.left) }
        rule.onAllNodesWithText("Le Dernier Train")[0].assertExists()
        rule.onAllNodesWithText("Les Veilleurs")[0].assertExists()
    }

    @Test @Config(qualifiers = "w960dp-h1200dp-television")
    fun sportsShowUpcomingMatchesWithLogosButNotFinishedOnes() {
        rule.home()
        rule.waitForText("Prochains matchs")
        // Waiting until finished matches are known makes the absence of "Lille vs Monaco"
        // meaningful, not just early.
        rule.waitFor { rule.activity.state.value.finishedSports.isNotEmpty() }
        rule.waitForText("Lyon vs Arsenal")
        rule.onAllNodesWithText("Lille vs Monaco", substring = true).assertCountEquals(0)
        // The sports page asks the live page again; when that fails, the finished ones it had stay out.
        val asks = StubServer.requests.count { "www.footmercato.net/live/" in it }
        StubServer.dropped = setOf("www.footmercato.net/live/")
        try {
            rule.openSection("Sports")
            rule.waitFor { StubServer.requests.count { "www.footmercato.net/live/" in it } > asks }
        } finally {
            // Cleared in finally so later requests, and other tests, reach the server again.
            StubServer.dropped = emptySet()
        }
        rule.waitForText("Tous les événements à venir")
        rule.waitForText("France vs Spain")
        rule.settle()
        // After the failed refresh and settle(), the finished match is still not listed.
        rule.onAllNodesWithText("Lille vs Monaco", substring = true).assertCountEquals(0)
        // The hero's teams: the bundled logos.
        rule.onAllNodesWithContentDescription("PSG")[0].assertExists()
        rule.onAllNodesWithContentDescription("Marseille")[0].assertExists()
        assertTrue(StubServer.requests.any { "www.footmercato.net/live/" in it })
    }
}
