/*
 * Shows a modal notice dialog built on Material 3 AlertDialog, with its title and message read
 * from string resources, a tinted icon, a confirm button and an optional dismiss button. The
 * dialog keeps no visibility state of its own: every way of closing it reports false through
 * onShowDialog, and the caller must stop composing it in response. Confirm first reports false,
 * then runs onClickConfirm.
 */
package com.solmenia.magpie.ui.component

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.solmenia.magpie.R
import com.solmenia.magpie.ui.theme.BackgroundGray
import com.solmenia.magpie.ui.theme.Purple40
import com.solmenia.magpie.ui.theme.PurpleGrey40

/**
 * Compose this only while the dialog should be visible. Both callbacks default to no-ops, so a
 * caller that passes neither gets a dialog that never closes.
 */
@Composable
fun NotifyDialog(
    @StringRes titleResId: Int,
    @StringRes messageResId: Int,
    icon: ImageVector = Icons.Outlined.Notifications,
    iconSize: Dp = 64.dp,
    showDismiss: Boolean = true,
    onShowDialog: (Boolean) -> Unit = {},
    onClickConfirm: () -> Unit = {},
) {
    val colorButton = Purple40
    val colorTitle = Color(0xFF202020)
    val colorText = Color(0xFF505050)
    val colorIcon = PurpleGrey40
    val shapeDialog = RoundedCornerShape(50.dp)
    val colorBackground = BackgroundGray
    // The dialog fills the width, less 32.dp of padding on each side, so its width depends on the
    // screen.
    val modifier = Modifier.fillMaxWidth().padding(32.dp)
    val textAlign = TextAlign.Center
    // onDismissRequest runs on back press or a tap outside the dialog. It reports false just as
    // the dismiss button does, so the caller handles one close signal.
    AlertDialog(modifier = modifier,
        onDismissRequest = {
            onShowDialog(false)
        },
        dismissButton = {
            if (showDismiss) {
                // With showDismiss false this slot emits nothing and only confirm is drawn. Back
                // press and outside taps still close the dialog through onDismissRequest.
                TextButton(onClick = {
                    onShowDialog(false)
                }) {
                    Text(
                        text = stringResource(id = R.string.dismiss),
                        color = colorButton,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onShowDialog(false)
                    onClickConfirm.invoke()
                }) {
                Text(
                    text = stringResource(id = R.string.confirm),
                    color = colorButton,
                )
            }
        },
        icon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .width(iconSize)
                    .height(iconSize),
                tint = colorIcon,
            )
        },
        title = {
            Text(
                text = stringResource(id = titleResId),
                color = colorTitle
            )
        },
        text = {
            Text(
                text = stringResource(id = messageResId),
                textAlign = textAlign,
                color = colorText
            )
        },
        shape = shapeDialog,
        containerColor = colorBackground
    )
}

/**
 * The preview passes no-op callbacks, so its buttons do nothing.
 */
@Preview
@Composable
fun NotifyDialogPreview() {
    // Surface supplies themed background and content colors behind the dialog in the preview.
    Surface {
        NotifyDialog(
            titleResId = R.string.title_quit_app,
            messageResId = R.string.message_quit_app,
            icon = Icons.Outlined.Notifications,
            onShowDialog = {

            },
            onClickConfirm = {}
        )
    }
}
