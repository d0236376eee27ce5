/*
 * Runs a retrying login for one account. Each pass sends a login request, gives a login response
 * to the view model, and on acceptance sets up the session and opens the talk route on the main
 * thread. It then asks for a logout when the stored ack code says the account is already logged
 * in. Passes repeat until the view model reports logged in or the attempt limit is reached.
 */
package com.solmenia.magpie

import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.utils.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LoginAttempts( private val activity: MainActivity,
    private val account: UInt,
    private val password: UInt,
    private val navController: NavHostController,
) {
    // Tries to log in at most twice, waiting 3 seconds between attempts
    suspend fun run() {
        // The first request is sent before the loop, so each pass handles a result first and sends
        // any retry only at the end of its body.
        var auth = UserRequest.userLogin(activity.viewMdl.talkServer, account, password)
        var attempt = 1
        while (true) {
            // A null reply or any other event type falls through to the checks below and counts as
            // a failed attempt.
            when (auth) {
                is UserEvent.LoginResponse -> {
                    if (activity.viewMdl.onResponse(auth)) {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            activity.viewMdl.loginSetup()
                            navController.navigate("talk") {
                                popUpTo(navController.graph.id) { inclusive = true }
                                // Clear the whole back stack
                            }
                        }
                    }
                }
                else -> {}
            }

            // The ack code is read from the view model, not from auth.
            if (activity.viewMdl.ackCode == AckCode.LOGIN_ALREADY_LOGGED.toUInt()) {
                // Ask the server to log the account out before retrying
                val logout = UserRequest.userLogout(activity.viewMdl.talkServer, account)
                if (logout != null)
                    Log.d(MainActivity.TAG, "Login, user logout: $logout")
            }

            if (activity.viewMdl.logged) break
            // attempt counts requests sent, so a limit of N sends N requests with N-1 waits, e.g.
            // a limit of 2 gives one wait.
            if (attempt == Constants.AUTO_LOGIN_TRY_TIMES) break
            delay(Constants.AUTO_LOGIN_WAIT)
            attempt += 1
            auth = UserRequest.userLogin(activity.viewMdl.talkServer, account, password)
         }
        // A default launch on lifecycleScope runs on the main thread, so the message is set there.
        if (!activity.viewMdl.logged)
            activity.lifecycleScope.launch {
                val msg = activity.getString(R.string.server_no_response)
                activity.setInfoMsg(msg)
            }
    }
}
