/*
 * Drives MainActivity under Robolectric on a television configuration, against a stub server,
 * through Compose test rules. The tests cover category filtering, live playback with remote
 * zapping and the guide, logo fetching from several sources, and recording. Remote presses are
 * sent as key down and key up events on the root node. Server behaviour is checked by looking for
 * recorded requests and files written under the app's folders.
 */
package tv.calnoria.app

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.calnoria.stubs.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h1000dp-television")
class CatalogPlayerTest {
    /**
     * Order 0 wraps the activity rule, so the stubs are in place before the activity starts and
     * stay until it ends.
     */
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each press sends ACTION_DOWN and then ACTION_UP, the pair a real remote produces.
     */
    private fun press(code: Int) = listOf(AndroidKeyEvent.ACTION_DOWN, AndroidKeyEvent.ACTION_UP).forEach {
        rule.onRoot().performKeyPress(KeyEvent(AndroidKeyEvent(it, code)))
    }

    @Test fun theChosenCategoryFiltersTheGrid() {
        rule.home()
        rule.openSection("Direct TV")
        rule.onNodeWithText("🇫🇷  France | TNT").tap()
        rule.waitForText("M6")
        // A count of zero proves the grid hides channels from other categories; the same check is
        // repeated for Maghreb and for Films.
        rule.onAllNodesWithText("beIN Sport 1 FR").assertCountEquals(0)
        rule.onAllNodesWithText("Maghreb")[0].tap()
        rule.waitForText("Watania 1")
        rule.onAllNodesWithText("TF1 HD").assertCountEquals(0)
        rule.openSection("Films")
        rule.onNodeWithText("Comédie").tap()
        rule.waitForText("Rires en Cuisine")
        rule.onAllNodesWithText("Le Dernier Train").assertCountEquals(0)
    }

    @Test fun liveTvPlaysZapsWithTheRemoteAndShowsTheGuide() {
        rule.home()
        rule.openSection("Direct TV")
        rule.onAllNodesWithText("TF1 HD")[0].tap()
        // Waits for the stub server to have received the live request for stream 1.
        rule.asked("/live/demo/demo123/1 | CALNORIA-TV-ANDROID")
        rule.waitForText("Grand Jeu du soir")
        press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        // substring = false matches only the exact "Tout" entry, which appears once the channel
        // list is open.
        rule.waitForText("Tout", substring = false)
        // Up from the first channel wraps to the last, the unplayable one.
        press(AndroidKeyEvent.KEYCODE_DPAD_UP)
        press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        rule.asked("/live/demo/demo123/10 | CALNORIA-TV-ANDROID")
        rule.waitForText("Lecture impossible")
        // Left moves to the bouquets: down twice chooses "Sports"; right and down pick its second channel.
        press(AndroidKeyEvent.KEYCODE_DPAD_LEFT)
        press(AndroidKeyEvent.KEYCODE_DPAD_DOWN)
        press(AndroidKeyEvent.KEYCODE_DPAD_DOWN)
        press(AndroidKeyEvent.KEYCODE_DPAD_RIGHT)
        press(AndroidKeyEvent.KEYCODE_DPAD_DOWN)
        press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        rule.asked("/live/demo/demo123/6 | CALNORIA-TV-ANDROID")
        // Back closes the channel list while the player stays; the wait below passes once "Tout"
        // is gone.
        press(AndroidKeyEvent.KEYCODE_BACK)
        rule.waitFor { rule.onAllNodesWithText("Tout", substring = false).fetchSemanticsNodes().isEmpty() }
        assertNotNull(rule.activity.playerView())
        // Three channels were played (streams 1, 10 and 6), so three of them count as recent.
        assertEquals(3, rule.activity.profiles.recent(rule.activity.state.value.live).size)
    }

    @Test fun channelLogosComeFromTheBundleTheStreamIconTheIndexAndTheChannelPage() {
        rule.home()
        rule.openSection("Direct TV")
        val files = rule.activity.filesDir
        // Waits until each source has written one logo file larger than 64 bytes: the stream icon,
        // the index twice and the channel page.
        rule.waitFor {
            listOf("channel-logos/arte.img", "calnoria-central-channel-logos-v6/france-2.img", "calnoria-central-channel-logos-v6/m6.img",
                "footmercato-channel-logos-v2/bein-sport-1.img").all { File(files, it).length() > 64 }
        }
        rule.waitFor { rule.onAllNodesWithContentDescription("TF1 HD").fetchSemanticsNodes().isNotEmpty() }
        // TF1 HD already shows a logo, yet neither file exists, so its logo came from a source
        // asked earlier in the order.
        assertFalse(File(files, "calnoria-central-channel-logos-v6/tf1-hd.img").exists())
        assertFalse(File(files, "channel-logos/tf1.img").exists())
        // A logo download cut short is not kept as the logo.
        val logo = File(files, "footmercato-channel-logos-v2/bein-sport-1.img").apply { delete() }
        val asks = StubServer.requests.count { "footmercato.net/images/bein-sports.png" in it }
        StubServer.dropped = setOf("www.footmercato.net/images/bein-sports.png")
        try {
            // Leaving and re-entering Direct TV recomposes the logos, which triggers the new
            // fetch.
            rule.openSection("Accueil")
            rule.openSection("Direct TV")
            rule.waitFor { StubServer.requests.count { "footmercato.net/images/bein-sports.png" in it } > asks }
            rule.settle()
        } finally {
            StubServer.dropped = emptySet()
        }
        assertFalse(logo.exists())
    }

    @Test fun recWritesTheStreamToRecordingsAndStops() {
        rule.home()
        rule.openSection("Direct TV")
        rule.onAllNodesWithText("TF1 HD")[0].tap()
        rule.onNodeWithText("● REC").tap()
        rule.waitForText("■ STOP REC")
        val dir = File(rule.activity.getExternalFilesDir(null), "recordings")
        // Waits for a recording named after the channel plus an underscore that reaches exactly
        // 160_044 bytes.
        rule.waitFor { dir.listFiles().orEmpty().any { it.name.startsWith("TF1 HD_") && it.length() == 160_044L } }
        rule.onNodeWithText("■ STOP REC").tap()
        rule.waitForText("● REC")
    }
}
