package com.solmenia.magpie.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.ui.theme.MagpieTheme

/** Measures the rendered width of [text] in [style], returned in dp. */
@Composable
fun measureTextWidth(text: String, style: androidx.compose.ui.text.TextStyle): Float {
    // Remembering the measurer keeps it across recompositions, but measure still runs on every
    // call of this function.
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    val layout = measurer.measure(text, style)
    // The conversion uses the density of the current composition, so the same text gives the same
    // dp width on screens with different pixel densities.
    return with(androidx.compose.ui.platform.LocalDensity.current) {
        // The layout width is in pixels. For example, 300 px at density 2 becomes 150 dp, returned
        // as 150f.
        layout.size.width.toDp().value
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun PieScreenPreview() {
    MagpieTheme {
        TalkScreen(viewModel(), { }, { })
    }
}

@Preview(showBackground = true)
@Composable
fun ChatItemPreview() {
    MagpieTheme {
        val msg = TalkModel.Message("user", "今天吃什么？")
        ChatItem(
            msg,
            PlayStatus.STOPPED,
            false,
            false,
            10,
            0,
            1,
            false,
            Modifier,
            { _, _ -> },
            { _ -> },
            {},
            {},
            {},
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ExplodedTextPreview() {
    MagpieTheme {
        Box(
            modifier = Modifier.wrapContentSize(Alignment.Center),
            contentAlignment = Alignment.Center
        ) {
            ExplodedText(
                "18号的镜面记忆",
                Color(0xFFC4D4C8),
                32f,
                true,
                0,
                0,
                { _, _ -> },
                { _ -> },
                { },
                { }
            )
        }
    }
}
