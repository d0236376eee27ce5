/*
 * Hilt application that publishes itself through a static field, which stays null until onCreate
 * runs.
 */
package com.solmenia.magpie

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class PieApp : Hilt_PieApp() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        var instance: PieApp? = null
        private set
    }
}
