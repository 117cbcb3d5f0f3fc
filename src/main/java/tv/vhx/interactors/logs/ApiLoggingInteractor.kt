/*
 * Decides from the status code and encoded path whether an API response counts as an HTTP error,
 * so expected failures are not logged as errors. For a 403 on a delivery path, it extracts the
 * numeric video id from the path, loads that video from local storage with a blocking call, and
 * asks AccessController whether it can be watched.
 */
package tv.vhx.interactors.logs

import com.valrebex.player.ott.models.Item
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.video.Video
import tv.vhx.controllers.access.AccessController
import tv.vhx.ui.item.ItemContext

/**
 * Decides which API responses are logged as HTTP errors.
 */
object ApiLoggingInteractor {
    fun isHttpError(
        encodedPath: String,
        statusCode: Int,
    ): Boolean {
        // For example, a 400 on /oauth/token is not an error while a 401 on it is, and a 401
        // anywhere else is not. Unlisted codes count as errors unless they are from 200 to 399.
        return when (statusCode) {
            400 -> {
                !encodedPath.contains("oauth")
            }
            401 -> {
                encodedPath == "/oauth/token"
            }
            403 -> {
                // If it's not a delivery request
                // or if user can watch video, 403 is an error
                return !encodedPath.contains("/delivery") || canWatchVideo(encodedPath)
            }
            404 -> {
                // A 404 on these paths is not treated as an error
                !setOf(
                    "/customers/subscription",
                    "/customers/find_by_email"
                ).contains(encodedPath)
            }
            405 -> {
                encodedPath != "/login"
            }
            503 -> {
                false
            }
            else -> {
                // Generics
                return statusCode !in 200 until 400
            }
        }
    }

    private fun canWatchVideo(encodedPath: String): Boolean {
        val videoId = getVideoIdFromEncodedPath(encodedPath)
        return try {
            // blockingGet blocks the calling thread. A missing id or video gives false, and so
            // does any exception.
            val video: Video? = videoId?.let { vid -> VimeoOTTLocalStorage.VideoStorage(vid).get()?.blockingGet() }
            video?.let { AccessController.canWatch(ItemContext<Item>(it)) } ?: false
        } catch (e: Exception) {
            false
        }
    }

    private fun getVideoIdFromEncodedPath(encodedPath: String): Long? {
        // For example, /videos/123/delivery yields 123, and a path without this shape yields null.
        val regex = Regex("/videos/(\\d+)/delivery")
        return regex.find(encodedPath)?.groupValues?.getOrNull(1)?.toLongOrNull()
    }
}
