/*
 * Root @Singleton Dagger graph built from ApplicationModule, which injects MyApplication.
 */
package no.evverio.teq.injection.components

import android.app.Application
import android.content.Context

import dagger.Component

import javax.inject.Singleton

import no.evverio.teq.base.MyApplication
import no.evverio.teq.injection.annotation.ApplicationContext
import no.evverio.teq.injection.modules.ApplicationModule

@Singleton
@Component(modules = arrayOf(ApplicationModule::class))
interface ApplicationComponent {
    //Exposed to sub-graphs
    @ApplicationContext
    fun context(): Context

    /**
     * Dependent components can use only the bindings listed here, not everything in
     * ApplicationModule.
     */
    fun application(): Application

    fun inject(mApplication: MyApplication)
}
