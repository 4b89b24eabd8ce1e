/*
 * Plays streams full screen through one shared ExoPlayer, with current holding the item on screen.
 * Each change of current reruns the effect that sets the media, seeks films and episodes to the
 * position kept under resumeKey, records the watch and hands the item to ResumeSaver. Other
 * effects keep the screen on, follow pause and resume, and release the recorder, each undone on
 * leaving. Key presses reach the outer box: with the live rail open they go to PlayerKeyHandler;
 * otherwise center opens the rail, or up, down and center move through and play a season's
 * episodes. Every handled key restarts the five-second timer that hides the controls.
 */
package tv.calnoria.app

import android.app.Activity
import android.content.Context
import android.view.KeyEvent as AndroidKeyEvent
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Where films and episodes keep their resume positions, and each one's key there. */
const val RESUME_PREFS = "resume_positions"
/**
 * Example: kind "movie" and stream_id 42 give "resume_movie_42"; MovieScreen reads and removes
 * this same key, so both sides must build it the same way.
 */
fun resumeKey(item: StreamItem) = "resume_${item.kind}_${item.stream_id}"

/** What to play: an item, the list it belongs to (a season's episodes), and a url that overrides its own. */
data class PlayRequest(val item: StreamItem, val queue: List<StreamItem> = listOf(item), val url: String? = null)

/**
 * The full-screen player. Live channels get the zapping rail, the guide and REC; films and
 * episodes resume where they were left; a season's episodes are listed to move between them.
 */
@Composable
fun PlayerScreen(req: PlayRequest, exo: ExoPlayer, xt: XtreamService, s: AppState, profiles: ProfileStore, onClose: () -> Unit) {
    val ctx = LocalContext.current
    /**
     * Keyed on req, so a new request restarts on its own item, while zapping or picking an episode
     * changes only current.
     */
    val current = remember(req) { mutableStateOf(req.item) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val listener = remember { PlaybackErrorListener(playbackError) }
    val resumePrefs = remember { ctx.getSharedPreferences(RESUME_PREFS, Context.MODE_PRIVATE) }
    val controls = remember { mutableStateOf(true) }
    val activityTick = remember { mutableLongStateOf(System.currentTimeMillis()) }
    /**
     * Taken from the item now playing, not the request, so moving to a channel from the rail keeps
     * live handling.
     */
    val live = current.value.kind == "live"

    // Declared first, so it is disposed last, after ResumeSaver has read the position.
    DisposableEffect(exo) { onDispose { exo.stop() } }
    /**
     * Keyed on the item: on each switch Compose disposes the previous effect, and so its
     * ResumeSaver, before this one sets the new media.
     */
    DisposableEffect(current.value) {
        val item = current.value
        val key = resumeKey(item)
        // The request's url applies only to its own item; channels or episodes reached later use
        // xt.playUrl.
        val url = if (item == req.item && req.url != null) req.url else xt.playUrl(item)
        val resumes = item.kind == "movie" || item.kind == "series_episode"
        // Clears the previous item's error so its message does not stay over the new stream.
        playbackError.value = null
        exo.addListener(listener)
        // Only films and episodes seek; a live channel, or an item with no kept position, starts
        // at 0.
        exo.setMediaItem(MediaItem.fromUri(url), if (resumes) resumePrefs.getLong(key, 0L) else 0L)
        exo.prepare()
        exo.playWhenReady = true
        profiles.watch(item)
        ResumeSaver(item, exo, resumePrefs, key, listener)
    }
    val activity = ctx as? Activity
    /**
     * When the context is not an Activity, no flag is set and ScreenOnDispose receives null.
     */
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScreenOnDispose(activity)
    }
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        // Follows the screen's lifecycle: pausing the app pauses playback and resuming plays
        // again.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exo.pause() else if (event == Lifecycle.Event.ON_RESUME) exo.play()
        }
        owner.lifecycle.addObserver(observer)
        LifecycleObserverDispose(owner, observer)
    }
    val recorder = remember { LiveRecorder(ctx) }
    DisposableEffect(recorder) { RecorderDisposable(recorder) }
    // The controls hide after five quiet seconds.
    LaunchedEffect(activityTick.longValue) { delay(5000); controls.value = false }

    val cat = remember { mutableStateOf<String?>(null) }
    val railPane = remember { mutableStateOf("channels") }
    val catIndex = remember { mutableIntStateOf(0) }
    /**
     * The rail starts on the request's channel in the full live list; a channel not found there
     * gives -1, raised to 0.
     */
    val railIndex = remember { mutableIntStateOf(s.live.indexOfFirst { it.stream_id == req.item.stream_id }.coerceAtLeast(0)) }
    val rail = remember { mutableStateOf(false) }
    /**
     * The highlighted episode starts at the request's item in its queue, or at 0 when it is not
     * there.
     */
    val episodeIndex = remember(req) { mutableIntStateOf(req.queue.indexOf(req.item).coerceAtLeast(0)) }
    /**
     * Rebuilt only when the live list changes; the other arguments are state holders, so the
     * handler reads their values when each key arrives.
     */
    val keys = remember(s.live) { PlayerKeyHandler(s.live, s.liveCats, cat, railPane, catIndex, railIndex, { current.value = it }, rail, controls, activityTick) }
    val backDown = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    /**
     * runCatching keeps the throw requestFocus gives when its requester is not yet attached from
     * ending the screen.
     */
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    Box(
        Modifier.fillMaxSize().background(Color.Black).focusRequester(focus).focusable().onKeyEvent { e ->
            val k = e.nativeKeyEvent
            val back = k.keyCode == AndroidKeyEvent.KEYCODE_BACK
            // While the rail is open the remote drives it; its back press closes the rail alone.
            if (back && k.action == AndroidKeyEvent.ACTION_UP && backDown.value) { backDown.value = false; return@onKeyEvent true }
            // With the rail open on a live channel, every key, press or release, goes to the
            // rail's handler.
            if (live && rail.value) {
                if (back && k.action == AndroidKeyEvent.ACTION_DOWN) backDown.value = true
                wake(controls, activityTick)
                return@onKeyEvent keys(e)
            }
            // From here on only presses are handled; releases are passed on.
            if (k.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
            wake(controls, activityTick)
            val center = k.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER || k.keyCode == AndroidKeyEvent.KEYCODE_ENTER
            val step = when (k.keyCode) { AndroidKeyEvent.KEYCODE_DPAD_UP -> -1; AndroidKeyEvent.KEYCODE_DPAD_DOWN -> 1; else -> 0 }
            when {
                // Center on a live channel opens the rail on its channel pane; this is checked
                // before the episode cases.
                live && center -> { rail.value = true; railPane.value = "channels"; true }
                // Up and down wrap around the queue: with 5 episodes, up from index 0 gives (0 - 1
                // + 5) % 5 = 4. Adding the size keeps the sum from going negative.
                req.queue.size > 1 && step != 0 -> { episodeIndex.intValue = (episodeIndex.intValue + step + req.queue.size) % req.queue.size; true }
                // Center plays the highlighted episode through the same action a tap on its row
                // uses.
                req.queue.size > 1 && center -> { EpisodeClickAction(req.queue[episodeIndex.intValue], { _, it -> current.value = it }, req.queue)(); true }
                else -> false
            }
        }
    ) {
        // The view's own controller is turned off, and update rebinds the view to exo on each
        // recomposition.
        AndroidView(factory = { PlayerView(it).apply { useController = false; player = exo } }, Modifier.fillMaxSize(), update = { it.player = exo })
        playbackError.value?.let {
            Text(it, Modifier.align(Alignment.Center).background(Color(0xCC000000)).padding(16.dp), color = Red, fontWeight = FontWeight.Bold)
        }
        if (controls.value) PlayerControls(current.value, live, xt, recorder, onClose, Modifier.align(Alignment.BottomStart))
        if (live && rail.value) {
            ZappingRail(s, current.value, cat, railPane, catIndex, railIndex, rail, controls, activityTick) { current.value = it }
        }
        // The episode list shows only for a queue of more than one item, and only while the
        // controls are visible.
        if (req.queue.size > 1 && controls.value) {
            val row = EpisodeRowContent(req.queue, current.value, episodeIndex)
            LazyColumn(Modifier.align(Alignment.CenterEnd).width(320.dp).fillMaxHeight().background(Color(0xE60B0F17))) {
                // The key joins stream_id and index, so an item listed twice in the queue still
                // gets two distinct keys.
                items(req.queue.size, key = ItemsIndexedKey({ i, it -> "${it.stream_id}:$i" }, req.queue)) { i ->
                    val scope = this
                    // A tap moves the highlight to that row and plays its episode.
                    Box(Modifier.clickable(onClick = EpisodeClickAction(req.queue[i], { _, it -> episodeIndex.intValue = i; current.value = it }, req.queue))) { row(scope, i) }
                }
            }
        }
    }
}

// Name, guide and REC of a live channel; name and back for the rest.
@Composable
private fun PlayerControls(item: StreamItem, live: Boolean, xt: XtreamService, recorder: LiveRecorder, onClose: () -> Unit, modifier: Modifier) {
    // The guide is loaded only for live channels and reloaded when the channel changes; a failed
    // load shows no guide lines.
    val epg by produceState(emptyList<EpgItem>(), item.stream_id, live) {
        value = if (live) withContext(Dispatchers.IO) { runCatching { loadEpg(xt, item.stream_id) }.getOrDefault(emptyList()) } else emptyList()
    }
    // Starts from the recorder's state once; after that the button flips its own copy on each tap.
    val recording = remember { mutableStateOf(recorder.isRecording) }
    Column(modifier.fillMaxWidth().background(Color(0xB3000000)).padding(20.dp)) {
        Text(item.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Shows the first five guide entries, each with its start time.
        epg.take(5).forEach {
            Text("${epgTime(it.start_timestamp)}  ${it.title.orEmpty()}", color = Muted, fontSize = 14.sp)
        }
        Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RedButton("← Retour", onClose)
            if (live) RedButton(if (recording.value) "■ STOP REC" else "● REC") {
                if (recording.value) recorder.stop() else recorder.start(xt.playUrl(item), item.name)
                // A short stream may already be written out; the button still follows the choice.
                recording.value = !recording.value
            }
        }
    }
}

/**
 * The live zapping rail: categories on the left and the chosen category's channels on the right,
 * with the shared rail states passed into each row's content.
 */
@Composable
private fun ZappingRail(
    s: AppState, current: StreamItem, cat: MutableState<String?>, railPane: MutableState<String>, catIndex: MutableIntState,
    railIndex: MutableIntState, rail: MutableState<Boolean>, controls: MutableState<Boolean>, activityTick: MutableLongState,
    onSwitch: (StreamItem) -> Unit,
) {
    val cats = s.liveCats
    // A null category shows every live channel.
    val all = s.live.filter { cat.value == null || it.category_id == cat.value }
    val listState = rememberLazyListState()
    // The scroll target is clamped to the filtered list: index 30 in a category of 12 channels
    // scrolls to 11; an empty list is left unscrolled.
    LaunchedEffect(railIndex.intValue, cat.value) { if (all.isNotEmpty()) listState.scrollToItem(railIndex.intValue.coerceIn(0, all.size - 1)) }
    Row(Modifier.fillMaxHeight().background(Color(0xE60B0F17))) {
        LazyColumn(Modifier.width(210.dp).padding(8.dp)) {
            item { with(AllCategoryItem(cat, catIndex, railIndex, railPane)) { invoke() } }
            val content = CategoryItemContent(cats, cat, catIndex, railIndex, railPane)
            // Category rows are keyed "cat:" plus their id, after the fixed "all" row.
            items(cats.size, key = RailCategoryKeySelector({ _, c -> "cat:" + c.category_id }, cats), contentType = RailCategoryContentTypeSelector(cats)) { i -> content(this, i) }
        }
        val content = StreamItemContent(all, onSwitch, current, railIndex, cat, rail, controls, activityTick, cats)
        LazyColumn(Modifier.width(320.dp).padding(8.dp), state = listState) {
            // Channel rows use the same id and index key as the episode list, so a channel listed
            // twice keeps two distinct keys.
            items(all.size, key = ItemsIndexedKey({ i, it -> "${it.stream_id}:$i" }, all), contentType = ItemsIndexedContentType(all)) { i -> content(this, i) }
        }
    }
}
