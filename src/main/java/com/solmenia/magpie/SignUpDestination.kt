/*
 * Builds the content for the sign-up route by passing the view model and two callbacks to
 * SignUpScreen. The sign-up callback sends a registration request off the main thread and shows a
 * no-response message when the reply is null. An accepted register response leads to session setup
 * and a move to the talk route with the back stack cleared. The sign-in link sends an empty info
 * message and then opens the sign-in route.
 */
package com.solmenia.magpie

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.screen.SignUpScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// SignUpDestination
//
// Composable content for the sign-up navigation route.
// Captures the activity and navController via constructor params.
// ---------------------------------------------------------------------------

internal class SignUpDestination(
    private val activity: MainActivity,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {

        val viewMdl = activity.viewMdl
        // Keyed on activity and navController, so the same lambda is kept across recompositions
        // and SignUpScreen does not get a new function on every pass.
        val onSignUp: (String, String, UInt) -> Unit = remember(activity, navController) {
            { name: String, email: String, password: UInt ->
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val ev = UserRequest.userRegister(activity.viewMdl.talkServer,
                        name, email, password)
                    if (ev == null) {
                        // This launch has no dispatcher argument, so it runs on lifecycleScope's
                        // main-thread default.
                        activity.lifecycleScope.launch {
                            val msg = activity.getString(R.string.server_no_response)
                            activity.setInfoMsg(msg)
                        }
                    } else {
                        when (ev) {
                            is UserEvent.RegisterResponse -> {
                                if (activity.viewMdl.onResponse(ev))
                                    // NavController must be used on the main thread, so session
                                    // setup and navigation are sent to Dispatchers.Main.
                                    activity.lifecycleScope.launch(Dispatchers.Main) {
                                        activity.viewMdl.loginSetup()
                                        navController.navigate("talk") {
                                            // Popping up to the graph id with inclusive removes
                                            // every entry, so Back cannot return to sign-up or to
                                            // any earlier screen.
                                            popUpTo(navController.graph.id) { inclusive = true }
                                        }
                                    }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
        val onSignInLink = remember(activity, navController) {
            {
                activity.viewMdl.onUI(UIEvent.InfoMessageChanged("", -1L))
                // Without inclusive, splash stays on the stack and every entry above it is
                // removed, so Back from sign-in goes to splash and not to sign-up.
                navController.navigate("signin") { popUpTo("splash") }
            }
        }
        SignUpScreen(viewMdl, onSignUp, onSignInLink)
    }
}
