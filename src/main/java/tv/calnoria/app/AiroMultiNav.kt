/*
 * Singleton holding one replaceable callback, which is null until something assigns it.
 */
package tv.calnoria.app

object AiroMultiNav { var open: (() -> Unit)? = null }
