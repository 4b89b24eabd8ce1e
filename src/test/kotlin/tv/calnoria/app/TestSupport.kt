package tv.calnoria.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import tv.calnoria.stubs.StubServer
import java.time.Duration

/** Starts the stand-ins inside the sandbox, before the activity rule opens MainActivity. */
fun stubs() = TestRule { base, _ -> StubServer.start(); base }

/** A config whose one server is the panel stand-in: what loadConfig gives once its check passes. */
fun stubConfig() = RemoteConfig(servers = listOf(ServerItem("stand-in", StubServer.panelUrl, 1)))

/** The login as the app runs it behind the config check. */
fun MainActivity.loginBehindCheck(u: String, p: String) = runBlocking {
    loginWithConfig(stubConfig(), accounts, telemetry, lifecycleScope, loading, error, syncProgress, syncText, this@loginBehindCheck, xt, state, screen, u, p)
}

/** Waits until a node holds the text, letting the main looper and the real threads run. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = true, seconds: Long = 15) =
    waitFor(seconds) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Waits for the condition, letting the main looper and the real threads run. */
fun AndroidComposeTestRule<*, *>.waitFor(seconds: Long = 15, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "still waiting after $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Runs the node's click action, whatever overlay (promo, notices) lies over it. */
fun SemanticsNodeInteraction.tap() {
    performSemanticsAction(SemanticsActions.OnClick)
    // Lets the frames that redraw after the click run: Robolectric's looper clock does not move by itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32))
}

/** Logs in behind the check and puts the update card and the notice away. */
fun AndroidComposeTestRule<*, MainActivity>.home(u: String = "demo", p: String = "demo123") {
    activity.loginBehindCheck(u, p)
    waitForText("Plus tard")
    onNodeWithText("Plus tard").tap()
    waitForText("OK", substring = false)
    onNodeWithText("OK").tap()
}

/** Opens a section from the menu: the phone's menu opens first, unless its header already shows. */
fun AndroidComposeTestRule<*, *>.openSection(name: String) {
    val closed = onAllNodesWithText("CALNORIA TV").fetchSemanticsNodes().isEmpty()
    if (closed && onAllNodesWithText("☰").fetchSemanticsNodes().isNotEmpty()) onNodeWithText("☰").tap()
    // The menu is the first scrolling list; an entry out of view is scrolled to, as the remote does.
    val shown = runCatching { waitFor(2) { onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() } }.isSuccess
    if (!shown) onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(SECTIONS.indexOf(name))
    waitFor { onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
    onAllNodesWithText(name)[0].tap()
    waitForIdle()
}

/** The PlayerView that shows the player, if one is on screen. */
fun MainActivity.playerView(): PlayerView? {
    fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(window.decorView)
}

/** Lets the main looper's clock run, so that ExoPlayer plays. */
fun idle(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(2) }

/** Lets answers already on their way arrive before checking that something did not happen. */
fun AndroidComposeTestRule<*, *>.settle() = repeat(25) { waitForIdle(); idle(20); Thread.sleep(20) }

/** Waits until the stand-ins were asked for something: "host/path?query | user agent". */
fun AndroidComposeTestRule<*, *>.asked(request: String) = waitFor { StubServer.requests.any { request in it } }
