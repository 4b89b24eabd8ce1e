package tv.calnoria.app

import androidx.compose.runtime.MutableState
import java.io.File

internal class RecordingLibraryPlayAction(
    private val file: File,
    private val playing: MutableState<File?>,
) : () -> Unit {
    /** Marks [file] as the recording being played. */
    override fun invoke() {
        // Overwrites any earlier selection, so playing holds at most one file.
        playing.value = file
    }
}
