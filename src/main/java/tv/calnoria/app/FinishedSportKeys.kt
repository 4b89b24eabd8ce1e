package tv.calnoria.app

import androidx.compose.runtime.MutableState

// Falls back to the finished sports already held in the app state when the live service fails.
fun finishedSportKeys(state: MutableState<AppState>): Set<String> = runCatching { FootMercatoLiveService().finishedKeys() }.getOrDefault(state.value.finishedSports)
