/*
 * Renders the profile and settings screen as one scrolling column. The name, email, password and
 * recharge-code fields keep their own remembered state, seeded from the view model when the screen
 * first composes. Each action button checks its input on the spot. A failed check posts an info
 * message through model.onUI; a passing check hands the values to a caller callback. The hide-text
 * and vocal settings are read from model.config and changed only through UI events. Clear-history
 * and logout run in two steps: the button sets a flag in uiState, and the dialog drawn after the
 * column reads that flag and does the work on confirm.
 */
package com.solmenia.magpie.screen

import android.util.Patterns
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.ui.component.DropdownList
import com.solmenia.magpie.ui.component.NotifyDialog
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.buttonPurple
import com.solmenia.magpie.ui.theme.profileTextColor
import com.solmenia.magpie.ui.theme.purple70
import com.solmenia.magpie.ui.theme.purple80
import com.solmenia.magpie.utils.Constants

/**
 * 用户设置屏幕
 * @param model 全局ViewModel
 * @param onUpdate 更新用户信息回调
 * @param onRecharge 充值回调
 * @param onLogout 退出登录回调
 */
@Composable
fun ProfileScreen(
    model: PieViewModel = hiltViewModel(),
    onUpdate: (String, String, UInt) -> Unit = { _, _, _ -> },
    onRecharge: (String) -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // The context is captured so the click lambdas can fetch message strings when they run,
    // outside composition, where stringResource cannot be called.
    val ctx = LocalContext.current
    // Remembered with no keys, so the field is seeded once and does not re-read model.userName on
    // recomposition; edits stay local until onUpdate receives them.
    val userNameState = remember { mutableStateOf(model.userName) }
    val userEmailState = remember { mutableStateOf(model.userEmail) }
    // The password is held as text so it can share the text-field type; validatePassword must
    // accept it before it is turned back into a number for onUpdate.
    val userPwdState = remember { mutableStateOf(model.userPassword.toString()) }
    val rechargeCodeState = remember { mutableStateOf("") }
    // Read on each composition of the screen; it is shown near the bottom only when it is not
    // blank.
    val infoMsg = model.uiState.value.infoMsg

    /**
     * 验证用户名长度是否在1-4字符
     * @param s 输入状态
     * @return 是否有效
     */
    fun validateName(s: MutableState<String>): Boolean {
        // Length counts UTF-16 chars, so "" fails and "Alexa" (5) fails; the field's maxLength of
        // 4 already blocks typing past 4, so in practice this mostly rejects an empty name.
        return s.value.length in 1..4
    }

    /**
     * 验证邮箱格式是否正确
     * @param s 输入状态
     * @return 是否有效
     */
    fun validateEmail(s: MutableState<String>): Boolean {
        // matches() needs the whole text to fit Android's email pattern, so an empty string or an
        // address with trailing text fails.
        return Patterns.EMAIL_ADDRESS.matcher(s.value).matches()
    }

    /**
     * 验证密码是否在范围内，100000 ~ 99999999
     */
    fun validatePassword(s: MutableState<String>): Boolean {
        val ui = s.value.toUIntOrNull()
        // toUIntOrNull gives null for empty text, non-digits, a sign, or values above UInt's
        // range. The bounds allow 6 to 8 digits: "12345" is rejected and "99999999" is the largest
        // accepted. Text with a leading zero such as "0100000" does not read back the same and is
        // rejected, so no other password is sent.
        return ui != null && ui in 100000u..99999999u && ui.toString() == s.value
    }

    /**
     * 验证充值码是否是合法的。目前充值码的规则是只能是数字和大小写字母
     * 而且长度是8位。
     * @param s 输入状态
     * @return 是否有效
     */
    fun validateCode(s: MutableState<String>): Boolean {
        // The match must cover the whole string, so it needs exactly 8 ASCII letters or digits:
        // "Ab3dE6gH" passes, and "abc123" or "abc-1234" fail. The field stops input at 8 chars, so
        // short codes are the usual failure.
        return """[A-Za-z0-9]{8}""".toRegex().matches(s.value)
    }

    // Keyed on model, ctx and onUpdate so the lambda stays the same across recompositions. It
    // captures the remembered state holders and reads their current values on each click. The
    // checks run in order: chat active, then name, email and password. The first failure posts its
    // message with the timeout and stops, and onUpdate runs only when all pass.
    val updateClick = remember(model, ctx, onUpdate) {
        {
            if (model.isChatOn) {
                model.onUI(
                    UIEvent.InfoMessageChanged(ctx.getString(R.string.cannot_update_in_chat), Constants.INFO_MSG_TIMEOUT)
                )
            } else if (!validateName(userNameState)) {
                model.onUI(UIEvent.InfoMessageChanged(ctx.getString(R.string.invalid_name_msg), Constants.INFO_MSG_TIMEOUT))
            } else if (!validateEmail(userEmailState)) {
                model.onUI(UIEvent.InfoMessageChanged(ctx.getString(R.string.invalid_email_msg), Constants.INFO_MSG_TIMEOUT))
            } else if (!validatePassword(userPwdState)) {
                model.onUI(UIEvent.InfoMessageChanged(ctx.getString(R.string.invalid_password_msg), Constants.INFO_MSG_TIMEOUT))
            } else {
                // validatePassword has already parsed this text, so the 0u fallback is not reached
                // from this branch and onUpdate receives the same number that was checked.
                onUpdate(
                    userNameState.value, userEmailState.value,
                    userPwdState.value.toUIntOrNull() ?: 0u
                )
            }
        }
    }

    // Same pattern as updateClick: the chat-active check comes before the code format check, and
    // onRecharge receives the raw code text only after both pass.
    val rechargeClick = remember(model, ctx, onRecharge) {
        {
            if (model.isChatOn) {
                model.onUI(
                    UIEvent.InfoMessageChanged(ctx.getString(R.string.cannot_recharge_in_chat), Constants.INFO_MSG_TIMEOUT)
                )
            } else if (!validateCode(rechargeCodeState)) {
                model.onUI(UIEvent.InfoMessageChanged(ctx.getString(R.string.invalid_code_msg), Constants.INFO_MSG_TIMEOUT))
            } else {
                onRecharge(rechargeCodeState.value)
            }
        }
    }

    // verticalScroll lets the fixed-height fields and buttons fit on short screens; the white
    // background is fixed and does not follow the theme.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.top_profile),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth()
        )

        // 用户名
        ProfileTextField(
            userNameState, 50.dp, 20.dp, 4, R.string.your_name,
            KeyboardOptions(keyboardType = KeyboardType.Text)
        )
        // 邮箱
        ProfileTextField(
            userEmailState, 50.dp, 20.dp, 32, R.string.your_email,
            KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        // 密码
        ProfileTextField(
            userPwdState, 50.dp, 20.dp, 8, R.string.your_password,
            KeyboardOptions(keyboardType = KeyboardType.NumberPassword), showText = false
        )
        // 更新信息按钮
        ProfileButton(50.dp, 20.dp, R.string.setting_update, updateClick)

        // 充值码
        ProfileTextField(
            rechargeCodeState, 50.dp, 30.dp, 8, R.string.your_recharge_code,
            KeyboardOptions(keyboardType = KeyboardType.Text)
        )
        // 充值按钮
        ProfileButton(50.dp, 20.dp, R.string.setting_top_up, rechargeClick)

        // An informational line shown under the recharge button.
        Text(
            stringResource(R.string.setting_recharge_info),
            modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
            color = profileTextColor
        )

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 10.dp),
            thickness = 1.dp,
            color = buttonPurple
        )
        // weight(1f) on the label takes up the free width, so the checkbox sits at the row's end.
        Row(modifier = Modifier.padding(horizontal = 32.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.setting_hide_text),
                modifier = Modifier.weight(1f),
                color = profileTextColor,
                textAlign = TextAlign.Start
            )
            // copy keeps the default checkbox colors except these: when checked, a purple mark and
            // border on a transparent box; when unchecked, a purple border.
            val checkBoxColors = CheckboxDefaults.colors().copy(
                checkedCheckmarkColor = buttonPurple,
                checkedBoxColor = Color.Transparent,
                checkedBorderColor = buttonPurple,
                uncheckedBorderColor = buttonPurple,
            )
            // The handler only posts HideTextChanged. The checkbox shows
            // model.config.value.hideText, so its tick changes only after the view model applies
            // the event.
            val onCheckChange = remember(model) {
                { checked: Boolean -> model.onUI(UIEvent.HideTextChanged(checked)) }
            }
            Checkbox(
                checked = model.config.value.hideText,
                onCheckedChange = onCheckChange,
                modifier = Modifier.padding(2.dp),
                colors = checkBoxColors
            )
        }

        // The selected vocal index comes from config, so the dropdown shows whatever the model
        // holds rather than a local choice.
        val vocalId = model.config.value.vocalId
        Row(
            modifier = Modifier.padding(start = 32.dp, top = 10.dp, end = 32.dp, bottom = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.setting_vocal),
                modifier = Modifier.weight(1f),
                color = profileTextColor,
                textAlign = TextAlign.Start
            )
            // The position picked in the dropdown goes to the view model as VocalIdChanged and
            // reaches the screen again through config.
            val onVocalChoose = remember(model) {
                { pos: Int -> model.onUI(UIEvent.VocalIdChanged(pos)) }
            }
            DropdownList(
                Constants.VOCAL_NAMES,
                vocalId,
                buttonPurple,
                purple80, purple70,
                Color.White,
                Color.White,
                16.sp,
                Modifier.width(150.dp),
                onVocalChoose
            )
        }

        // 清除历史按钮
        val onClearHistoryClick = remember(model, ctx) {
            {
                // History cannot be cleared during an active chat. Otherwise this only raises the
                // dialog flag, and the clearing happens in the dialog's confirm handler.
                if (model.isChatOn) {
                    model.onUI(
                        UIEvent.InfoMessageChanged(ctx.getString(R.string.chat_history_cannot_clear), Constants.INFO_MSG_TIMEOUT)
                    )
                } else {
                    model.onUI(UIEvent.ShowClearHistoryDialogChanged(true))
                }
            }
        }
        ProfileButton(50.dp, 10.dp, R.string.setting_clear_history, onClearHistoryClick)

        // 退出登录按钮
        val onLogoutClick = remember(model, ctx) {
            {
                // Logout is blocked during an active chat. Otherwise only the confirmation dialog
                // flag is set, and onLogout runs from the dialog.
                if (model.isChatOn) {
                    model.onUI(
                        UIEvent.InfoMessageChanged(ctx.getString(R.string.chat_cannot_logout), Constants.INFO_MSG_TIMEOUT)
                    )
               } else {
                    model.onUI(UIEvent.ShowLogoutDialogChanged(true))
                }
            }
        }
        ProfileButton(50.dp, 10.dp, R.string.setting_logout, onLogoutClick)

        HorizontalDivider(
            modifier = Modifier.padding(start = 32.dp, top = 10.dp, end = 32.dp, bottom = 10.dp),
            thickness = 1.dp,
            color = buttonPurple
        )
        // The user id is formatted into the account-info string resource.
        Text(
            stringResource(R.string.setting_account_info, model.userId),
            modifier = Modifier.padding(top = 10.dp),
            color = profileTextColor
        )
        // Points are read from uiState rather than a plain property, so this line shows the
        // current uiState value on each composition.
        Text(
            stringResource(R.string.setting_points_info, model.uiState.value.userPoints),
            modifier = Modifier.padding(top = 2.dp, bottom = 10.dp),
            color = profileTextColor
        )

        // A blank message hides this Text entirely, so no padding is reserved when there is
        // nothing to show.
        if (infoMsg.isNotBlank()) {
            Text(
                text = infoMsg,
                modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
                color = profileTextColor
            )
        }

        // The bottom banner spans the full width to match the top image.
        Image(
            painter = painterResource(R.drawable.bottom_profile),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth()
        )
    }

    // The dialogs are composed after the Column and appear only while their uiState flag is true.
    // Whatever value NotifyDialog passes to onShowDialog is written back to that flag.
    if (model.uiState.value.showClearHistoryDialog) {
        val icon = ImageVector.vectorResource(R.drawable.delete_24px)
        val onClearHistoryToggle = remember(model) {
            { value: Boolean ->
                model.onUI(UIEvent.ShowClearHistoryDialogChanged(value))
            }
        }
        val onClearHistoryConfirm = remember(model, ctx) {
            {
                // The messages are cleared first, then a confirmation info message is posted with
                // the usual timeout.
                model.clearMessages()
                model.onUI(UIEvent.InfoMessageChanged(ctx.getString(R.string.chat_history_cleared), Constants.INFO_MSG_TIMEOUT))
            }
        }
        NotifyDialog(
            R.string.title_clear_history,
            R.string.message_clear_history,
            icon, onShowDialog = onClearHistoryToggle,
            onClickConfirm = onClearHistoryConfirm
        )
    }

    if (model.uiState.value.showLogoutDialog) {
        val icon = ImageVector.vectorResource(R.drawable.logout_24px)
        val onLogoutToggle = remember(model) {
            { value: Boolean ->
                model.onUI(UIEvent.ShowLogoutDialogChanged(value))
            }
        }
        // Keyed on onLogout alone so the lambda is rebuilt only when the caller's callback
        // changes; the logout work itself belongs to the caller.
        val onLogoutConfirm = remember(onLogout) {
            { onLogout() }
        }
        NotifyDialog(
            R.string.title_logout, R.string.message_logout,
            icon, onShowDialog = onLogoutToggle,
            onClickConfirm = onLogoutConfirm
        )
    }
}

/**
 * 用户信息文本框，通过 Compose 自带的 BasicTextField 实现
 * @param text 要显示的可变文本
 * @param height Input Box的高度
 * @param topPadding 距离Box的上间距
 * @param maxLength 最大长度
 * @param placeholderRes placeholder的字符串内部id，即R.string.xxx
 * @param kbOpt 键盘选项，决定输入何种键盘
 * @param showText 是否显示具体输入的内容，如果为true则明文显示，否则全部显示成密码
 * @param validator 检查用户输入是否合法
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileTextField(
    text: MutableState<String>, height: Dp, topPadding: Dp, maxLength: Int,
    @StringRes placeholderRes: Int, kbOpt: KeyboardOptions,
    showText: Boolean = true,
    validator: (String) -> Boolean = { true }
) {
    // The same interaction source goes to both BasicTextField and DecorationBox, so the decoration
    // follows this field's focus and press state.
    val intSource = remember { MutableInteractionSource() }
    // PasswordVisualTransformation masks only what is drawn; text.value still holds the real
    // characters that validation and callbacks read.
    val visTrans = if (showText) VisualTransformation.None else PasswordVisualTransformation()
    // The 64dp side padding matches ProfileButton, so fields and buttons line up in the column.
    val boxModifier = Modifier
        .padding(start = 64.dp, top = topPadding, end = 64.dp)
        .fillMaxWidth()
        .height(height)
        .border(1.dp, buttonPurple, RoundedCornerShape(10.dp))

    // An edit that would exceed maxLength is rejected whole rather than cut. For example, pasting
    // 10 chars into an 8-char field leaves the old text unchanged. The validator defaults to
    // accepting everything, and ProfileScreen never passes one, so only the length limit applies
    // there.
    BasicTextField(
        value = text.value,
        onValueChange = remember(text, maxLength, validator) {
            {
                // 如果超过最大长度或者不合法，就不要更新
                if (it.length <= maxLength && validator(it)) text.value = it
            }
        },
        modifier = boxModifier,
        textStyle = TextStyle.Default.copy(
            color = buttonPurple,
            fontSize = 14.sp,
            textAlign = TextAlign.Left
        ),
        keyboardOptions = kbOpt,
        interactionSource = intSource,
        singleLine = true,
        visualTransformation = visTrans,
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = text.value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = visTrans,
                interactionSource = intSource,
                placeholder = { Text(stringResource(placeholderRes)) }
            )
        }
    )
}

/**
 * 用户信息页面的Button
 * @param height Button高度
 * @param topPadding 距离父元素的上间距
 * @param textResId Button的label在strings里面的id
 * @param onClick 单击回调
 */
@Composable
fun ProfileButton(
    height: Dp,
    topPadding: Dp,
    @StringRes textResId: Int,
    onClick: () -> Unit = {},
) {
    // RoundedCornerShape(50) is a 50 percent corner radius, which gives a pill shape at any button
    // height.
    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(start = 64.dp, top = topPadding, end = 64.dp)
            .fillMaxWidth()
            .height(height),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(containerColor = buttonPurple, contentColor = Color.White),
        contentPadding = PaddingValues(4.dp)
    ) {
        // The label is white and bold at 18sp, the same white as the button's contentColor.
        Text(
            text = stringResource(textResId),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
    }
}


@PreviewLightDark
@Composable
fun ProfileScreenPreview() {
    // MagpieTheme wraps the preview, though most colors on this screen are fixed values rather
    // than theme colors.
    MagpieTheme {
        ProfileScreen()
    }
}
