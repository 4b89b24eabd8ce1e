package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Lets a no-argument callback run changeAccount. syncText, password and screen share a
 * type, so an argument swap compiles.
 */
class ChangeAccountAction(
    private val player: ExoPlayer,
    private val store: AccountStore,
    private val loading: MutableState<Boolean>,
    private val syncText: MutableState<String>,
    private val password: MutableState<String>,
    private val screen: MutableState<String>
) : () -> Unit {
    override fun invoke() = changeAccount(player, store, loading, syncText, password, screen)
}
