package tv.calnoria.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start (not a test): MainActivity on a TV-sized screen with the stand-ins. Where Robolectric's
 * native graphics load (-Drobolectric.graphicsMode=NATIVE) it writes target/screenshots/start.png;
 * elsewhere it prints the screen's texts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television-xhdpi")
class StartApp {
    @get:Rule(order = 0) val stubs = stubs()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.waitForText("Connexion")
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("MainActivity shows: " + texts.joinToString(" | "))
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/screenshots/start.png").absoluteFile
            out.parentFile!!.mkdirs()
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the first screen: $out")
        }
    }
}
