package no.evverio.teq.injection.modules

import android.app.Activity

import dagger.Module

/**
 * Built with the activity (BaseActivity.activityComponent), in the way FragmentModule is built
 * with the fragment; the component's bindings come from its other module and the application.
 */
@Module
class ActivityModule(activity: Activity)
