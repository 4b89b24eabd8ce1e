/*
 * Reloads home EPG events for the live list; on any failure it keeps the events already in state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState

suspend fun freshHomeEpg(liveSnapshot: List<StreamItem>, xt: XtreamService, state: MutableState<AppState>): List<HomeEpgEvent> =
    runCatching {
        loadHomeEpgEvents(liveSnapshot, xt)
    }.getOrElse {
        state.value.homeEpg
    }
