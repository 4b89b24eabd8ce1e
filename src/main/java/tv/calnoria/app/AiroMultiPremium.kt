/*
 * Shows up to four live players side by side on one page, and a compact bar that previews them
 * elsewhere. Both composables read and change the shared AiroMultiSession (count, slots, players,
 * audio) rather than holding their own stream state. Because of that, players keep running when
 * the user leaves the page. AiroMultiPage switches between a slot grid and a channel picker
 * through a local slot index, and hands the picked slot to ItemContent. AiroMultiMiniBar draws
 * nothing until the session has players, then embeds the player of the first filled slot.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView

/**
 * Colours shared by both composables; only MVCARD is visible outside this file.
 */
private val MVBG = Color(0xFF080B12)
val MVCARD = Color(0xFF141B2A)
private val MVRED = Color(0xFFE4142A)
private val MVWHITE = Color(0x44FFFFFF)

/**
 * Rebuilds the page from session state on each recomposition. urlFor is not called here; it is
 * passed unchanged to ItemContent for every picker row.
 */
@Composable
fun AiroMultiPage(channels: List<StreamItem>, maxStreams: Int, urlFor: (StreamItem)->String, premium: Boolean = false) {
    val ctx = LocalContext.current
    // Clamps the allowed stream count, e.g. 0 becomes 1 and 9 becomes 4, so slot indices below
    // never exceed 3.
    val limit = maxStreams.coerceIn(1,4)
    // -1 means the grid is shown, and any value from 0 up is the slot being filled from the
    // picker. The holder is kept apart from its delegate so the holder itself can be passed to
    // ItemContent.
    val pickingState = remember { mutableIntStateOf(-1) }
    var pickingSlot by pickingState
    val queryState = remember { mutableStateOf("") }
    var q by queryState
    // The session may hold a higher count than this subscription allows. For example, a session
    // count of 4 with a limit of 2 displays 2 slots.
    val count = AiroMultiSession.count.coerceAtMost(limit)
    Column(Modifier.fillMaxSize().background(MVBG).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("MULTI-ÉCRANS", color=Color.White, fontSize=23.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Buttons above the limit are disabled, so with a limit of 3 only "2" is enabled.
            // Neither button is highlighted while count is 1 or 3.
            listOf(2,4).forEach { n -> Button(onClick={AiroMultiSession.count=n}, enabled=n<=limit, colors=ButtonDefaults.buttonColors(containerColor=if(count==n)MVRED else MVCARD, disabledContainerColor=MVCARD.copy(alpha=.5f))) { Text("$n écrans", color=Color.White) } }
            Spacer(Modifier.weight(1f)); TextButton({AiroMultiSession.closeAll()}) { Text("Tout fermer", color=Color.White) }
        }
        // Only reached when limit is 1, since limit is clamped to at least 1.
        if (limit < 2) Text("Votre abonnement ne permet pas plusieurs flux simultanés.", color=Color.Yellow)
        if (pickingSlot >= 0) {
            OutlinedTextField(q, {q=it}, label={Text("Rechercher une chaîne")}, singleLine=true, modifier=Modifier.fillMaxWidth())
            TextButton({pickingSlot=-1}) { Text("Retour", color=Color.White) }
            LazyColumn(Modifier.weight(1f), verticalArrangement=Arrangement.spacedBy(4.dp)) {
                // A blank query lists every channel; otherwise names are matched ignoring case.
                // Either way, at most 250 rows are built.
                val filtered = channels.filter { q.isBlank() || it.name.contains(q, true) }.take(250)
                // Passes the picker and query state holders themselves, not their current values.
                val row = ItemContent(filtered, urlFor, ctx, pickingState, queryState)
                // Keying by stream_id keeps each row tied to its channel while the filter changes
                // the list.
                items(filtered.size, key={filtered[it].stream_id}) { i -> row(this, i) }
            }
        } else {
            Column(Modifier.weight(1f), verticalArrangement=Arrangement.spacedBy(10.dp)) {
                // Only a count of 4 adds a second row. Any other count shows one row of up to two
                // slots, so idx covers 0, 0..1 or 0..3.
                val rows = if (count==4) 2 else 1
                repeat(rows) { r ->
                    Row(Modifier.weight(1f), horizontalArrangement=Arrangement.spacedBy(10.dp), verticalAlignment=Alignment.Top) {
                        repeat(count.coerceAtMost(2)) { c ->
                            val idx = r*2+c
                            val item = AiroMultiSession.slots[idx]
                            val player = AiroMultiSession.players[idx]
                            // The red border marks the slot that owns the audio, but only when
                            // that slot holds a channel.
                            Column(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(14.dp)).border(1.dp, if (AiroMultiSession.audio==idx && item!=null) MVRED else MVWHITE, RoundedCornerShape(14.dp)).background(MVCARD).padding(6.dp), verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) {
                                Row(verticalAlignment=Alignment.CenterVertically) {
                                    Text(item?.name ?: "Écran ${idx+1}", modifier=Modifier.weight(1f), color=Color.White, fontSize=12.sp, fontWeight=FontWeight.SemiBold, overflow=TextOverflow.Ellipsis, maxLines=1)
                                    Text("✕", modifier=Modifier.clickable{AiroMultiSession.close(idx)}.padding(5.dp), color=Color.White)
                                }
                                Box(Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(9.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
                                    // factory runs once per embedded view. update rebinds the view
                                    // on recomposition, so it follows the player when the slot's
                                    // stream is replaced.
                                    if (player != null) AndroidView(factory={PlayerView(it).apply{useController=false; setPlayer(player)}}, update={it.player=player}, modifier=Modifier.fillMaxSize())
                                    else Text("+ Ajouter une chaîne", modifier=Modifier.clickable{pickingSlot=idx}.padding(8.dp), color=Color.White, fontSize=12.sp)
                                }
                                Row(Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically) {
                                    // Opens the picker for this slot even when it is already
                                    // filled, which lets the user swap the channel.
                                    TextButton({pickingSlot=idx}, contentPadding=PaddingValues(horizontal=5.dp,vertical=0.dp)){Text("◀▶", color=Color.White)}
                                    // The label depends only on the session's audio index, so an
                                    // empty slot can still read "Son".
                                    TextButton({AiroMultiSession.selectAudio(idx)}, contentPadding=PaddingValues(horizontal=5.dp,vertical=0.dp)){Text(if (AiroMultiSession.audio==idx) "🔊 Son" else "🔇 Muet", color=Color.White, fontSize=11.sp)}
                                }
                            }
                        }
                    }
                }
            }
            Text("Les flux restent actifs lors de la navigation interne. Fermez-les avec Tout fermer pour libérer vos connexions.", color=Color.LightGray, fontSize=11.sp)
        }
    }
}

@Composable
fun AiroMultiMiniBar(onOpen: () -> Unit) {
    // Returns before drawing anything, so the bar takes no space while no stream is open.
    if (!AiroMultiSession.hasPlayers()) return
    // The result is -1 when every slot is empty. getOrNull then yields null and the video preview
    // is left out instead of throwing.
    val idx = AiroMultiSession.slots.indexOfFirst { it != null }
    val player = AiroMultiSession.players.getOrNull(idx)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(110.dp)
            .background(MVCARD)
            .border(1.dp, MVWHITE, RoundedCornerShape(9.dp))
            .padding(5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (player != null) {
            AndroidView(
                factory = { PlayerView(it).apply { useController=false; setPlayer(player) } },
                update = { it.player = player },
                modifier = Modifier.width(155.dp).fillMaxHeight().clip(RoundedCornerShape(8.dp))
            )
        }
        Column(Modifier.weight(1f).padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Counts filled slots, not players, regardless of the count chosen on the page.
            Text("${AiroMultiSession.slots.count { it != null }} chaînes actives", color = Color.White, fontSize = 12.sp)
            TextButton(onClick = onOpen) { Text("Ouvrir le multi-écran", color = Color.White) }
        }
        // Closes every stream straight from the bar, without opening the page.
        TextButton(onClick = { AiroMultiSession.closeAll() }) { Text("Fermer", color = Color(0xFFFF9A9A)) }
    }
}
