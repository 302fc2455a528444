/*
 * Exposes a given Fragment and its Context to Dagger, reading the context each time it is
 * requested.
 */
package no.evverio.teq.injection.modules

import android.content.Context

import androidx.fragment.app.Fragment

import dagger.Module
import dagger.Provides

@Module
class FragmentModule(var fragment: Fragment) {

    @Provides
    fun provideFragment(): Fragment {
        return fragment
    }

    @Provides
    fun provideContext(): Context {
        // Throws if the fragment is not attached.
        return fragment.context!!
    }

}
