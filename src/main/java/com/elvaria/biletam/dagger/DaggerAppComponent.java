/*
 * Wires the app's object graph. The nested Factory takes a Context, creates a new NetworkModule
 * and DataModule, and passes them to the private constructor, whose initialize call fills one
 * Provider field per binding. Gson, the Webservice, the database, each DAO, SharedPreferences,
 * each repository and the AdsManager are wrapped in DoubleCheck, so each is built once per
 * component and then shared. The interceptor, the ViewModels and the assisted factories are
 * unscoped and built anew on each get. Screens and the messaging service call the inject
 * overloads, which push either a map-backed ViewModelFactory or the cached saved-state factory
 * into their fields, and AuthComponentImpl reuses this same graph for AuthActivity.
 */
package com.elvaria.biletam.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.elvaria.biletam.MainActivity;
import com.elvaria.biletam.ads.AdsManager;
import com.elvaria.biletam.ads.AdsManager_Factory;
import com.elvaria.biletam.api.AuthInterceptor;
import com.elvaria.biletam.api.AuthInterceptor_Factory;
import com.elvaria.biletam.api.Webservice;
import com.elvaria.biletam.data.AppDatabase;
import com.elvaria.biletam.data.CategoryDao;
import com.elvaria.biletam.data.CategoryRepository;
import com.elvaria.biletam.data.CategoryRepository_Factory;
import com.elvaria.biletam.data.CityDao;
import com.elvaria.biletam.data.CityRepository;
import com.elvaria.biletam.data.CityRepository_Factory;
import com.elvaria.biletam.data.CountryDao;
import com.elvaria.biletam.data.CountryRepository;
import com.elvaria.biletam.data.CountryRepository_Factory;
import com.elvaria.biletam.data.SubscriptionDao;
import com.elvaria.biletam.data.SubscriptionRepository;
import com.elvaria.biletam.data.SubscriptionRepository_Factory;
import com.elvaria.biletam.data.TicketDao;
import com.elvaria.biletam.data.TicketRepository;
import com.elvaria.biletam.data.TicketRepository_Factory;
import com.elvaria.biletam.data.UserDao;
import com.elvaria.biletam.data.UserRepository;
import com.elvaria.biletam.data.UserRepository_Factory;
import com.elvaria.biletam.ui.auth.AuthActivity;
import com.elvaria.biletam.ui.auth.AuthActivity_MembersInjector;
import com.elvaria.biletam.ui.auth.AuthViewModel;
import com.elvaria.biletam.ui.auth.AuthViewModel_Factory;
import com.elvaria.biletam.ui.category.CategoryActivity;
import com.elvaria.biletam.ui.category.CategoryActivity_MembersInjector;
import com.elvaria.biletam.ui.category.CategoryViewModel;
import com.elvaria.biletam.ui.category.CategoryViewModel_AssistedFactory;
import com.elvaria.biletam.ui.category.CategoryViewModel_AssistedFactory_Factory;
import com.elvaria.biletam.ui.city.CityActivity;
import com.elvaria.biletam.ui.city.CityActivity_MembersInjector;
import com.elvaria.biletam.ui.city.CityViewModel;
import com.elvaria.biletam.ui.city.CityViewModel_AssistedFactory;
import com.elvaria.biletam.ui.city.CityViewModel_AssistedFactory_Factory;
import com.elvaria.biletam.ui.country.CountryActivity;
import com.elvaria.biletam.ui.country.CountryActivity_MembersInjector;
import com.elvaria.biletam.ui.country.CountryViewModel;
import com.elvaria.biletam.ui.country.CountryViewModel_Factory;
import com.elvaria.biletam.ui.home.HomeFragment;
import com.elvaria.biletam.ui.home.HomeFragment_MembersInjector;
import com.elvaria.biletam.ui.home.HomeViewModel;
import com.elvaria.biletam.ui.home.HomeViewModel_Factory;
import com.elvaria.biletam.ui.search.FilterActivity;
import com.elvaria.biletam.ui.search.FilterActivity_MembersInjector;
import com.elvaria.biletam.ui.search.FilterViewModel;
import com.elvaria.biletam.ui.search.FilterViewModel_Factory;
import com.elvaria.biletam.ui.search.SearchFragment;
import com.elvaria.biletam.ui.search.SearchFragment_MembersInjector;
import com.elvaria.biletam.ui.search.SearchViewModel;
import com.elvaria.biletam.ui.search.SearchViewModel_Factory;
import com.elvaria.biletam.ui.subscription.EditSubscriptionActivity;
import com.elvaria.biletam.ui.subscription.EditSubscriptionActivity_MembersInjector;
import com.elvaria.biletam.ui.subscription.EditSubscriptionViewModel;
import com.elvaria.biletam.ui.subscription.EditSubscriptionViewModel_Factory;
import com.elvaria.biletam.ui.subscription.MessagingService;
import com.elvaria.biletam.ui.subscription.MessagingService_MembersInjector;
import com.elvaria.biletam.ui.subscription.SubscriptionFragment;
import com.elvaria.biletam.ui.subscription.SubscriptionFragment_MembersInjector;
import com.elvaria.biletam.ui.subscription.SubscriptionViewModel;
import com.elvaria.biletam.ui.subscription.SubscriptionViewModel_Factory;
import com.elvaria.biletam.ui.ticket.EditTicketActivity;
import com.elvaria.biletam.ui.ticket.EditTicketActivity_MembersInjector;
import com.elvaria.biletam.ui.ticket.EditTicketViewModel;
import com.elvaria.biletam.ui.ticket.EditTicketViewModel_Factory;
import com.elvaria.biletam.ui.ticket.ViewTicketActivity;
import com.elvaria.biletam.ui.ticket.ViewTicketActivity_MembersInjector;
import com.elvaria.biletam.ui.ticket.ViewTicketViewModel;
import com.elvaria.biletam.ui.ticket.ViewTicketViewModel_AssistedFactory;
import com.elvaria.biletam.ui.ticket.ViewTicketViewModel_AssistedFactory_Factory;
import com.elvaria.biletam.utils.AssistedSavedStateViewModelFactory;
import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory;
import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory_Factory;
import com.elvaria.biletam.utils.ViewModelFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * The raw (Provider) casts used while filling the two ViewModel maps are what these suppressions
 * cover.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Holds the Context passed to Factory.create; the database, shared preferences and AdsManager
  // providers all read from it.
  private Provider<Context> contextProvider;

  private Provider<Gson> provideGsonProvider;

  // Unscoped, so each get builds a new AuthInterceptor around the one shared Gson.
  private Provider<AuthInterceptor> authInterceptorProvider;

  private Provider<Webservice> provideWebserviceProvider;

  private Provider<AppDatabase> provideApplicationDatabaseProvider;

  private Provider<UserDao> provideUserDaoProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<TicketDao> provideTicketDaoProvider;

  private Provider<TicketRepository> ticketRepositoryProvider;

  // ViewModel providers from here on are not wrapped in DoubleCheck, so every get yields a fresh
  // ViewModel while the repositories behind it stay shared.
  private Provider<HomeViewModel> homeViewModelProvider;

  private Provider<SearchViewModel> searchViewModelProvider;

  private Provider<SubscriptionDao> provideSubscriptionDaoProvider;

  private Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private Provider<AuthViewModel> authViewModelProvider;

  private Provider<CategoryDao> provideCategoryDaoProvider;

  private Provider<CategoryRepository> categoryRepositoryProvider;

  private Provider<CityDao> provideCityDaoProvider;

  private Provider<CityRepository> cityRepositoryProvider;

  private Provider<EditTicketViewModel> editTicketViewModelProvider;

  private Provider<CountryDao> provideCountryDaoProvider;

  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<CountryViewModel> countryViewModelProvider;

  private Provider<FilterViewModel> filterViewModelProvider;

  private Provider<SubscriptionViewModel> subscriptionViewModelProvider;

  private Provider<EditSubscriptionViewModel> editSubscriptionViewModelProvider;

  // Assisted factory providers are unscoped too; each get builds a new factory holding the shared
  // repository.
  private Provider<ViewTicketViewModel_AssistedFactory> viewTicketViewModel_AssistedFactoryProvider;

  private Provider<CategoryViewModel_AssistedFactory> categoryViewModel_AssistedFactoryProvider;

  private Provider<CityViewModel_AssistedFactory> cityViewModel_AssistedFactoryProvider;

  // Keyed by class for the three ViewModels built with saved state; MapFactory produces the map by
  // calling get on each of the three entry providers.
  private Provider<Map<Class<? extends ViewModel>, AssistedSavedStateViewModelFactory<? extends ViewModel>>> mapOfClassOfAndAssistedSavedStateViewModelFactoryOfProvider;

  // SingleCheck caches the first factory it builds but takes no lock, so concurrent first calls
  // may each build one.
  private Provider<InjectingSavedStateViewModelFactory> injectingSavedStateViewModelFactoryProvider;

  // DoubleCheck-scoped, so adsManager() and any later injection share one AdsManager per
  // component.
  private Provider<AdsManager> adsManagerProvider;

  // Private; the only way in is Factory.create, which supplies the two modules and a non-null
  // Context.
  private DaggerAppComponent(NetworkModule networkModuleParam, DataModule dataModuleParam,
      Context contextParam) {

    initialize(networkModuleParam, dataModuleParam, contextParam);

  }

  // Entry point for building the graph, for example DaggerAppComponent.factory().create(context).
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
      ) {
    // The 8 is a sizing hint matching the eight put calls. The values are providers, not
    // instances, so a ViewModel is only constructed when the factory asks for it.
    return MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(8).put(HomeViewModel.class, (Provider) homeViewModelProvider).put(SearchViewModel.class, (Provider) searchViewModelProvider).put(AuthViewModel.class, (Provider) authViewModelProvider).put(EditTicketViewModel.class, (Provider) editTicketViewModelProvider).put(CountryViewModel.class, (Provider) countryViewModelProvider).put(FilterViewModel.class, (Provider) filterViewModelProvider).put(SubscriptionViewModel.class, (Provider) subscriptionViewModelProvider).put(EditSubscriptionViewModel.class, (Provider) editSubscriptionViewModelProvider).build();
  }

  private ViewModelFactory getViewModelFactory() {
    // Builds a new factory and a new map on every call, so each injected screen gets its own
    // ViewModelFactory even though the scoped repositories behind it are shared.
    return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
  }

  // Order matters: each factory captures the provider fields passed to it at creation time, so a
  // provider must be assigned before any line that hands it on, or the dependent factory would
  // keep a null reference and fail on its first get.
  private void initialize(final NetworkModule networkModuleParam, final DataModule dataModuleParam,
      final Context contextParam) {
    // InstanceFactory returns this same Context object on every get.
    this.contextProvider = InstanceFactory.create(contextParam);
    this.provideGsonProvider = DoubleCheck.provider(DataModule_ProvideGsonFactory.create(dataModuleParam));
    this.authInterceptorProvider = AuthInterceptor_Factory.create(provideGsonProvider);
    // The Webservice is built once, using the unscoped interceptor provider and the shared Gson.
    this.provideWebserviceProvider = DoubleCheck.provider(NetworkModule_ProvideWebserviceFactory.create(networkModuleParam, authInterceptorProvider, provideGsonProvider));
    // The database is created once per component; every DAO provider below reads from this one
    // instance.
    this.provideApplicationDatabaseProvider = DoubleCheck.provider(DataModule_ProvideApplicationDatabaseFactory.create(dataModuleParam, contextProvider));
    this.provideUserDaoProvider = DoubleCheck.provider(DataModule_ProvideUserDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(DataModule_ProvideSharedPreferencesFactory.create(dataModuleParam, contextProvider));
    // UserRepository combines the Webservice, the user DAO and SharedPreferences, and is shared
    // across the component.
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideWebserviceProvider, provideUserDaoProvider, provideSharedPreferencesProvider));
    this.provideTicketDaoProvider = DoubleCheck.provider(DataModule_ProvideTicketDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.ticketRepositoryProvider = DoubleCheck.provider(TicketRepository_Factory.create(provideWebserviceProvider, provideTicketDaoProvider));
    // HomeViewModel depends only on the shared ticket repository.
    this.homeViewModelProvider = HomeViewModel_Factory.create(ticketRepositoryProvider);
    this.searchViewModelProvider = SearchViewModel_Factory.create(ticketRepositoryProvider, provideSharedPreferencesProvider, provideGsonProvider);
    this.provideSubscriptionDaoProvider = DoubleCheck.provider(DataModule_ProvideSubscriptionDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.subscriptionRepositoryProvider = DoubleCheck.provider(SubscriptionRepository_Factory.create(provideWebserviceProvider, provideSubscriptionDaoProvider, provideSharedPreferencesProvider));
    this.authViewModelProvider = AuthViewModel_Factory.create(subscriptionRepositoryProvider, ticketRepositoryProvider);
    this.provideCategoryDaoProvider = DoubleCheck.provider(DataModule_ProvideCategoryDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.categoryRepositoryProvider = DoubleCheck.provider(CategoryRepository_Factory.create(provideCategoryDaoProvider));
    this.provideCityDaoProvider = DoubleCheck.provider(DataModule_ProvideCityDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.cityRepositoryProvider = DoubleCheck.provider(CityRepository_Factory.create(provideCityDaoProvider));
    this.editTicketViewModelProvider = EditTicketViewModel_Factory.create(ticketRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
    this.provideCountryDaoProvider = DoubleCheck.provider(DataModule_ProvideCountryDaoFactory.create(dataModuleParam, provideApplicationDatabaseProvider));
    this.countryRepositoryProvider = DoubleCheck.provider(CountryRepository_Factory.create(provideCountryDaoProvider));
    this.countryViewModelProvider = CountryViewModel_Factory.create(countryRepositoryProvider);
    this.filterViewModelProvider = FilterViewModel_Factory.create(categoryRepositoryProvider, cityRepositoryProvider);
    this.subscriptionViewModelProvider = SubscriptionViewModel_Factory.create(subscriptionRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
    this.editSubscriptionViewModelProvider = EditSubscriptionViewModel_Factory.create(subscriptionRepositoryProvider, categoryRepositoryProvider, cityRepositoryProvider);
    this.viewTicketViewModel_AssistedFactoryProvider = ViewTicketViewModel_AssistedFactory_Factory.create(ticketRepositoryProvider);
    this.categoryViewModel_AssistedFactoryProvider = CategoryViewModel_AssistedFactory_Factory.create(categoryRepositoryProvider);
    this.cityViewModel_AssistedFactoryProvider = CityViewModel_AssistedFactory_Factory.create(cityRepositoryProvider);
    // The 3 is a sizing hint for the three put calls; adding a saved-state ViewModel needs both a
    // new put and a matching assisted-factory provider above.
    this.mapOfClassOfAndAssistedSavedStateViewModelFactoryOfProvider = MapFactory.<Class<? extends ViewModel>, AssistedSavedStateViewModelFactory<? extends ViewModel>>builder(3).put(ViewTicketViewModel.class, (Provider) viewTicketViewModel_AssistedFactoryProvider).put(CategoryViewModel.class, (Provider) categoryViewModel_AssistedFactoryProvider).put(CityViewModel.class, (Provider) cityViewModel_AssistedFactoryProvider).build();
    // The saved-state factory receives the map provider rather than a ready map.
    this.injectingSavedStateViewModelFactoryProvider = SingleCheck.provider(InjectingSavedStateViewModelFactory_Factory.create(mapOfClassOfAndAssistedSavedStateViewModelFactoryOfProvider));
    // Assigned last because it needs the shared preferences, the Context and the subscription
    // repository, all of which are set up above.
    this.adsManagerProvider = DoubleCheck.provider(AdsManager_Factory.create(provideSharedPreferencesProvider, contextProvider, subscriptionRepositoryProvider));
  }

  @Override
  public AuthInterceptor authInterceptor() {
    // Constructs the interceptor directly instead of going through authInterceptorProvider; the
    // result is the same, a new interceptor per call wrapping the shared Gson.
    return new AuthInterceptor(provideGsonProvider.get());
  }

  @Override
  public UserRepository userRepository() {
    // Returns the same scoped UserRepository on every call.
    return userRepositoryProvider.get();
  }

  @Override
  public void inject(MainActivity mainActivity) {
  }

  @Override
  public void inject(SearchFragment searchFragment) {
    injectSearchFragment(searchFragment);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  @Override
  public void inject(EditTicketActivity editTicketActivity) {
    injectEditTicketActivity(editTicketActivity);
  }

  @Override
  public void inject(ViewTicketActivity viewTicketActivity) {
    injectViewTicketActivity(viewTicketActivity);
  }

  @Override
  public void inject(CategoryActivity categoryActivity) {
    injectCategoryActivity(categoryActivity);
  }

  @Override
  public void inject(CountryActivity countryActivity) {
    injectCountryActivity(countryActivity);
  }

  @Override
  public void inject(CityActivity cityActivity) {
    injectCityActivity(cityActivity);
  }

  @Override
  public void inject(FilterActivity filterActivity) {
    injectFilterActivity(filterActivity);
  }

  @Override
  public void inject(SubscriptionFragment subscriptionFragment) {
    injectSubscriptionFragment(subscriptionFragment);
  }

  @Override
  public void inject(EditSubscriptionActivity editSubscriptionActivity) {
    injectEditSubscriptionActivity(editSubscriptionActivity);
  }

  @Override
  public void inject(MessagingService messagingService) {
    injectMessagingService(messagingService);
  }

  @Override
  public AuthComponent.Factory authComponent() {
    // Returns a new factory per call; each AuthComponentImpl it creates still draws on this
    // component's scoped objects.
    return new AuthComponentFactory();
  }

  @Override
  public AdsManager adsManager() {
    return adsManagerProvider.get();
  }

  private SearchFragment injectSearchFragment(SearchFragment instance) {
    // SearchFragment gets a fresh map-backed ViewModelFactory.
    SearchFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    // HomeFragment receives both the shared SharedPreferences and its own ViewModelFactory.
    HomeFragment_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    HomeFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private EditTicketActivity injectEditTicketActivity(EditTicketActivity instance) {
    EditTicketActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    EditTicketActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    return instance;
  }

  private ViewTicketActivity injectViewTicketActivity(ViewTicketActivity instance) {
    ViewTicketActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    // ViewTicketActivity uses the cached saved-state factory rather than ViewModelFactory, because
    // its ViewModel is one of the three in the assisted map.
    ViewTicketActivity_MembersInjector.injectAbstractFactory(instance, injectingSavedStateViewModelFactoryProvider.get());
    return instance;
  }

  private CategoryActivity injectCategoryActivity(CategoryActivity instance) {
    // CategoryActivity, like CityActivity below, takes the shared saved-state factory.
    CategoryActivity_MembersInjector.injectAbstractFactory(instance, injectingSavedStateViewModelFactoryProvider.get());
    return instance;
  }

  private CountryActivity injectCountryActivity(CountryActivity instance) {
    CountryActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private CityActivity injectCityActivity(CityActivity instance) {
    CityActivity_MembersInjector.injectAbstractFactory(instance, injectingSavedStateViewModelFactoryProvider.get());
    return instance;
  }

  private FilterActivity injectFilterActivity(FilterActivity instance) {
    FilterActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    FilterActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    // FilterActivity is given the same Gson instance that the Webservice and the interceptor use.
    FilterActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    return instance;
  }

  private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
    SubscriptionFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private EditSubscriptionActivity injectEditSubscriptionActivity(EditSubscriptionActivity instance) {
    EditSubscriptionActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    EditSubscriptionActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    return instance;
  }

  private MessagingService injectMessagingService(MessagingService instance) {
    // The service receives the shared SubscriptionRepository, the same instance used by the
    // subscription ViewModels and AdsManager.
    MessagingService_MembersInjector.injectRepository(instance, subscriptionRepositoryProvider.get());
    return instance;
  }

  // Builds a complete, independent graph on each create call.
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Context context) {
      // A null Context fails here with a NullPointerException, before any module or provider
      // exists.
      Preconditions.checkNotNull(context);
      // New module instances are made on every call, so two create calls give two graphs, each
      // with its own database and repositories.
      return new DaggerAppComponent(new NetworkModule(), new DataModule(), context);
    }
  }

  // A non-static inner class, so it reaches the enclosing component's getViewModelFactory and
  // scoped providers directly.
  private final class AuthComponentImpl implements AuthComponent {
    @Override
    public void inject(AuthActivity authActivity) {
      injectAuthActivity(authActivity);
    }

    private AuthActivity injectAuthActivity(AuthActivity instance) {
      // AuthActivity gets a ViewModelFactory drawn from the parent graph, so its ViewModels share
      // the parent's repositories.
      AuthActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
      return instance;
    }
  }

  private final class AuthComponentFactory implements AuthComponent.Factory {
    @Override
    public AuthComponent create() {
      // Each create returns a new AuthComponentImpl that holds no state of its own.
      return new AuthComponentImpl();
    }
  }
}
