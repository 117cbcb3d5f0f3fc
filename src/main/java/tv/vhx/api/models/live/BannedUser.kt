/*
 * Identifies a banned live user; the id defaults to null, allowing no-argument construction.
 */
package tv.vhx.api.models.live

data class BannedUser(val userId: String? = null)
