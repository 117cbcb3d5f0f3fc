/*
 * Suspends until the offline content API returns its count of offline videos.
 */
package tv.vhx.lists

import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient

internal suspend fun offlineCount(): Int {
    return VimeoOTTApiClient.offlineContentApi.countOfflineVideos().await()
}
