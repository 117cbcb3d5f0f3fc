/*
 * Declares a marker annotation with no members or explicit targets.
 */
package tv.vhx.tv.home.explore

internal annotation class TvPreview
