/*
 * Supplies a single shared Dexter error listener that drops every permission-request error; the
 * splash screen's permission check uses it.
 */
package com.mivilin.cameraroutefinder.mapnavigation.SplashScreen

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

/**
 * The private constructor leaves the companion's instance as the only one.
 */
internal class IgnoringPermissionErrorListener private constructor() :
    PermissionRequestErrorListener {
    override fun onError(error: DexterError?) {
    }

    companion object {
        val ignoringErrorListener = IgnoringPermissionErrorListener()
    }
}
