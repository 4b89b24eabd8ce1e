package tv.calnoria.app

import androidx.compose.runtime.MutableState
import java.io.File
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class RecordingLibraryPlayAction(
    private val file: File,
    private val playing: MutableState<File?>,
) : Function0<Unit> {
    /** Marks [file] as the recording being played. */
    override fun invoke() {
        // Overwrites any earlier selection, so playing holds at most one file.
        playing.value = file
    }
}
