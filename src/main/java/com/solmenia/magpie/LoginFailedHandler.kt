/*
 * Handles a failed login by navigating to the splash route, posting an info message built from the
 * user id, and logging the failure with the user id.
 */
package com.solmenia.magpie

import android.util.Log
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants

class LoginFailedHandler(private val activity: MainActivity) {
    // Goes back to the splash screen with a cleared back stack and shows the failure message.
    suspend operator fun invoke() {
        val navController = activity.navController
        // Without a navigation controller nothing happens: no navigation, message or log entry.
        if (navController != null) {
            navController.navigate("splash") {
                // Popping up to the graph's own id inclusively removes every earlier destination.
                popUpTo(navController.graph.id) {
                    inclusive = true
                }
            }
            activity.viewMdl.onUI(
                UIEvent.InfoMessageChanged(
                    message = activity.getString(
                        R.string.login_failed_msg, activity.viewMdl.userId.toInt()
                    ), Constants.INFO_MSG_TIMEOUT
                )
            )
            Log.e(TAG, "startUp: login failed, id = ${activity.viewMdl.userId}")
        }
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
