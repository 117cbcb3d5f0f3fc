/*
 * Resolves an item's purchase info from local purchase storage first, then through a user API
 * client if the local lookup throws; a failure there yields null.
 */
package tv.vhx.collection

import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.product.OTTProduct
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.controllers.UserController

internal suspend fun ItemDetailsViewModel.loadPurchaseInfo(scope: CoroutineScope, item: Item): PurchaseInfo? {
    val cachedPurchaseInfoResult = runCatching {
        VimeoOTTLocalStorage.PurchaseStorage.get((item as OTTProduct).id).await()
    }

    // Falls back to the purchases API when the local lookup fails
    val purchaseInfoResult = cachedPurchaseInfoResult.takeIf {
        // Only an exception counts as failure, so whatever a successful local lookup returns is
        // used without a remote check.
        it.isSuccess
    } ?: runCatching {
        UserController.withUserApiClientAsync { userApiClient ->
            findPurchaseInfo(userApiClient, item)
        }
    }

    return purchaseInfoResult.getOrNull()
}
