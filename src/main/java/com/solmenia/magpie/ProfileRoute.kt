/*
 * Builds the profile destination: it takes the activity's view model and gives ProfileScreen three
 * callbacks that send update, recharge and logout requests to the server on the IO dispatcher.
 * Replies of the expected event type go to viewMdl.onResponse. A null reply to an update or
 * recharge request shows a no-response message from a coroutine on the lifecycle scope's main
 * dispatcher. Logout clears user state and returns to splash only when the server acknowledges it,
 * or at once if the user was not logged in.
 */
package com.solmenia.magpie

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.screen.ProfileScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// View route: user profile
internal class ProfileRoute(
    private val activity: MainActivity,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val viewMdl = activity.viewMdl
        // Update user data
        val onUpdate: (String, String, UInt) -> Unit = remember(activity) {
            { userName: String, newEmail: String, newPassCode: UInt ->
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    UserRequest.userUpdate(
                        activity.viewMdl.talkServer,
                        activity.viewMdl.userId,
                        userName, newEmail, newPassCode
                    )?.let {
                        // A non-null reply of another event type is dropped without any message,
                        // because only a null reply reaches the elvis branch.
                        if (it is UserEvent.UpdateResponse)
                            activity.viewMdl.onResponse(it)
                    } ?: activity.lifecycleScope.launch {
                        // The message is posted from a new coroutine on the lifecycle scope's main
                        // dispatcher rather than from the IO thread.
                        activity.setInfoMsg(activity.getString(R.string.server_no_response))
                    }
                }
            }
        }
        // Recharge user money
        val onRecharge: (String) -> Unit = remember(activity) {
            { rechargeCode: String ->
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    UserRequest.userRecharge(
                        activity.viewMdl.talkServer,
                        activity.viewMdl.userId,
                        rechargeCode
                    )?.let {
                        if (it is UserEvent.RechargeResponse)
                            activity.viewMdl.onResponse(it)
                    } ?: activity.lifecycleScope.launch {
                        activity.setInfoMsg(activity.getString(R.string.server_no_response))
                    }
                }
            }
        }
        // Logout app
        val onLogout: () -> Unit = remember(activity, navController) {
            {
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // When the user is not logged in, the server is not contacted and local state
                    // is cleared directly.
                    if (activity.viewMdl.logged) {
                        // True logout: tell the server and wait for the ack
                        val response = UserRequest.userLogout(
                            activity.viewMdl.talkServer,
                            activity.viewMdl.userId
                        ) ?: return@launch
                        Log.d(MainActivity.TAG, "Logout account, user logout: $response")
                        // Only clear app data when the server acknowledged the logout
                        if (response !is UserEvent.LogoutResponse ||
                            response.ackCode != 0u
                        ) return@launch
                    }
                    // Reached only when the user was not logged in or the server acknowledged with
                    // code 0; a null reply or a non-zero code returns above and keeps the profile
                    // screen.
                    activity.viewMdl.onUI(UIEvent.UserLogout)
                    // The navigate call needs the main thread, so the code switches here from the
                    // IO dispatcher.
                    withContext(Dispatchers.Main) {
                        // Back to splash and clear the history stack
                        navController.navigate("splash") {
                            // Popping inclusively up to the graph's own id empties the back stack,
                            // so Back from splash cannot return to the profile.
                            popUpTo(navController.graph.id) {
                                inclusive = true
                            }
                        }
                    }
                }
            }
        }
        ProfileScreen(viewMdl, onUpdate, onRecharge, onLogout)
    }

}
