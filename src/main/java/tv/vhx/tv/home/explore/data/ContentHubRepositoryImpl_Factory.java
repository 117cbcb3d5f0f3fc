/*
 * Builds ContentHubRepositoryImpl objects for dependency injection from seven providers, one per
 * constructor argument. Callers obtain the factory through create, since the constructor is
 * private; each get() then reads every provider once, in constructor order, and passes the results
 * to newInstance, which invokes the constructor. Nothing is cached between get() calls, so whether
 * repositories share a data source, DAO or client depends only on the providers passed to create.
 */
package tv.vhx.tv.home.explore.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import tv.vhx.api.client.VimeoOTTApiClient;
import tv.vhx.api.client.local.contenthub.ContentHubDao;
import tv.vhx.di.DeviceTypeProvider;
import tv.vhx.di.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ContentHubRepositoryImpl_Factory implements Factory<ContentHubRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceTypeProvider> deviceTypeProvider;

  // This provider and the next have the same type, ContentHubDataSource, so only argument position
  // tells remote from local. The compiler cannot catch a swap in create, get or newInstance.
  private final Provider<ContentHubDataSource> remoteContentHubDataSourceProvider;

  private final Provider<ContentHubDataSource> localContentHubDataSourceProvider;

  // Supplies the ContentHubDao that the repository receives alongside the two data sources.
  private final Provider<ContentHubDao> contentHubDaoProvider;

  private final Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private ContentHubRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<DeviceTypeProvider> deviceTypeProvider,
      Provider<ContentHubDataSource> remoteContentHubDataSourceProvider,
      Provider<ContentHubDataSource> localContentHubDataSourceProvider,
      Provider<ContentHubDao> contentHubDaoProvider,
      Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.deviceTypeProvider = deviceTypeProvider;
    this.remoteContentHubDataSourceProvider = remoteContentHubDataSourceProvider;
    this.localContentHubDataSourceProvider = localContentHubDataSourceProvider;
    this.contentHubDaoProvider = contentHubDaoProvider;
    this.apiClientProvider = apiClientProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public ContentHubRepositoryImpl get() {
    // Arguments follow constructor order, with remote before local; keeping that order in every
    // call is what keeps the two same-typed data sources apart.
    return newInstance(contextProvider.get(), deviceTypeProvider.get(), remoteContentHubDataSourceProvider.get(), localContentHubDataSourceProvider.get(), contentHubDaoProvider.get(), apiClientProvider.get(), dispatcherProvider.get());
  }

  // Keeps the providers without calling any of them, so nothing is resolved until get() runs.
  public static ContentHubRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<DeviceTypeProvider> deviceTypeProvider,
      Provider<ContentHubDataSource> remoteContentHubDataSourceProvider,
      Provider<ContentHubDataSource> localContentHubDataSourceProvider,
      Provider<ContentHubDao> contentHubDaoProvider,
      Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    return new ContentHubRepositoryImpl_Factory(contextProvider, deviceTypeProvider, remoteContentHubDataSourceProvider, localContentHubDataSourceProvider, contentHubDaoProvider, apiClientProvider, dispatcherProvider);
  }

  // Builds the repository from values already in hand, without going through providers. The remote
  // source comes before the local one here too.
  public static ContentHubRepositoryImpl newInstance(Context context,
      DeviceTypeProvider deviceTypeProvider, ContentHubDataSource remoteContentHubDataSource,
      ContentHubDataSource localContentHubDataSource, ContentHubDao contentHubDao,
      VimeoOTTApiClient.SiteApiClient apiClient, DispatcherProvider dispatcherProvider) {
    return new ContentHubRepositoryImpl(context, deviceTypeProvider, remoteContentHubDataSource, localContentHubDataSource, contentHubDao, apiClient, dispatcherProvider);
  }
}
