package tv.vhx.tv.home.explore.data

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.contenthub.ContentHubDao
import tv.vhx.di.DeviceTypeProvider
import tv.vhx.di.DispatcherProvider
import tv.vhx.lists.ApiPagingSource
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.tv.home.explore.ContentHubNavType
import tv.vhx.tv.home.explore.entity.ContentHubConfigEntity
import tv.vhx.tv.home.explore.entity.ContentHubEntity

interface ContentHubRepository {
    /** How hubs are switched on this kind of device. */
    val hubNavType: Flow<ContentHubNavType>
    val contentHubs: Flow<List<ContentHub>>
    fun getHubCategoriesPagingDataFlow(hub: ContentHub): Flow<PagingData<CollectionInfo>>
}

/**
 * Hubs and their settings come from the API and are kept in [contentHubDao]. Without a connection the
 * hubs kept last time are used; other failures, or none kept, are passed on. The nav type falls back
 * to the one kept, else [ContentHubNavType.Splash]: it is shared once for the screen's life, so it
 * never fails.
 */
class ContentHubRepositoryImpl(
    context: Context,
    private val deviceTypeProvider: DeviceTypeProvider,
    private val remoteContentHubDataSource: ContentHubDataSource,
    private val localContentHubDataSource: ContentHubDataSource,
    private val contentHubDao: ContentHubDao,
    private val apiClient: VimeoOTTApiClient.SiteApiClient,
    private val dispatcherProvider: DispatcherProvider,
) : ContentHubRepository {

    override val hubNavType: Flow<ContentHubNavType> = flow {
        val navType = try {
            apiClient.hubsConfig(deviceTypeProvider.deviceType).await().navType
                .also { contentHubDao.insertConfig(ContentHubConfigEntity(it)) }
        } catch (e: Exception) {
            contentHubDao.getConfig()?.navType ?: ContentHubNavType.Splash
        }
        emit(navType)
    }.flowOn(dispatcherProvider.io)

    override val contentHubs: Flow<List<ContentHub>> = flow {
        val hubs = try {
            remoteContentHubDataSource.getContentHubs().also { hubs ->
                contentHubDao.replaceHubs(hubs.map { ContentHubEntity(hubId = it.id, title = it.title, isPrimaryHub = it.isPrimaryHub, thumbnail = it.thumbnail) })
            }
        } catch (e: IOException) {
            localContentHubDataSource.getContentHubs().ifEmpty { throw e }
        }
        emit(hubs)
    }.flowOn(dispatcherProvider.io)

    override fun getHubCategoriesPagingDataFlow(hub: ContentHub): Flow<PagingData<CollectionInfo>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE)) {
            ApiPagingSource { page, perPage -> apiClient.hubCategories(hub.id, page, perPage).await() }
        }.flow.map { categories -> categories.map { CollectionInfo(it.collection, it.autoCycle) } }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
