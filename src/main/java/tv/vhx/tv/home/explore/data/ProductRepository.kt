package tv.vhx.tv.home.explore.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tv.vhx.VHXApplication
import tv.vhx.controllers.UserController
import tv.vhx.di.DispatcherProvider

/**
 * The products the signed-in customer has unlocked (active purchases). They are fetched once and kept
 * in PurchaseStorage, where the lock checks read them.
 */
class ProductRepository(private val dispatchers: DispatcherProvider) {
    private val mutex = Mutex()
    private var unlockedProductIds: Set<Long>? = null

    fun getUnlockedProductIds(): Flow<Set<Long>> = flow {
        emit(mutex.withLock { unlockedProductIds ?: load().also { unlockedProductIds = it } })
    }.flowOn(dispatchers.io)

    private suspend fun load(): Set<Long> {
        if (!VHXApplication.preferences.isLoggedIn) return emptySet()
        return UserController.withUserApiClientAsync { it.purchasesApi.all().await() }
            .filter { it.isActive }.map { it.productId }.toSet()
    }
}
