/*
 * Builds the sign-in screen content and wires its three callbacks to the activity's view model and
 * navigation. Login and password reset run as IO coroutines in the activity's lifecycle scope,
 * while register clears the info message and opens signup.
 */
package com.solmenia.magpie

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.SignInScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignInDestination(private val activity: MainActivity, private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.SignInContent(backStackEntry: NavBackStackEntry) {
        SignInScreen(
            viewMdl = activity.viewMdl,
            onClickLogin = { userId, password ->
                activity.viewMdl.onUI(UIEvent.UserPasswordChanged(password = password))
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // By this point the password has already been sent to the view model as a
                    // UIEvent.
                    LoginAttempts(activity, userId, password, navController).run()
                }
            },
            onClickRegister = {
                activity.viewMdl.onUI(UIEvent.InfoMessageChanged("", -1))
                navController.navigate("signup") {
                        // Pops everything above splash, keeping splash itself, before pushing
                        // signup.
                        popUpTo("splash")
                }
            },
            onResetPassword = { userId, email ->
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    ResetPasswordAction(activity, userId, email).invoke()
                }
            }
        )
    }
}
