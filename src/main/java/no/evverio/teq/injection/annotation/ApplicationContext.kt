/*
 * Qualifier marking the application's Context, which ApplicationComponent exposes.
 */
package no.evverio.teq.injection.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext
