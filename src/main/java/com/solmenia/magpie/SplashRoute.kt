/*
 * Builds the splash destination by giving SplashScreen the activity's view model, a sign-up
 * callback and a quit callback that calls activity.onQuitApp().
 */
package com.solmenia.magpie

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.SplashScreen

// View route: splash
internal class SplashRoute(
    private val activity: MainActivity,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val viewMdl = activity.viewMdl
        // Keyed on activity and navController, so the remembered lambda is rebuilt only when
        // either of them changes.
        val onSignUp = remember(activity, navController) {
            {
                // Start signup:
                // clear msg, navigate() adds the new screen on the top of the stack
                activity.viewMdl.onUI(UIEvent.InfoMessageChanged("", -1))
                // The splash entry stays below signup on the stack, so Back from signup returns
                // here.
                navController.navigate("signup")
            }
        }
        // Quit the application
        val onQuit: () -> Unit = remember(activity) { { activity.onQuitApp() } }
        SplashScreen(viewMdl, onSignUp, onQuit)
    }

}
