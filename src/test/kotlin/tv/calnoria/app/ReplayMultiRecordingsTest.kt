package tv.calnoria.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.calnoria.stubs.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h1000dp-television")
class ReplayMultiRecordingsTest {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun replayListsArchivedChannelsAndPlaysAProgramme() {
        rule.home()
        rule.openSection("Replay")
        rule.waitForText("France 2")
        rule.onAllNodesWithText("Arte").assertCountEquals(0)
        rule.onAllNodesWithText("TF1 HD")[0].tap()
        rule.asked("action=get_simple_data_table&stream_id=1")
        rule.waitForText("Le Journal de 13h")
        rule.onAllNodesWithText("Le Journal de 13h", substring = true)[0].tap()
        rule.asked("/timeshift/demo/demo123/45/")
    }

    @Test fun multiScreenFillsSlotsMovesSoundClosesAndFollowsTheLimit() {
        rule.home()
        rule.openSection("Multi-écrans")
        rule.onNodeWithText("2 écrans").assertIsEnabled()
        rule.onNodeWithText("4 écrans").assertIsNotEnabled()
        rule.onAllNodesWithText("+ Ajouter une chaîne")[0].tap()
        rule.onNodeWithText("Rechercher une chaîne").performTextInput("TF1")
        rule.onAllNodesWithText("Arte").assertCountEquals(0)
        rule.onNodeWithText("TF1 HD").tap()
        rule.onAllNodesWithText("+ Ajouter une chaîne")[0].tap()
        rule.onNodeWithText("Arte").tap()
        rule.waitForIdle()
        assertEquals(listOf("TF1 HD", "Arte"), AiroMultiSession.slots.take(2).map { it?.name })
        rule.asked("/live/demo/demo123/3")
        assertEquals(1, AiroMultiSession.audio)
        rule.onNodeWithText("🔇 Muet").tap()
        assertEquals(0, AiroMultiSession.audio)
        assertEquals(0f, AiroMultiSession.players[1]!!.volume)
        rule.onAllNodesWithText("✕")[0].tap()
        assertNull(AiroMultiSession.slots[0])
        assertEquals(1, AiroMultiSession.audio)
        // The mini bar follows on the other sections and leads back.
        rule.openSection("Accueil")
        rule.waitForText("1 chaînes actives")
        rule.onNodeWithText("Ouvrir le multi-écran").tap()
        rule.waitForText("MULTI-ÉCRANS")
        rule.onNodeWithText("Tout fermer").tap()
        assertFalse(AiroMultiSession.hasPlayers())
        rule.activity.loginBehindCheck("solo", "solo123")
        rule.waitForText("Votre abonnement ne permet pas plusieurs flux simultanés.")
        rule.onNodeWithText("2 écrans").assertIsNotEnabled()
        rule.onAllNodesWithText("+ Ajouter une chaîne").assertCountEquals(1)
    }

    @Test fun recordingsListTheirFilesWithSizesAndPlay() {
        rule.home()
        val a = rule.activity
        val recorder = LiveRecorder(a)
        recorder.start(a.xt.playUrl(a.state.value.live.first()), "TF1 HD")
        rule.waitFor { !recorder.isRecording }
        rule.openSection("Enregistrements")
        val name = recorder.file!!.nameWithoutExtension
        rule.waitForText(name)
        rule.onNodeWithText("0 Mo").assertExists()
        rule.onNodeWithText(name).tap()
        rule.waitFor { a.playerView() != null }
        assertEquals(File(recorder.file!!.path).toURI().path, a.playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.uri.path)
    }
}
