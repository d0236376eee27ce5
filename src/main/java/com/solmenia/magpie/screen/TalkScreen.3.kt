package com.solmenia.magpie.screen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solmenia.magpie.utils.splitToWords

// Splits a text into words and lays them out in a flow row.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ExplodedText(
    text: String,
    color: Color,
    fontSize: Float,
    bold: Boolean,
    highlightStart: Int = -1,
    highlightEnd: Int = -1,
    onWordClick: (start: Int, end: Int) -> Unit = { _, _ -> },
    onTextChange: (String) -> Unit = { },
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
) {
    // Each entry pairs a word's character range in text with the word itself, so index i in both
    // lists below refers to the same word.
    val words = splitToWords(text)
    // These ranges drive the highlight test and onWordClick, which receives the range's first and
    // inclusive last index, not an exclusive end.
    val wordRanges = words.map { it.first }
    val wordStrings = words.map { it.second }
    // When color is Unspecified, one entry is drawn at random and used for every word; the draw
    // repeats whenever the row content recomposes, so the color can change.
    val palette = arrayOf(
        Color(0xFFD04030), // Red
        Color(0xFFD08020), // Orange
        Color(0xFFC0C020), // Yellow
        Color(0xFF70B020), // Green
        Color(0xFF60B0A0), // Cyan
        Color(0xFF4080B0), // Blue
        Color(0xFF7060D0), // Violet
    )
    val horizontalPadding = 8.dp
    val verticalSpace = 2.dp
    // Bold text gets no bottom padding (8 - 8 = 0 dp); otherwise the bottom matches the other
    // sides at 8 dp.
    val corrBold = if (bold) horizontalPadding - 8.dp else horizontalPadding

    // A word is highlighted only when 0 <= highlightStart <= highlightEnd and its whole range lies
    // inside that span, so the -1 defaults highlight nothing. A tap calls onClick before
    // onWordClick.
    FlowRow(
        modifier = Modifier
            .padding(
                start = horizontalPadding,
                end = horizontalPadding,
                top = horizontalPadding,
                bottom = corrBold
            ),
        content = {                         //v rainbow if no other color specified
            val ttColor = if (color == Color.Unspecified) palette.shuffled().first() else color
            wordStrings.forEachIndexed { index, word ->
                Text(
                    modifier = Modifier
                        .padding(bottom = verticalSpace, end = horizontalPadding / 3)
                        .then(
                            if (highlightStart in 0..highlightEnd &&
                                wordRanges[index].let { it.first >= highlightStart && it.last <= highlightEnd }
                            )
                                Modifier.background(
                                    Color(0x22000000), // ~13% black overlay
                                    shape = RoundedCornerShape(4.dp)
                                )
                            else Modifier
                        )
                        .wrapContentWidth()
                        .combinedClickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() } as MutableInteractionSource,
                            onClick = {
                                onClick()
                                onWordClick(wordRanges[index].first, wordRanges[index].last)
                            },
                            onLongClick = onLongClick
                        ),
                    text = word,
                    fontSize = fontSize.sp,
                    color = ttColor,
                    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    )
}
