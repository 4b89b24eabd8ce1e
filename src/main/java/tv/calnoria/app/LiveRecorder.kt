/*
 * Records a live stream by copying its raw bytes into a timestamped .ts file under the app's
 * external recordings folder. start launches one background copy on an IO scope and sets file.
 * stop cancels that copy, and isRecording reports whether the job is still active.
 */
package tv.calnoria.app

import android.content.Context
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiveRecorder(private val ctx: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var recordingJob: Job? = null
    var file: File? = null
        private set

    val isRecording: Boolean get() = recordingJob?.isActive == true

    fun start(url: String, name: String) {
        // A second start while a job is active is ignored, and the first file is kept.
        if (isRecording) return
        val dir = File(ctx.getExternalFilesDir(null), "recordings").apply { mkdirs() }
        // Example: "News / Live" becomes "News _ Live", and the result is cut to 60 characters.
        val safe = name.replace("[^A-Za-z0-9._ -]".toRegex(), "_").take(60)
        val target = File(dir, "${safe}_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.ts")
        // Set before the copy begins, so file names the target even if the connection later fails.
        file = target
        recordingJob = scope.launch {
            // Any failure while connecting or copying ends the job quietly, keeping whatever bytes
            // were already written.
            runCatching {
                URL(url).openConnection().apply { connectTimeout = 15000; readTimeout = 30000 }.getInputStream().use { input ->
                    target.outputStream().buffered().use { out ->
                        val b = ByteArray(65536)
                        // Cancellation from stop is seen here only between reads, once the current
                        // read returns.
                        while (isActive) {
                            val n = input.read(b)
                            if (n < 0) break
                            out.write(b, 0, n)
                        }
                    }
                }
            }
        }
    }

    fun stop() {
        recordingJob?.cancel()
        recordingJob = null
    }
}
