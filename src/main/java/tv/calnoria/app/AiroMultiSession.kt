/*
 * Holds up to four simultaneous stream slots as process-wide Compose state, with slots and players
 * sharing indices 0..3. select swaps in a freshly playing ExoPlayer for one slot and makes it
 * audible, while close releases one and passes audio to the first remaining player. Audio is
 * exclusive: volumes are set so only the player at audio plays at full volume.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

object AiroMultiSession {
    val slots: SnapshotStateList<StreamItem?> = mutableStateListOf<StreamItem?>(null, null, null, null)
    val players = arrayOfNulls<ExoPlayer>(4)
    var audio by mutableIntStateOf(0)
    var count by mutableIntStateOf(2)

    fun select(index: Int, item: StreamItem, url: String, context: Context) {
        if (index !in 0..3 || url.isBlank()) return
        // Releasing the previous player first stops the old stream before its slot is reused.
        players[index]?.release()
        players[index] = ExoPlayer.Builder(context.applicationContext).build().apply {
            setMediaItem(MediaItem.fromUri(url)); prepare(); playWhenReady = true
        }
        slots[index] = item
        // A newly chosen stream always takes over the sound.
        selectAudio(index)
    }

    // Only the player at the given index is audible; all others are muted.
    fun selectAudio(index: Int) {
        audio = index
        players.forEachIndexed { i, p -> p?.volume = if (i == index) 1f else 0f }
    }

    fun close(index: Int) {
        if (index !in 0..3) return
        players[index]?.release(); players[index] = null; slots[index] = null
        // Hand audio over to the first remaining player when the audible one is closed.
        if (audio == index) players.indexOfFirst { it != null }.takeIf { it >= 0 }?.let { selectAudio(it) }
    }

    fun closeAll() = repeat(4) { close(it) }

    fun hasPlayers() = slots.any { it != null }
}
