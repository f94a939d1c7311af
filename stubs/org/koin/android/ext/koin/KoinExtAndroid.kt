// Stand-in for koin-android's context extensions (served only as an AAR, which Maven puts on no
// class path): the Android context is registered as a single and read back by type.
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

fun KoinApplication.androidContext(androidContext: Context): KoinApplication {
    koin.loadModules(listOf(module {
        if (androidContext is Application) {
            single { androidContext } bind Context::class
        } else {
            single { androidContext }
        }
    }))
    return this
}

/**
 * A missing Context throws Koin's lookup error here, not koin-android's
 * MissingAndroidContextException.
 */
fun Scope.androidContext(): Context = get()

fun Scope.androidApplication(): Application = get()
