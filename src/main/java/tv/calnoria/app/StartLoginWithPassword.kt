/*
 * Does the same forwarding as startLogin, with the password parameter named pw. The eleven
 * non-credential arguments go first in declared order, followed by u and pw.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun startLoginWithPassword(
    u: String,
    pw: String,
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
    // Returns once calnoriaAppLogin returns, and nothing is checked or changed beforehand.
    calnoriaAppLogin(accounts, telemetry, scope, loading, error, syncProgress, syncText, ctx, xt, state, screen, u, pw)
}
