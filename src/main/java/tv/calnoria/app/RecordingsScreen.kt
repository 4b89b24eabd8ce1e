/*
 * Lists the files in the app's external "recordings" folder, newest first, and plays a chosen one
 * full screen. A single state, playing, picks the view: null shows the list, and a file shows an
 * ExoPlayer built for that file. Back sets playing to null again, so the player branch leaves the
 * composition and the list comes back.
 */
package tv.calnoria.app

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.io.File

/** The recordings that REC made, newest first; one plays full screen until back. */
@Composable
fun RecordingsScreen() {
    val ctx = LocalContext.current
    val playing = remember { mutableStateOf<File?>(null) }
    val file = playing.value
    if (file != null) {
        // Remembered per file, so choosing another recording builds a new player. The
        // DisposableEffect below is keyed on the same player, so it restarts with each new one.
        val exo = remember(file) {
            ExoPlayer.Builder(ctx).build().apply { setMediaItem(MediaItem.fromUri(Uri.fromFile(file))); prepare(); playWhenReady = true }
        }
        DisposableEffect(exo) { RecordingLibraryDisposer(exo) }
        BackHandler { playing.value = null }
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            AndroidView(factory = { PlayerView(it).apply { player = exo } }, Modifier.fillMaxSize())
        }
        // The early return keeps the list from being composed under the player.
        return
    }
    // Read once when the list enters the composition, not on every recomposition. A missing folder
    // makes listFiles return null, which orEmpty turns into an empty list; subfolders are skipped
    // by isFile.
    val files = remember {
        File(ctx.getExternalFilesDir(null), "recordings").listFiles { f -> f.isFile }.orEmpty().sortedByDescending { it.lastModified() }
    }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        item { Text("ENREGISTREMENTS", Modifier.padding(bottom = 10.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black) }
        if (files.isEmpty()) item { Text("Aucun enregistrement. Lancez REC depuis une chaîne en direct.", color = Muted) }
        // The rows for files are added to this same LazyColumn by invoking
        // RecordingLibraryItemContent with its scope.
        RecordingLibraryItemContent(files, playing)(this)
    }
}
