/*
 * Hosts the app's Compose UI and owns the app-wide quit flow. onCreate sets the themed content,
 * starts the view model's startup with a login-failure callback, installs the back handler and
 * requests the runtime permissions. TopScreen builds the navigation graph and stores its
 * controller in navController, which the back handler reads to decide whether to ask the view
 * model for the quit dialog. onQuitApp closes the chat on the IO dispatcher, saves the config and
 * logs out if logged in, then ends the process unless logout failed.
 */
package com.solmenia.magpie

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.TalkScreen
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.utils.Constants
import com.solmenia.magpie.utils.Storage
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Obtained lazily through viewModels(), so the same instance outlives configuration changes
     * and is handed to every screen in TopScreen.
     */
    internal val viewMdl: PieViewModel by viewModels()

    // Read by the back-press handler to find the current route
    internal var navController: NavHostController? = null

    /**
     * Route names must match exactly between the NavHost composables and the back handler's route
     * check.
     */
    companion object {
        internal const val TAG = "MainActivity"

        private const val ROUTE_SPLASH = "splash"
        private const val ROUTE_TALK = "talk"
        private const val ROUTE_PROFILE = "profile"
        private const val ROUTE_SIGNIN = "signin"
        private const val ROUTE_SIGNUP = "signup"

        // List of all permissions to request at runtime
        private val ALL_PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * The content is set before startUp runs; onLoginSuccess is a no-op, and onLoginFailed is
     * launched on Main through lifecycleScope, so it is dropped if the activity is destroyed
     * first. Permissions are requested on every onCreate, including after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MagpieTheme {
                StartupContent(this)() // Delegate UI to a separate composable
            }
        }
        viewMdl.startUp(
            onLoginSuccess = { },
            onLoginFailed = {
                lifecycleScope.launch(Dispatchers.Main) {
                    // LoginFailedHandler is posted to the main thread once startUp reports the failed login.
                    LoginFailedHandler(this@MainActivity)()
                }
            }
        )
        // Set Back button
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Request all permissions at once
        requestPermissionLauncher.launch(ALL_PERMISSIONS)
    }

    /**
     * Enabled from creation and never disabled, so it takes every back press: on splash or talk it
     * asks the view model to show the quit dialog, and on any other route, or while navController
     * is still null, the press does nothing.
     */
    private val backPressedCallback = object : OnBackPressedCallback(enabled = true) {
        override fun handleOnBackPressed() {
            val navCtr = navController
            val navEntry = navCtr?.currentBackStackEntry
            navEntry?.destination?.route?.let { route ->
                if (route == ROUTE_SPLASH || route == ROUTE_TALK) {
                    runOnUiThread {
                        this@MainActivity.viewMdl.onUI(UIEvent.ShowQuitAppDialogChanged(true))
                    }
                }
            }
        }
    }

    /**
     * Fullscreen is applied again 200 ms after the first call; the delayed call runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    override fun onResume() {
        super.onResume()
        setCutoutMode()
        setFullscreen()
        lifecycleScope.launch {
            delay(200)
            setFullscreen()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * rememberNavController returns the same controller across recompositions, so reassigning
     * navController each time is harmless. The start route is read from userId: 0u gives splash,
     * any other value gives talk.
     */
    @Composable
    fun TopScreen() { // FOR NAVIGATION
        val controller = rememberNavController()
        navController = controller
        val startDestination = if (viewMdl.userId == 0u) {
            ROUTE_SPLASH
        } else {
            ROUTE_TALK
        }
        val activity = this
        //-------------------------------------------------------
        // SCREENS
        //-------------------------------------------------------
        NavHost(navController = controller, startDestination = startDestination) {
            composable(ROUTE_TALK) {
                TalkScreen(
                    model = activity.viewMdl,
                    onClose = {
                        activity.runOnUiThread {
                            // Runs on the UI thread so the message update and navigate happen on
                            // the main thread, with the message reset before the profile route
                            // opens.
                            activity.viewMdl.onUI(UIEvent.InfoMessageChanged(message = "", waitTimeout = -1))
                            controller.navigate(ROUTE_PROFILE)
                        }
                    },
                    onQuitApp = { activity.onQuitApp() }
                )
            }
            composable(ROUTE_PROFILE) {
                ProfileRoute(activity, controller)(this, it)
            }
            composable(ROUTE_SPLASH) {
                SplashRoute(activity, controller)(this, it)
            }
            composable(ROUTE_SIGNUP) {
                SignUpDestination(activity, controller)(this, it)
            }
            composable(ROUTE_SIGNIN) {
                with(SignInDestination(activity, controller)) { SignInContent(it) }
            }
        }
    }

    // --------------- TALK LOGIC ----------------

    internal fun onQuitApp(): Job {
        // Returns the launched Job so callers can wait for or cancel the quit sequence.
        return lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // -- pre-Quit --
                QuitChatCloser(this@MainActivity)()
            }
            // -- storage --
            Storage.saveConfig(viewMdl.config.value)
            // -- Check if is logged --
            val userId = viewMdl.userId
            if (viewMdl.logged) {
                // -- logout --
                val logoutOk = withContext(Dispatchers.IO) {
                    LogoutCheck(this@MainActivity)()
                }
                // On failed logout the coroutine returns early: the message is shown and the app
                // stays open with the config already saved.
                if (!logoutOk) {
                    // -- Tell user logout failed --
                    viewMdl.onUI(UIEvent.InfoMessageChanged(message = getString(R.string.logout_failed_msg, userId), waitTimeout = Constants.INFO_MSG_TIMEOUT))
                    Log.d(TAG, "onQuitApp, logout failed")
                    return@launch
                }
            }
            // finishAffinity closes this task's activities, and exitProcess(0) then ends the
            // process.
            finishAffinity()
            exitProcess(0)
        }
    }

    // --------------- UI logic ----------------

    private fun setFullscreen() {
        // API 30+ uses the insets controller, which may be null, so ?.apply then skips hiding;
        // older versions set the immersive-sticky visibility flags.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    private fun setCutoutMode() {
        // Lets the window extend into the display cutout area along the short edges.
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    // --------------- Message logic ----------------

    internal fun setInfoMsg(msg: String, waitTimeout: Long = Constants.INFO_MSG_TIMEOUT) {
        // Forwards to the view model; without an explicit timeout Constants.INFO_MSG_TIMEOUT is
        // used.
        viewMdl.setInfoMsg(msg, waitTimeout)
    }

    //------------- permissions logic -----------------

    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.forEach {
                // Each permission is logged as granted or denied.
                if (it.value) {
                    Log.d(TAG, "Permission ${it.key} is granted")
                } else {
                    Log.e(TAG, "Permission ${it.key} is denied")
                }
            }
            val granted = permissions.entries.map { it.value }
            when {
                // An empty result map arrives when the request is interrupted before the user
                // answers, so nothing is shown.
                granted.isEmpty() -> {
                    // No permission results
                }
                // Any denial shows the message; e.g. {INTERNET=true, RECORD_AUDIO=false} gives
                // [true, false], all() is false, and the message is set with a timeout of -1.
                !granted.all { grd -> grd } -> {
                    runOnUiThread {
                        setInfoMsg(getString(R.string.permission_not_granted), -1L)
                    }
                }
            }
        }
}
