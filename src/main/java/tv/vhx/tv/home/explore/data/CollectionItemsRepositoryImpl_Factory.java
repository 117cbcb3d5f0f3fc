/*
 * Builds CollectionItemsRepositoryImpl objects for dependency injection by holding one Provider
 * per constructor argument. The constructor is private, so create is the entry point: it stores
 * the four providers, and each later get() call pulls one value from every provider and hands them
 * to newInstance. No repository is kept between calls, so sharing depends on the providers
 * supplied.
 */
package tv.vhx.tv.home.explore.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import tv.vhx.api.client.VimeoOTTApiClient;
import tv.vhx.di.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CollectionItemsRepositoryImpl_Factory implements Factory<CollectionItemsRepositoryImpl> {
  private final Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider;

  private final Provider<CollectionItemsDataSource> itemsSourceProvider;

  private final Provider<PlayStateRepository> playStateRepoProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  private CollectionItemsRepositoryImpl_Factory(
      Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider,
      Provider<CollectionItemsDataSource> itemsSourceProvider,
      Provider<PlayStateRepository> playStateRepoProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.apiClientProvider = apiClientProvider;
    this.itemsSourceProvider = itemsSourceProvider;
    this.playStateRepoProvider = playStateRepoProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CollectionItemsRepositoryImpl get() {
    // Every call resolves all four providers again, so a provider that returns fresh objects gives
    // each repository its own dependency, while a provider that always returns one object makes
    // repositories share it.
    return newInstance(apiClientProvider.get(), itemsSourceProvider.get(), playStateRepoProvider.get(), dispatchersProvider.get());
  }

  public static CollectionItemsRepositoryImpl_Factory create(
      Provider<VimeoOTTApiClient.SiteApiClient> apiClientProvider,
      Provider<CollectionItemsDataSource> itemsSourceProvider,
      Provider<PlayStateRepository> playStateRepoProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new CollectionItemsRepositoryImpl_Factory(apiClientProvider, itemsSourceProvider, playStateRepoProvider, dispatchersProvider);
  }

  // Calls the constructor with ready-made arguments and touches no provider, so it can build a
  // repository outside the injection graph.
  public static CollectionItemsRepositoryImpl newInstance(
      VimeoOTTApiClient.SiteApiClient apiClient, CollectionItemsDataSource itemsSource,
      PlayStateRepository playStateRepo, DispatcherProvider dispatchers) {
    return new CollectionItemsRepositoryImpl(apiClient, itemsSource, playStateRepo, dispatchers);
  }
}
