/*
 * Forwards a login request to calnoriaAppLogin, passing along the stores, coroutine scope,
 * loading, error and sync states, context, Xtream service, app state and screen state.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The credentials come first here but last in calnoriaAppLogin.
 */
suspend fun startLogin(
    u: String,
    p: String,
    accounts: AccountStore,
    telemetry: Telemetry,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    syncProgress: MutableIntState,
    syncText: MutableState<String>,
    ctx: Context,
    xt: XtreamService,
    state: MutableState<AppState>,
    screen: MutableState<String>
) {
    // The eleven non-credential arguments keep their declared order, and u and p follow screen.
    calnoriaAppLogin(accounts, telemetry, scope, loading, error, syncProgress, syncText, ctx, xt, state, screen, u, p)
}
