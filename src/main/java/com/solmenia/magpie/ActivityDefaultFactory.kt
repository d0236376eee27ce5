/*
 * Function object returning the activity's default view-model factory, read at each call rather
 * than when constructed.
 */
package com.solmenia.magpie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityDefaultFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
