package no.evverio.teq.injection.modules

import android.app.Activity
import android.content.Context

import dagger.Module
import dagger.Provides

import no.evverio.teq.injection.annotation.ActivityContext

/**
 * Built with the activity (BaseActivity.activityComponent), in the way FragmentModule is built
 * with the fragment.
 */
@Module
class ActivityModule(private val activity: Activity) {

    @Provides
    fun provideActivity(): Activity = activity

    @Provides
    @ActivityContext
    fun provideContext(): Context = activity
}
