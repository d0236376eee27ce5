/*
 * Shows a modal dialog with an icon, title, message and a caller-chosen number of single-line text
 * fields, and returns the typed values when the user confirms. All field values live in one
 * remembered array state. Each edit or clear replaces that array with a modified copy, which makes
 * the fields recompose. Confirm, dismiss and outside taps all report false through onShowDialog,
 * but only confirm also passes the array to onClickConfirm. The dialog stays on screen for as long
 * as the caller keeps composing it, so the caller must react to onShowDialog(false) to hide it.
 */
package com.solmenia.magpie.ui.component

import android.content.res.Configuration
import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.solmenia.magpie.R
import com.solmenia.magpie.ui.theme.ButtonGreen
import com.solmenia.magpie.ui.theme.LoginTextSize
import com.solmenia.magpie.ui.theme.Purple40
import com.solmenia.magpie.ui.theme.PurpleGrey40
import com.solmenia.magpie.ui.theme.TextGreen

/**
 * When hintResIds and kbOpts are given, they are indexed by field position, so each needs at least
 * textCount entries or the lookup throws. A null entry in kbOpts falls back to
 * KeyboardOptions.Default.
 */
@Composable
fun TextInputDialog(
    @StringRes titleResId: Int,
    @StringRes messageResId: Int,
    vector: ImageVector = Icons.Outlined.AccountCircle,
    iconSize: Dp = 64.dp,
    textCount: Int = 1,
    hintResIds: Array<Int>? = null,
    kbOpts: Array<KeyboardOptions?>? = null,
    onShowDialog: (Boolean) -> Unit = {},
    onClickConfirm: (Array<String>) -> Unit = {}
) {
    // The array is sized once because remember has no key, so a later change to textCount does not
    // add or remove fields. For example, textCount = 2 starts as ["", ""].
    val text = remember { mutableStateOf(Array(textCount) { "" }) }
    //按钮文字颜色
    val buttonTxtColor = Purple40
    //标题文字颜色
    val titleColor = Color(0xFF202020)
    //信息文字颜色
    val txtColor = Color(0xFF505050)
    //图标颜色
    val iconColor = PurpleGrey40
    //圆弧形弧度
    val shape = RoundedCornerShape(50.dp)
    //背景色
    val bgColor = Color(0xFFE8E8E8)
    //边框圆角
    val rCorner = 15.dp

    // onDismissRequest covers back presses and taps outside the dialog. The confirm button reports
    // closing first and then delivers the current array.
    AlertDialog(
        onDismissRequest = {
            onShowDialog(false)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onShowDialog(false)
                    //点击确定
                    onClickConfirm(text.value)
                }
            ) {
                Text(
                    stringResource(R.string.confirm),
                    color = buttonTxtColor
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        dismissButton = {
            TextButton(
                onClick = {
                    onShowDialog(false)
                }
            ) {
                // Dismissing only reports false, and the typed values are passed to no callback.
                Text(
                    stringResource(R.string.dismiss),
                    color = buttonTxtColor
                )
            }
        },
        icon = {
            Icon(
                imageVector = vector,
                contentDescription = null,
                modifier = Modifier.width(iconSize).height(iconSize),
                tint = iconColor
            )
        },
        title = {
            Text(
                text = stringResource(titleResId),
                color = titleColor
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.Center) {
                // The message sits above the fields, and the Column stacks one field per array
                // slot beneath it.
                Text(
                    text = stringResource(messageResId),
                    color = txtColor,
                    textAlign = TextAlign.Center
                )
                // One TextField is emitted per array element, so the field count follows the array
                // built at first composition rather than the current textCount.
                text.value.forEachIndexed { idx, value ->
                    TextField(
                        value = value,
                        onValueChange = {
                            if (it.length <= 32) {
                                // An edit that would make the text longer than 32 characters is
                                // dropped entirely, not trimmed. Pasting 40 characters into an
                                // empty field leaves it empty. The copy gives the state a new
                                // array reference, which matters because array equality is by
                                // reference: writing into the same instance would not be seen as a
                                // change.
                                text.value = text.value.copyOf().also { strArr -> strArr[idx] = it }
                            }
                        },
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .height(50.dp)
                            .border(1.dp, ButtonGreen, RoundedCornerShape(rCorner)),
                        textStyle = TextStyle.Default.copy(fontSize = LoginTextSize),
                        placeholder = {
                            if (hintResIds != null) {
                                // The hint is looked up for this field's index and appears only
                                // while the field is empty, which is standard TextField
                                // placeholder behaviour.
                                Text(
                                    stringResource(hintResIds[idx]),
                                    color = Color(0x60000000),
                                    fontSize = LoginTextSize
                                )
                            }
                        },
                        trailingIcon = {
                            if (value.isNotEmpty()) {
                                // The clear button is shown only while the field has text. It
                                // empties just this index, using the same copy-then-assign pattern
                                // as onValueChange.
                                IconButton(
                                    onClick = {
                                        text.value =
                                            text.value.copyOf().also { it[idx] = "" }
                                    }
                                ) {
                                    Icon(
                                        contentDescription = null,
                                        imageVector = Icons.Outlined.Cancel
                                    )
                                }
                            }
                        },
                        keyboardOptions = kbOpts?.get(idx) ?: KeyboardOptions.Default,
                        singleLine = true,
                        shape = RoundedCornerShape(rCorner),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = TextGreen,
                            focusedContainerColor = Color.Transparent,
                            unfocusedTextColor = TextGreen,
                            unfocusedContainerColor = Color.Transparent,
                            cursorColor = Color(0xFF606060),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                    )
                }
            }
        },
        shape = shape,
        containerColor = bgColor,
    )
}

/**
 * Rendered in night mode with two fields and no hints or keyboard options, so both fields use
 * default keyboard settings and have no placeholder.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun TextInputDialogPreview() {
    Surface {
        // Only the title, message, field count and confirm callback are supplied here, so the
        // icon, icon size and onShowDialog keep their defaults.
        TextInputDialog(
            titleResId = R.string.title_forget_password,
            messageResId = R.string.message_forget_password,
            textCount = 2,
            onClickConfirm = {
                //TODO: 点击确定
            }
        )
    }
}
