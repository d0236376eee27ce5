/*
 * Draws the app's splash screen in Compose: a gray full-screen ConstraintLayout in which a top
 * illustration, a white lower image, a welcome title, an intro line and a corner start button are
 * placed relative to each other by the references created at the top. The image, title and intro
 * positions are chained, so moving the girl image moves everything except the button. Taps on the
 * button and confirmation of the quit dialog are passed to the caller's callbacks. The quit dialog
 * is shown or hidden from the view model's UI state, and dismiss requests go back through its
 * event handler.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.ui.component.NotifyDialog
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.BackgroundGray
import com.solmenia.magpie.ui.theme.ButtonGreen

/**
 * Both callbacks default to no-ops, so the screen can be built without navigation wiring; the view
 * model comes from Hilt unless one is passed in.
 */
@Composable
fun SplashScreen(
    model: PieViewModel = hiltViewModel(),
    onClickStart: () -> Unit = {},
    onQuitApp: () -> Unit = {}
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundGray)
    ) {
        // One reference per constrained child; each is bound to exactly one child by constrainAs
        // below.
        val (
            girlImage,
            bottomImage,
            title,
            introText,
            startButton
        ) = createRefs()

        // Linking both start and end to the parent centers the image horizontally inside its 18dp
        // side padding.
        Image(
            painter = painterResource(id = R.drawable.girl),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 18.dp, vertical = 0.dp)
                .constrainAs(girlImage) {
                    top.linkTo(
                        anchor = parent.top,
                        margin = 32.dp
                    )
                    linkTo(
                        start = parent.start,
                        end = parent.end
                    )
                },
            contentScale = ContentScale.FillWidth
        )
        // Declared after the girl image, so it is drawn over it where the two overlap.
        Image(
            painter = painterResource(id = R.drawable.bottom_white),
            contentDescription = null,
            modifier = with(Modifier) {
                constrainAs(bottomImage) {
                    // Overlaps the lower part of the girl image
                    linkTo(
                        top = girlImage.bottom,
                        bottom = parent.bottom,
                        topMargin = (-85).dp
                    )
                    linkTo(
                        start = parent.start,
                        end = parent.end
                    )
                    // Together with the two linkTo calls, these stretch the image to the full area
                    // between its anchors, and FillBounds then distorts it to fit exactly.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
            },
            contentScale = ContentScale.FillBounds
        )

        // Welcome
        Text(
            text = stringResource(id = R.string.splash_welcome),
            modifier = with(Modifier) {
                // With zero margin the title starts at the girl image's bottom, which is 85dp
                // below the white image's top edge, so the text lands on the white area.
                constrainAs(title) {
                    top.linkTo(
                        anchor = girlImage.bottom,
                        margin = 0.dp
                    )
                    start.linkTo(
                        anchor = parent.start,
                        margin = 22.dp
                    )
                }
            },
            color = Color(0xFF000000),
            fontSize = 35.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Left,
            lineHeight = 45.sp
        )

        Text(
            text = stringResource(id = R.string.splash_intro),
            modifier = with(Modifier) {
                constrainAs(introText) {
                    top.linkTo(
                        anchor = title.bottom,
                        margin = 10.dp
                    )
                    start.linkTo(
                        anchor = parent.start,
                        margin = 22.dp
                    )
                }
            },
            color = Color(0xFF909090),
            fontSize = 20.sp,
            textAlign = TextAlign.Left,
            lineHeight = 28.sp
        )

        // Linked only at bottom and end, the button sits flush in the bottom-right corner.
        Button(
            onClick = { onClickStart() },
            modifier = with(Modifier) {
                constrainAs(startButton) {
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
            }.height(60.dp),
            shape = RoundedCornerShape(
                topStart = 100.dp,
                topEnd = 0.dp,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            ),
            colors = ButtonDefaults.buttonColors(
                containerColor = ButtonGreen,
                contentColor = Color.White
            ),
            contentPadding = PaddingValues(12.dp)
        ) {
            // The button has no label; its width comes from this spacer plus 12dp padding on each
            // side, giving 124dp.
            Spacer(modifier = Modifier.width(100.dp))
        }
    }

    // Shown only while the UI state flag is true; the dialog is emitted after the layout, outside
    // the constrained content.
    if (model.uiState.value.showQuitAppDialog) {
        // Requests to show or hide the dialog go through the view model rather than local state,
        // so the flag stays in the UI state.
        NotifyDialog(
            titleResId = R.string.title_quit_app,
            messageResId = R.string.message_quit_app,
            icon = ImageVector.vectorResource(R.drawable.move_item_24px),
            onShowDialog = { model.onUI(UIEvent.ShowQuitAppDialogChanged(it)) },
            onClickConfirm = { onQuitApp() }
        )
    }
}

/**
 * Renders the screen inside the app theme with the default view model and no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    MagpieTheme {
        SplashScreen()
    }
}
