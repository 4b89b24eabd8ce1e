/*
 * Passes the id to the service's epg call and returns its result.
 */
package tv.calnoria.app

fun loadEpg(xt: XtreamService, id: Int) = xt.epg(id)
