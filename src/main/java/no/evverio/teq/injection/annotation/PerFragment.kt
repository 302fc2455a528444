package no.evverio.teq.injection.annotation

import javax.inject.Scope

/*
 * A key reuses annotation throughout application for reusing variables and services
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerFragment
