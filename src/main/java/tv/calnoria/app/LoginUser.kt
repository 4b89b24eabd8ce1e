/*
 * Passes the remote config and credentials straight to the service's login call.
 */
package tv.calnoria.app

fun loginUser(xt: XtreamService, cfg: RemoteConfig, u: String, p: String) = xt.login(cfg, u, p)
