/*
 * Qualifier telling an activity's Context binding apart from other Contexts.
 */
package no.evverio.teq.injection.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
