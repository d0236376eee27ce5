/*
 * Renders a login screen as ConstraintLayout content: a background image with a centred title,
 * account and password fields, a status line, and login and register buttons. Each pass writes the
 * content tracker, sets the composition source, resets the scope and then lays out the children.
 * After composition it copies the scope's container constraints into a RawConstraintSet. The first
 * copy fills both start and end, and later copies are offered to the channel. The fields parse
 * their text into the shared int states, and the login click reads those states.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.solmenia.magpie.screen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.ui.theme.ButtonGreen
import kotlinx.coroutines.channels.Channel

internal class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val inputAccount: MutableIntState,
    private val inputPassword: MutableIntState,
    private val statusMessage: String,
    private val viewModel: PieViewModel,
    private val context: Context,
    private val onClickLogin: (Int, Int) -> Unit,
    private val onClickRegister: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writes the shared tracker state on every invocation of the content.
        contentTracker.value = Unit
        // Only moves the source from Unknown to Content, so a value set elsewhere is left alone;
        // enumValueOf throws if no constant has that name.
        if (compositionSource.value == enumValueOf<CompositionSource>("Unknown")) {
            compositionSource.value = enumValueOf<CompositionSource>("Content")
        }
        // Clears the scope before createRefs, so each pass builds its constraints afresh instead
        // of adding to the previous pass's refs.
        scope.reset()
        val (startBg, startTitle, emailColumn, loginColumn) = scope.createRefs()
        with(scope) {
            Image(
                painterResource(R.drawable.top_background),
                null,
                Modifier.constrainAs(startBg) {
                    top.linkTo(parent.top)
                },
                contentScale = ContentScale.FillWidth
            )
            Text(
                stringResource(R.string.login_title),
                Modifier.constrainAs(startTitle) {
                    // Linking the title to both the top and bottom of the background centres it
                    // vertically within the image.
                    top.linkTo(startBg.top)
                    bottom.linkTo(startBg.bottom)
                },
                Color(0xFFFFFFFF),
                28.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 36.sp
            )
            Column(
                Modifier.padding(32.dp, 10.dp, 32.dp).constrainAs(emailColumn) {
                    top.linkTo(startBg.bottom)
                },
                Arrangement.Top,
                Alignment.Start
            ) {
                SignTextLabel(0.dp, R.string.your_account)
                // Text that is empty, non-numeric or too large for an Int is stored as 0, e.g.
                // "1234" gives 1234 and "" gives 0.
                SignTextField(
                    50.dp,
                    12.dp,
                    8,
                    R.string.your_account_hint,
                    KeyboardOptions(keyboardType = KeyboardType.Number),
                    { value: String -> inputAccount.intValue = value.toIntOrNull() ?: 0 }
                )
                // The 32.dp top gap separates the password label from the account field above it.
                SignTextLabel(32.dp, R.string.your_password)
                SignTextField(
                    50.dp,
                    12.dp,
                    8,
                    R.string.your_password_hint,
                    KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    { value: String -> inputPassword.intValue = value.toIntOrNull() ?: 0 }
                )
            }
            Column(
                Modifier.fillMaxWidth().padding(32.dp, 0.dp, 32.dp, 80.dp).constrainAs(loginColumn) {
                    // Anchored to the parent's bottom, and the 80.dp bottom padding lifts the
                    // status text and buttons above that edge.
                    bottom.linkTo(parent.bottom)
                },
                Arrangement.Top,
                Alignment.Start
            ) {
                Text(
                    statusMessage,
                    Modifier.padding(horizontal = 15.dp).align(Alignment.CenterHorizontally),
                    Color(0xFF505050)
                )
                // The remembered lambda reads both int states when clicked, not when created, so
                // it always passes the latest input even though it is cached across
                // recompositions.
                Button(
                    onClick = remember(viewModel, context, onClickLogin) {
                        { onClickLogin(inputAccount.intValue, inputPassword.intValue) }
                    },
                    modifier = Modifier.padding(0.dp, 22.dp, 0.dp, 0.dp).fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(ButtonGreen, Color.White),
                    contentPadding = PaddingValues(4.dp)
                ) { Text(stringResource(R.string.login)) }
                Button(
                    onClick = onClickRegister,
                    modifier = Modifier.padding(
                        0.dp,
                        32.dp,
                        0.dp,
                        0.dp
                    ).fillMaxWidth().height(50.dp).border(1.dp, ButtonGreen, RoundedCornerShape(10.dp)),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(Color.Transparent, Color(0xFF707070))
                ) { Text(stringResource(R.string.register)) }
            }
        }
        // Runs only after this composition is applied, so the container holds the constraints
        // built in this pass.
        SideEffect {
            // Taking a clone keeps this snapshot apart from the container, which the next pass
            // resets and rebuilds.
            val set = RawConstraintSet(scope.containerObject.clone())
            // If either side is still null, both get the same first set; after that, new sets go
            // to the channel instead.
            if (start.value == null || end.value == null) {
                start.value = set
                end.value = start.value
            } else {
                // trySend does not suspend, and its result is ignored, so a set is dropped when
                // the channel is full or closed.
                channel.trySend(set)
            }
        }
    }
}
