/*
 * Shows a sign-up form with name, email and digit-only password fields under a top image, and
 * register and login buttons at the bottom. Each field reports its text through a change callback
 * that writes into state remembered by SignUpScreen: strings for name and email, an Int for the
 * password. Tapping register runs registerClick, which checks all three values. On the first
 * failure it stores a message in PieViewModel, and the screen reads that message back from uiState
 * and shows it above the buttons. If every check passes, the values go to onClickRegister with the
 * password as a UInt, while login just forwards to onClickLogin.
 */
package com.solmenia.magpie.screen

import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.navigation.compose.hiltViewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.ButtonGreen

/**
 * The default callbacks do nothing, so the screen can be shown without a caller, as
 * SignUpScreenPreview does.
 */
@Composable
fun SignUpScreen(
    model: PieViewModel = hiltViewModel(),
    onClickRegister: (String, String, UInt) -> Unit = {_, _, _ ->},
    onClickLogin: () -> Unit = {}
) {
    // The context is read during composition because registerClick runs later, from onClick, and
    // needs it to resolve the error strings.
    val context = LocalContext.current
    // remember keeps these values across recompositions only, so a new composition starts again
    // from empty fields.
    val inputName = remember { mutableStateOf("") }
    val inputEmail = remember { mutableStateOf("") }
    // The password is held as an Int that starts at 0. It stays below the accepted range until a
    // valid number is typed, so register fails while the field is untouched.
    val inputPassword = remember { mutableIntStateOf(0) }
    // The info text shows whatever message the model holds. registerClick sets it through
    // setInfoMsg when validation fails.
    val infoMsg = model.uiState.value.infoMsg
    
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFFF2F2F2))
    ) {
        // These four references tie each child's constrainAs block to the others, for example
        // placing the form below topBackground.
        val (
            topBackground, title, form, bottomButtons
        ) = createRefs()
        
        // Top background
        Image(
            painter = painterResource(id = R.drawable.top_background),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.constrainAs(topBackground) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                // Linking start and end and using fillToConstraints stretches the image across the
                // whole width. ContentScale.FillWidth then sets its height from its aspect ratio.
                width = Dimension.fillToConstraints
            }
        )
        
        // Title
        Text(
            text = stringResource(id = R.string.signup_title),
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 36.sp,
            modifier = Modifier.constrainAs(title) {
                // The title is centred on the image's vertical middle and inset 20dp from each
                // screen edge, so its position follows whatever height the image gets.
                centerVerticallyTo(topBackground)
                start.linkTo(parent.start, 20.dp)
                end.linkTo(parent.end, 20.dp)
                width = Dimension.fillToConstraints
            }
        )
        
        // Form
        Column(modifier = Modifier
            .padding(start = 32.dp, end = 32.dp, top = 0.dp)
            .constrainAs(form) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The form hangs from the image's bottom edge, while the buttons are anchored to
                // the parent's bottom. Nothing links the two, so the gap between them depends on
                // screen height.
                top.linkTo(topBackground.bottom)
                height = Dimension.wrapContent
                width = Dimension.fillToConstraints
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            
            // Request name
            SignTextLabel(
                topPadding = 0.dp,
                labelResId = R.string.your_name
            )
            // A maximum length of 4 matches the upper bound that validateName accepts.
            SignTextField(
                height = 50.dp,
                fieldTop = 8.dp,
                maxLength = 4,
                hintResId = R.string.your_name_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.Text),
                onTextChange = nameChange(inputName),
            )
            
            // Request email
            SignTextLabel(
                topPadding = 20.dp,
                labelResId = R.string.your_email
            )
            // The field caps input at 32 characters, but only validateEmail decides whether the
            // address is accepted.
            SignTextField(
                height = 50.dp,
                fieldTop = 8.dp,
                maxLength = 32,
                hintResId = R.string.your_email_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.Email),
                onTextChange = emailChange(inputEmail),
            )
            
            // Request password
            SignTextLabel(
                topPadding = 20.dp,
                labelResId = R.string.your_password
            )
            // NumberPassword asks for a digit keyboard. The text is converted by
            // InputPasswordChangeHandler through passwordChange.
            SignTextField(
                height = 50.dp,
                fieldTop = 8.dp,
                maxLength = 8,
                hintResId = R.string.your_password_hint,
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                onTextChange = passwordChange(inputPassword)
            )
        }
        
        // Bottom buttons
        Column(modifier = Modifier
            .padding(start = 32.dp, end = 32.dp, bottom = 80.dp)
            .constrainAs(bottomButtons) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // Anchoring to the parent's bottom, plus the 80dp bottom padding, keeps the
                // message and buttons at a fixed distance from the screen's lower edge.
                bottom.linkTo(parent.bottom)
                height = Dimension.wrapContent
                width = Dimension.fillToConstraints
            },
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top) {
            
            // Info message
            Text(
                text = infoMsg,
                color = Color(0xFF505050),
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .align(Alignment.CenterHorizontally),
            )
            
            // Register button
            Button(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                contentPadding = PaddingValues(4.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ButtonGreen,
                    contentColor = Color.White
                ),
                onClick = {
                    registerClick(
                        model,
                        context,
                        onClickRegister,
                        inputName,
                        inputEmail,
                        inputPassword
                    )
                },
                content = {
                    Text(text = stringResource(id = R.string.register))
                }
            )
            
            // Login button
            Button(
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
                onClick = { loginClick(onClickLogin) },
                content = {
                    Text(text = stringResource(id = R.string.login))
                }
            )
        }
    }
}

/**
 * Returns a setter that copies each new text into the remembered state. emailChange does the same
 * thing for the email field.
 */
private fun nameChange(
    input: MutableState<String>
): (String) -> Unit {
    return { text ->
        input.value = text
    }
}

private fun emailChange(
    input: MutableState<String>
): (String) -> Unit {
    return { text ->
        input.value = text
    }
}

private fun passwordChange(
    input: MutableIntState
): (String) -> Unit {
    // Text that does not read back as the same number (empty, a leading zero as in "0123456", or
    // any other character) maps to 0, which fails validatePassword, so no other password is kept.
    return InputPasswordChangeHandler(input)
}

/**
 * All three checks run first, but only the first failure, in name, email, password order, is
 * reported. For example, a five-letter name with a bad email shows only invalid_name_msg. The
 * success branch leaves the model's message unchanged.
 */
private fun registerClick(
    model: PieViewModel,
    context: Context,
    onClickRegister: (String, String, UInt) -> Unit,
    inputName: MutableState<String>,
    inputEmail: MutableState<String>,
    inputPassword: MutableIntState
) {
    val isNameValid = validateName(inputName)
    val isEmailValid = validateEmail(inputEmail)
    val isPasswordValid = validatePassword(inputPassword)
    
    if (!isNameValid) {
        model.setInfoMsg(context.getString(R.string.invalid_name_msg))
    } else if (!isEmailValid) {
        model.setInfoMsg(context.getString(R.string.invalid_email_msg))
    } else if (!isPasswordValid) {
        model.setInfoMsg(context.getString(R.string.invalid_password_msg))
    } else {
        // This conversion can't change the number, because validatePassword has already confirmed
        // it lies between 100000 and 99999999. For example, 12345678 becomes 12345678u.
        onClickRegister(inputName.value, inputEmail.value, inputPassword.intValue.toUInt())
    }
}

/**
 * Only forwards the tap, so any navigation is left to the caller.
 */
private fun loginClick(
    onClickLogin: () -> Unit
) {
    onClickLogin()
}

/**
 * Length is counted in UTF-16 chars, so "" fails, "Anna" passes and "Annie" fails.
 */
internal fun validateName(input: MutableState<String>): Boolean = input.value.length in 1..4

/**
 * matches() must cover the whole string, so an address with a leading or trailing space fails.
 */
internal fun validateEmail(input: MutableState<String>): Boolean = Patterns.EMAIL_ADDRESS.matcher(input.value).matches()

/**
 * Accepts 100000 to 99999999, so six to eight digits with a nonzero first digit. Empty input, or
 * input with a leading zero, was stored as 0 and fails here. Eight digits is also the field's
 * maxLimit.
 */
internal fun validatePassword(input: MutableIntState): Boolean  = input.intValue.toUInt() in 100000u..99999999u

/**
 * Renders the screen for several screen sizes and font scales inside MagpieTheme, using
 * SignUpScreen's defaults.
 */
@PreviewScreenSizes
@PreviewFontScale
@Composable
fun SignUpScreenPreview() {
    MagpieTheme {
        SignUpScreen()
    }
}
