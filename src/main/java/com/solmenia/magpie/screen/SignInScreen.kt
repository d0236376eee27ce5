/*
 * Builds the sign-in screen in Compose. The account and password fields report text that the
 * screen parses into two integer states. The login button checks both numbers and either posts an
 * error message to the view model or passes them to onClickLogin. The "forgot password" text sets
 * a dialog flag in the view model's UI state. While that flag is true, a dialog asks for an email,
 * and its confirm handler checks the screen's account and that email before calling
 * onResetPassword. The status line shows infoMsg from the same UI state, so validation errors sent
 * through onUI appear there.
 */
package com.solmenia.magpie.screen

import android.util.Patterns
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.hilt.navigation.compose.hiltViewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.ui.component.TextInputDialog
import com.solmenia.magpie.ui.theme.ButtonGreen
import com.solmenia.magpie.ui.theme.MagpieTheme

@Composable
fun SignInScreen(
    viewMdl: PieViewModel = hiltViewModel(),
    onClickLogin: (UInt, UInt) -> Unit = { _, _ -> },
    onClickRegister: () -> Unit = { },
    onResetPassword: (UInt, String) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current

    // Parsed account number. Empty or unparseable text becomes 0, which validateAccount rejects
    // because its range starts at 10. An 8-character limit keeps any all-digit input within Int
    // range.
    var inputAccount by remember { mutableIntStateOf(0) }
    // Parsed password number, with the same 0 fallback. Leading zeros are lost in parsing, so
    // "012345" becomes 12345 and fails the six-digit minimum in validatePassword.
    var inputPassword by remember { mutableIntStateOf(0) }
    // Read during composition, so this line shows whatever message the view model currently holds,
    // including those posted by the handlers below.
    val statusMessage = viewMdl.uiState.value.infoMsg

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF2F2F2))
    ) {
        // One constraint reference per placed child: background image, title, input column and
        // bottom column.
        val (imgBackground, txtTitle, fmInput, fmMsg) = createRefs()

        Image(
            painter = painterResource(R.drawable.top_background),
            contentDescription = null,
            modifier = Modifier.constrainAs(imgBackground) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            contentScale = ContentScale.FillWidth
        )

        Text(
            text = stringResource(R.string.login_title),
            modifier = Modifier.constrainAs(txtTitle) {
                // The title's bottom is tied to the image's bottom, so it is drawn over the image
                // 10dp above its lower edge rather than below it.
                bottom.linkTo(imgBackground.bottom, margin = 10.dp)
                start.linkTo(parent.start, margin = 22.dp)
                end.linkTo(parent.end)
            },
            color = Color.White,
            fontSize = 28.sp,
            lineHeight = 36.sp,
            fontWeight = FontWeight.Bold,
        )

        Column(
            modifier = Modifier
                .padding(start = 32.dp, top = 10.dp, end = 32.dp)
                .constrainAs(fmInput) {
                    // The input column starts directly under the image, so its vertical position
                    // depends on the image's scaled height.
                    top.linkTo(imgBackground.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SignTextLabel(topPadding = 0.dp, labelResId = R.string.your_account)
            SignTextField(
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.Number),
                hintResId = R.string.your_account_hint,
                height = 50.dp,
                fieldTop = 12.dp,
                maxLength = 8,
                onTextChange = { value -> inputAccount = value.toIntOrNull() ?: 0 }
            )

            SignTextLabel(topPadding = 32.dp, labelResId = R.string.your_password)
            SignTextField(
                kbOpt = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                hintResId = R.string.your_password_hint,
                height = 50.dp,
                fieldTop = 12.dp,
                maxLength = 8,
                onTextChange = { value -> inputPassword = value.toIntOrNull() ?: 0 }
            )
            Text(
                text = stringResource(R.string.forget_password),
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { viewMdl.onUI(UIEvent.ShowResetPasswordDialogChanged(true)) },
                color = Color(0xFF505050)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, end = 32.dp, bottom = 80.dp)
                .constrainAs(fmMsg) {
                    // Anchored to the parent's bottom edge, so the message and buttons stay at the
                    // foot of the screen whatever the image height.
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = statusMessage,
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFF505050)
            )

            // Both checks must pass. If the account fails, the password is not checked and only
            // the shared invalid-account message is posted.
            Button(
                onClick = {
                    if (!validateAccount(inputAccount) || !validatePassword(inputPassword)) {
                        val msg = context.getString(R.string.invalid_account_msg)
                        viewMdl.onUI(UIEvent.InfoMessageChanged(msg, -1))
                    } else {
                        // Reaching here means both values passed range checks that exclude
                        // negatives, so toUInt keeps the typed numbers unchanged.
                        onClickLogin(inputAccount.toUInt(), inputPassword.toUInt())
                    }
                },
                modifier = Modifier
                    .padding(top = 22.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ButtonGreen,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(4.dp),
            ) {
                Text(text = stringResource(R.string.login))
            }

            Button(
                onClick = { onClickRegister() },
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(1.dp, ButtonGreen, RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color(0xFF707070),
                ),
            ) {
                Text(text = stringResource(R.string.register))
            }
        }
    }

    // The dialog is in the composition only while the flag is true. onShowDialog lets the dialog
    // write the flag back, for example to close itself.
    if (viewMdl.uiState.value.showResetPasswordDialog) {
        TextInputDialog(
            titleResId = R.string.title_forget_password,
            messageResId = R.string.message_forget_password,
            vector = ImageVector.vectorResource(id = R.drawable.lock_24px),
            hintResIds = arrayOf(R.string.your_email_hint),
            kbOpts = arrayOf(
                KeyboardOptions(
                    keyboardType = KeyboardType.Email
                )
            ),
            onShowDialog = { value ->
                viewMdl.onUI(UIEvent.ShowResetPasswordDialogChanged(value))
            },
            onClickConfirm = { inputs ->
                val isAccountInvalid = !validateAccount(inputAccount)
                if (isAccountInvalid) {
                    // The account is checked before the email, so a bad account hides any email
                    // error. The account comes from the screen's field, not the dialog, so the
                    // user must enter it before opening the dialog.
                    val msg = context.getString(R.string.invalid_account_msg)
                    viewMdl.onUI(UIEvent.InfoMessageChanged(msg, -1))
                } else if (!validateEmail(inputs[0])) {
                    // The dialog is given one hint and one keyboard option, so inputs[0] is its
                    // single email field.
                    val msg = context.getString(R.string.invalid_email_msg)
                    viewMdl.onUI(UIEvent.InfoMessageChanged(msg, -1))
                } else {
                    // The account number passes unchanged because validateAccount just accepted it
                    // as non-negative.
                    onResetPassword(inputAccount.toUInt(), inputs[0])
                }
            }
        )
    }
}

/**
 * toUInt reinterprets a negative Int as a large unsigned value, so -1 becomes 4294967295 and
 * fails. In range are 2- to 8-digit numbers: 9 fails, 10 and 12345678 pass, and the fallback 0
 * fails.
 */
private fun validateAccount(value: Int): Boolean {
    val number = value.toUInt()
    return number in 10u..99999999u
}

/**
 * Accepts 6 to 8 digits: 99999 fails, 100000 and 99999999 pass. Negatives fail the same way as in
 * validateAccount.
 */
private fun validatePassword(value: Int): Boolean {
    val number = value.toUInt()
    return number in 100000u..99999999u
}

private fun validateEmail(value: String): Boolean {
    // matches() requires the whole string to fit Android's email pattern, so an empty string or an
    // address with trailing text is rejected.
    return Patterns.EMAIL_ADDRESS.matcher(value).matches()
}

/**
 * Bold section heading placed above each input field. topPadding sets the gap to the field above
 * it.
 */
@Composable
fun SignTextLabel(
    topPadding: Dp,
    @StringRes labelResId: Int
) {
    Text(
        text = stringResource(id = labelResId),
        modifier = Modifier.padding(top = topPadding),
        color = Color(0xFF505050),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A single-line bordered text field that owns its text state. The parent only receives changes
 * through onTextChange and cannot set or clear the text itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignTextField(
    height: Dp,
    fieldTop: Dp,
    maxLength: Int,
    hintResId: Int,
    kbOpt: KeyboardOptions,
    onTextChange: (String) -> Unit = {},
) {
    // The same interaction source goes to both BasicTextField and DecorationBox, so the decoration
    // sees focus changes and switches between its focused and unfocused colors.
    val interactionSource = remember { MutableInteractionSource() }
    var text by remember { mutableStateOf("") }
    BasicTextField(
        value = text,
        onValueChange = { field ->
            if (field.length <= maxLength) {
                // An edit longer than maxLength is dropped whole, not truncated. Pasting nine
                // characters into an 8-character field leaves the old text and sends no callback.
                text = field
                onTextChange(field)
            }
        },
        modifier = Modifier
            .padding(top = fieldTop)
            .fillMaxWidth()
            .height(height)
            .border(1.dp, ButtonGreen, RoundedCornerShape(10.dp)),
        enabled = true,
        readOnly = false,
        textStyle = TextStyle(
            color = Color(0xFF707070),
            fontSize = 18.sp
        ),
        keyboardOptions = kbOpt,
        singleLine = true,
        visualTransformation = VisualTransformation.None,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = text,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                placeholder = {
                    Text(text = stringResource(hintResId))
                },
                trailingIcon = {
                    if (text.isNotEmpty()) {
                        // Clears the local text and also reports "" to the parent, which the
                        // screen's handlers parse as 0.
                        IconButton(onClick = {
                            text = ""
                            onTextChange("")
                        }) {
                            // The clear icon shows only while the text is non-empty, as the
                            // enclosing check requires.
                            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                        }
                    }
                },
                shape = RoundedCornerShape(10.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color(0xFF707070),
                    unfocusedTextColor = Color(0xFF505050),
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color(0xFFE7E6E7),
                    cursorColor = Color(0xFFA0A0A0),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
                contentPadding = PaddingValues(start = 20.dp),
            )
        }
    )
}

/**
 * The preview device is set by pixel size and density rather than by a named device.
 */
@Preview(
    showSystemUi = true,
    device = "spec:width=810px,height=1080px,dpi=440,orientation=portrait"
)
@Composable
fun SignInScreenPreview() {
    MagpieTheme {
        // Called with all defaults, so the view model comes from hiltViewModel() and every
        // callback does nothing.
        SignInScreen()
    }
}
