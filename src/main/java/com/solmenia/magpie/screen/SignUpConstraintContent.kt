/*
 * Builds a sign-up screen inside a ConstraintLayout scope that the caller supplies: a background
 * image with a title drawn over it, a column of name, email and password fields, and a bottom
 * column with a status line and register and login buttons. Field edits are written into the
 * caller's state holders. The register button reads them back and passes name, email and password
 * as strings to onClickRegister. Each run of Content marks contentTracker, moves compositionSource
 * from Unknown to Content, and resets the scope before creating refs. It resets the scope again
 * after each successful composition through a SideEffect.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.solmenia.magpie.screen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.ui.theme.ButtonGreen
import kotlinx.coroutines.channels.Channel

/**
 * Keeps references to state objects and a layout scope owned by the caller, so every write made
 * here is visible to the caller and nothing is copied; Content is the only method and does all the
 * work.
 */
internal class SignUpConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Dp>,
    private val end: MutableState<Dp>,
    private val inputName: MutableState<String>,
    private val inputEmail: MutableState<String>,
    private val inputPassword: MutableIntState,
    private val statusMessage: String,
    private val viewModel: PieViewModel,
    private val context: Context,
    private val onClickRegister: (String, String, String) -> Unit,
    private val onClickLogin: () -> Unit
) {
    @Composable
    fun Content() {
        // Assigns contentTracker on every run of Content, so each composition of this content
        // writes that state once.
        contentTracker.value = Unit
        // enumValueOf looks constants up by name and throws IllegalArgumentException if no
        // constant has that name; only an Unknown source is replaced, so any other value already
        // set is kept.
        if (compositionSource.value == enumValueOf<CompositionSource>("Unknown")) {
            compositionSource.value = enumValueOf<CompositionSource>("Content")
        }
        // Clears references left in the scope by an earlier pass so that createRefs starts fresh;
        // the four refs below are bound by position, so their order must match the order of the
        // names.
        scope.reset()
        val (topBgRef, topTitleRef,
            inputSignUpLayoutRef,btnRegisterLoginRef) = scope.createRefs()

        Image(
            painter = painterResource(id = R.drawable.top_background),
            contentDescription = null,
            modifier = with(scope) {
                // The empty block registers the image with a ref but gives it no constraints, so
                // ConstraintLayout places it at the parent's top-start corner.
                Modifier.constrainAs(topBgRef) {

                }
            },
            contentScale = ContentScale.FillWidth
        )

        Text(
            text = stringResource(id = R.string.signup_title),
            modifier = with(scope) {
                Modifier.constrainAs(topTitleRef) {
                    // The title's top is tied to the image's top rather than its bottom, which
                    // draws the title 24dp down over the background image.
                    top.linkTo(topBgRef.top, margin = 24.dp)
                }
            }, fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp,
            color = Color(0xFFFFFFFF)
        )

        Column(
            modifier = with(scope) {
                // Padding comes before constrainAs, so the 32dp side insets belong to the
                // constrained child and sit inside its box.
                Modifier
                    .padding(start = 32.dp, end = 32.dp)
                    .constrainAs(inputSignUpLayoutRef) {
                        // This column starts where the background image ends, below the title
                        // drawn over the image.
                        top.linkTo(topBgRef.bottom, margin = 0.dp)
                    }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SignTextLabel(topPadding = 0.dp, labelResId = R.string.your_name)

            // Name and email edits are stored as raw text through these callbacks; length and
            // keyboard settings are passed on to SignTextField.
            SignTextField(height = 50.dp, fieldTop = 8.dp,
                maxLength = 4, hintResId = R.string.your_name_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.Text),
                onTextChange = { name -> inputName.value = name
                })

            SignTextLabel(topPadding = 20.dp, labelResId = R.string.your_email)

            SignTextField(height = 50.dp, fieldTop = 8.dp,
                maxLength = 32, hintResId = R.string.your_email_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.Email),
                onTextChange = { email -> inputEmail.value = email
                })

            SignTextLabel(topPadding = 20.dp, labelResId = R.string.your_password)

            // The password uses a numeric password keyboard, and its edits go to
            // InputPasswordChangeHandler with the integer state, so the password is held as an Int
            // rather than as text.
            SignTextField(height = 50.dp, fieldTop = 8.dp,
                maxLength = 8, hintResId = R.string.your_password_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                onTextChange = InputPasswordChangeHandler(inputPassword))
        }

        Column(
            modifier = with(scope) {
                Modifier
                    .padding(start = 32.dp, end = 32.dp, bottom = 80.dp)
                    .constrainAs(btnRegisterLoginRef) {
                        // The column's bottom is tied to the parent's bottom with a 32dp margin,
                        // and its own modifier adds 80dp of bottom padding, so the login button
                        // ends about 32 + 80 = 112dp above the parent's bottom edge.
                        bottom.linkTo(parent.bottom, margin = 32.dp)
                    }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = statusMessage,
                color = Color(0xFF505050),
                modifier = Modifier.padding(horizontal = 15.dp)
                    .align(alignment = Alignment.CenterHorizontally)
            )

            // The password is sent as intValue.toString(), so it has no leading zeros; for
            // example, a stored 42 is sent as "42".
            Button(
                onClick = {
                    onClickRegister(
                        inputName.value,
                        inputEmail.value,
                        inputPassword.intValue.toString()
                    )
                },
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ButtonGreen,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(4.dp)
            ) {
                Text(stringResource(id = R.string.register))
            }

            Button(
                onClick = onClickLogin,
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(1.dp, ButtonGreen, RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color(0xFF707070)
                ),
            ) {
                Text(stringResource(id = R.string.login))
            }

        }

        // SideEffect runs after every successful composition. The reset lambda is remembered with
        // scope and channel as keys, so the same instance is reused until one of them changes.
        SideEffect(
            effect = remember(scope, channel) {
                {
                    scope.reset()
                }
            },
        )
    }
}
