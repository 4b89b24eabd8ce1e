package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Lets a no-argument callback run calnoriaLambda36. errorState, textState and selectedState share a
 * type, so an argument swap compiles.
 */
class MainActivityLambda36(
    private val player: ExoPlayer,
    private val store: AccountStore,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val textState: MutableState<String>,
    private val selectedState: MutableState<String>
) : () -> Unit {
    override fun invoke() = calnoriaLambda36(player, store, loadingState, errorState, textState, selectedState)
}
