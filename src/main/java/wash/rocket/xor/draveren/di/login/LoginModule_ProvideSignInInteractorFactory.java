/*
 * Builds the sign-in LoginInteractor for dependency injection by handing five resolved
 * dependencies to LoginModule.provideSignInInteractor. The constructor and create only store the
 * module and the unresolved Providers. Each get call goes through provideInstance, which resolves
 * every Provider. It then calls proxyProvideSignInInteractor, which invokes the module and rejects
 * a null result. Nothing is cached here, so each get repeats the whole chain.
 */
package wash.rocket.xor.draveren.di.login;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import javax.inject.Provider;

import wash.rocket.xor.rocketwash.business.interactors.login.LoginInteractor;
import wash.rocket.xor.rocketwash.business.providers.AppProvider;
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository;
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository;
import wash.rocket.xor.rocketwash.di.login.LoginModule;
import wash.rocket.xor.rocketwash.util.Preferences;

public final class LoginModule_ProvideSignInInteractorFactory implements Factory<LoginInteractor> {
    /**
     * The module whose provideSignInInteractor method actually builds the result; this class only
     * gathers its arguments and forwards them to it.
     */
    private final LoginModule module;

    /**
     * The Providers are kept unresolved so that a dependency is fetched only when get runs, and
     * again on every later get rather than once at construction.
     */
    private final Provider<UserRepository> userRepositoryProvider;

    private final Provider<SessionRepository> sessionRepositoryProvider;

    private final Provider<AppProvider> appProvider;

    private final Provider<PhoneNumberUtil> phoneNumberUtilProvider;

    private final Provider<Preferences> preferencesProvider;

    public LoginModule_ProvideSignInInteractorFactory(LoginModule module,
                                                      Provider<UserRepository> userRepositoryProvider,
                                                      Provider<SessionRepository> sessionRepositoryProvider,
                                                      Provider<AppProvider> appProvider,
                                                      Provider<PhoneNumberUtil> phoneNumberUtilProvider,
                                                      Provider<Preferences> preferencesProvider) {
        this.module = module;
        this.userRepositoryProvider = userRepositoryProvider;
        this.sessionRepositoryProvider = sessionRepositoryProvider;
        this.appProvider = appProvider;
        this.phoneNumberUtilProvider = phoneNumberUtilProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * Returns whatever the module produces on this call; whether repeated calls yield the same
     * interactor depends on the module and the Providers, not on this class.
     */
    @Override
    public LoginInteractor get() {
        return provideInstance(module, userRepositoryProvider, sessionRepositoryProvider, appProvider, phoneNumberUtilProvider, preferencesProvider);
    }

    /**
     * Resolves the Providers in argument order (user, session, app, phone-number util,
     * preferences). If one of them throws, the later ones are not resolved and the module is never
     * called.
     */
    public static LoginInteractor provideInstance(LoginModule module,
                                                  Provider<UserRepository> userRepositoryProvider,
                                                  Provider<SessionRepository> sessionRepositoryProvider,
                                                  Provider<AppProvider> appProvider,
                                                  Provider<PhoneNumberUtil> phoneNumberUtilProvider,
                                                  Provider<Preferences> preferencesProvider) {
        return proxyProvideSignInInteractor(module, userRepositoryProvider.get(), sessionRepositoryProvider.get(), appProvider.get(), phoneNumberUtilProvider.get(), preferencesProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor; it does no null checks on its arguments,
     * so a null Provider surfaces only when get is first called.
     */
    public static LoginModule_ProvideSignInInteractorFactory create(LoginModule module,
                                                                    Provider<UserRepository> userRepositoryProvider,
                                                                    Provider<SessionRepository> sessionRepositoryProvider,
                                                                    Provider<AppProvider> appProvider,
                                                                    Provider<PhoneNumberUtil> phoneNumberUtilProvider,
                                                                    Provider<Preferences> preferencesProvider) {
        return new LoginModule_ProvideSignInInteractorFactory(module, userRepositoryProvider, sessionRepositoryProvider, appProvider, phoneNumberUtilProvider, preferencesProvider);
    }

    /**
     * Calls the module directly with already-resolved values, for callers that hold the instances
     * rather than Providers. If the module returns null, checkNotNull throws a
     * NullPointerException carrying the given message, so no caller ever receives null.
     */
    public static LoginInteractor proxyProvideSignInInteractor(LoginModule instance,
                                                               UserRepository userRepository,
                                                               SessionRepository sessionRepository,
                                                               AppProvider appProvider,
                                                               PhoneNumberUtil phoneNumberUtil,
                                                               Preferences preferences) {
        return Preconditions.checkNotNull(instance.provideSignInInteractor(userRepository, sessionRepository, appProvider, phoneNumberUtil, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
