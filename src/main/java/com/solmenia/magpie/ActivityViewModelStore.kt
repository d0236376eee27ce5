/*
 * Function object yielding the activity's view-model store, looked up at each call, not at
 * construction.
 */
package com.solmenia.magpie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
