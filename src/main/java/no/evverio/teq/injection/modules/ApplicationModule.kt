package no.evverio.teq.injection.modules

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import no.evverio.teq.injection.annotation.ApplicationContext

/**
 * Dagger module to provide the Application and the Application Context across
 * the app
 */

@Module
class ApplicationModule(private val application: Application) {

    /**
     * Scoped as a singleton, so every injection point shares the one Application passed into the
     * module's constructor.
     */
    @Provides
    @Singleton
    fun provideApplication(): Application = application

    /**
     * This is not scoped, but it still returns the same Application instance.
     */
    @Provides
    @ApplicationContext
    fun provideApplicationContext(): Context = application
}
