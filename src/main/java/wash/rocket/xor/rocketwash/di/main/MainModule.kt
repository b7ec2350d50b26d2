package wash.rocket.xor.rocketwash.di.main

import dagger.Module

/**
 * The main screens need only app-scoped bindings (the session repository), so this module adds
 * none of its own; it is the place for bindings that belong to the main screens alone.
 */
@Module
class MainModule
