/*
 * Builds a ConfigService for the context and returns whatever its load call gives.
 */
package tv.calnoria.app

import android.content.Context

fun loadConfig(ctx: Context) = ConfigService(ctx).load()
