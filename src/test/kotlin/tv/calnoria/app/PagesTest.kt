package tv.calnoria.app

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.calnoria.stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h1000dp-television")
class PagesTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun filmPageShowsDetailsPlaysAndResumes() {
        rule.home()
        rule.openSection("Films")
        rule.onNodeWithText("Le Dernier Train").tap()
        rule.waitForText("Un cheminot tente")
        rule.onNodeWithText("Genre : Action, Thriller").assertExists()
        rule.onNodeWithText("Casting : Léa Martin, Karim Benali").assertExists()
        assertTrue(StubServer.requests.any { "action=get_vod_info&vod_id=101" in it })
        rule.onNodeWithText("▶ LECTURE").tap()
        rule.asked("/movie/demo/demo123/101.mp4")
        val exo = rule.activity.playerView()!!.player!!
        rule.waitFor { idle(40); exo.currentPosition > 0 }
        // The viewer pauses 4 s in, then leaves.
        exo.pause()
        exo.seekTo(4000)
        rule.onNodeWithText("← Retour").tap()
        rule.waitForText("▶ REPRENDRE")
        val left = rule.activity.getSharedPreferences("resume_positions", 0).getLong("resume_movie_101", 0)
        assertEquals(4000L, left)
        // The position where the next play starts, read when it starts: the clip then runs on by itself.
        var resumedAt = -1L
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_BUFFERING && resumedAt < 0) resumedAt = exo.currentPosition }
        })
        rule.onNodeWithText("▶ REPRENDRE").tap()
        rule.onNodeWithText("▶ Reprendre à", substring = true).tap()
        rule.waitFor { resumedAt >= 0 }
        assertEquals(left, resumedAt)
    }

    @Test fun seriesPageSeasonsEpisodesTrailerAndError() {
        rule.home()
        rule.openSection("Séries")
        rule.onNodeWithText("Les Veilleurs").tap()
        rule.waitForText("Saison 1 • 2 épisodes")
        rule.onNodeWithText("Saison 2").tap()
        rule.waitForText("Saison 2 • 3 épisodes")
        rule.onNodeWithText("▷ BANDE-ANNONCE").tap()
        val trailer = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, trailer.action)
        assertTrue(trailer.dataString!!.contains("Les+Veilleurs"))
        rule.onNodeWithText("Tempête").tap()
        rule.asked("/series/demo/demo123/2022.mp4")
        // The season's episodes are listed in the player; another one plays.
        rule.onNodeWithText("L'Aube").tap()
        rule.asked("/series/demo/demo123/2023.mp4")
        rule.onNodeWithText("← Retour").tap()
        rule.onNodeWithText("← Les Veilleurs").tap()
        rule.onNodeWithText("Série Fantôme").tap()
        rule.waitForText("Série indisponible")
        rule.onAllNodesWithText("SAISONS").assertCountEquals(0)
    }
}
