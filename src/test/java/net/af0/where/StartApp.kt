/*
 * Launches the app once against a local mailbox under native graphics, lists every text on the
 * first screen and saves a PNG of the window.
 */
package net.af0.where

import MailboxServer
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as the app runs here: the mailbox stub (stubs/MailboxServer.java) starts first, the
 * app is pointed at it (preferences "default", key "mailbox_url"), then Robolectric launches
 * WhereApplication and MainActivity. Prints the texts of the main screen and writes a screenshot
 * to target/main-screen.png. Its name keeps it out of the plain `mvn test` run; README gives the
 * command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Port 0 lets the system choose a free port; the same port goes into the preference and
        // the printed header.
        val server = MailboxServer.start(0)
        val app = ApplicationProvider.getApplicationContext<WhereApplication>()
        app.preferences.edit(commit = true) { putString("mailbox_url", "http://127.0.0.1:${server.address.port}") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            // The true argument searches the unmerged semantics tree, so texts inside merged nodes
            // such as buttons are each listed. A node can hold several texts, hence flatMap.
            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("Main screen (mailbox stub on port ${server.address.port}):")
            texts.forEach { println("  $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size; real pixels come from the
                // NATIVE graphics mode set on the class.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/main-screen.png").absoluteFile
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $file")
            }
        }
        // Runs after use has closed the activity; an exception above skips it.
        server.stop(0)
    }
}
