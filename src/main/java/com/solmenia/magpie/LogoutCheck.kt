/*
 * Asks the talk server to log out the current user and reports whether the server acknowledged the
 * request.
 */
package com.solmenia.magpie

import android.util.Log
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest

class LogoutCheck(private val activity: MainActivity) {
    // True only when the server acknowledges the logout with code 0.
    suspend operator fun invoke(): Boolean {
        var bResult = false
        val event = UserRequest.userLogout(
            server = activity.viewMdl.talkServer,
            id = activity.viewMdl.userId
        )
        // A null reply leaves the result false; a non-null reply is logged before its type and
        // code are checked.
        if (event != null) {
            Log.d(MainActivity.TAG, "onQuitApp, user logout: $event")
            if ((event as? UserEvent.LogoutResponse)?.run { ackCode == 0u } == true) {
                bResult = true
            }
        }
        return bResult
    }
}
