/*
 * Shows the result of a finished speaking or listening exercise, taken from the shared view model:
 * its name, its date, the average score as a whole percentage inside a ringed circle, a rating
 * bar, a graded message and a button that hands control back through onNext. When both results are
 * set, the speaking result is used. When neither is set, the screen shows "None" and a zero score.
 * The one average drives three outputs, each scaled differently: the percentage, the rating bar
 * value and the message bucket.
 */
package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.ui.component.ImageRatingBar
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.exerciseIconNext
import com.solmenia.magpie.ui.theme.exerciseInfo
import com.solmenia.magpie.ui.theme.exerciseNumber
import com.solmenia.magpie.ui.theme.exerciseRating
import com.solmenia.magpie.ui.theme.exerciseScore
import kotlin.math.roundToInt

/**
 * The view model defaults to the Hilt-provided instance, so callers and the preview can omit it.
 * onNext defaults to doing nothing.
 */
@Composable
fun ScoreView( model: PieViewModel = hiltViewModel(), modifier: Modifier = Modifier, onNext: () -> Unit = {} ) {
    val speaking = model.speaking.value
    val listening = model.listening.value

    // Speaking is checked first here and in the next two expressions, so the name, date and score
    // always come from the same result.
    val name = if (speaking != null) speaking.name
        else if (listening != null) listening.name else "None"
    val date = if (speaking != null) speaking.date
        else if (listening != null) listening.date else "None"
    // The stored score is divided by the number of questions to give a per-question average. The
    // checks below expect this average to lie between 0 and 1: a score of 7 over 10 questions
    // gives 0.7.
    val score = if (speaking != null)
        (speaking.score / speaking.questions.size)
    else if (listening != null)
        (listening.score / listening.questions.size)
    else 0f
    // Scaling by ten puts the average on a 0 to 10 scale for picking a message.
    val sc = score * 10f
    // The when takes the first matching range, so an end shared by two closed ranges goes to the
    // lower bucket. An average of 0.5 gives 5.0, which matches 4f..5f and shows score_message_4.
    // Exactly 0 and exactly 1 get their own messages. A value outside 0 to 10 yields an empty
    // string.
    val msg = when (sc) {
        in 0f ..<1f -> if (score == 0f) stringResource(R.string.score_message_z) else stringResource(R.string.score_message_0)
        in 1f ..<2f -> stringResource(R.string.score_message_1)
        in 2f ..<3f -> stringResource(R.string.score_message_2)
        in 3f ..<4f -> stringResource(R.string.score_message_3)
        in 4f ..5f -> stringResource(R.string.score_message_4)
        in 5f ..6f -> stringResource(R.string.score_message_5)
        in 6f ..7f -> stringResource(R.string.score_message_6)
        in 7f ..8f -> stringResource(R.string.score_message_7)
        in 8f ..9f -> stringResource(R.string.score_message_8)
        in 9f ..10f -> if (score == 1f) stringResource(R.string.score_message_f) else stringResource(R.string.score_message_9)
        else -> ""
    }

    // The weighted spacers below only share out height when the caller's modifier gives this
    // column a bounded height.
    Column(modifier = modifier) {
        Text(name,
            color      = exerciseScore,
            fontSize   = 26.sp,
            fontWeight = FontWeight.Bold,
            modifier   = Modifier
                .padding( top = 30.dp, bottom = 15.dp, start = 20.dp, end = 20.dp )
                .align(Alignment.CenterHorizontally)
        )
        Text(date,
            color      = exerciseNumber,
            fontSize   = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier   = Modifier
                .padding( top = 0.dp, bottom = 0.dp, start = 20.dp, end = 20.dp )
                .align(Alignment.CenterHorizontally)
        )
        // This spacer and the later one take equal shares of the leftover height. That keeps the
        // score block centred between the header and the message.
        Box(modifier = Modifier.weight(1f)) // this is a spacer
        Column(modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Box(modifier = Modifier
                .size(220.dp)
                .align(Alignment.CenterHorizontally)
                .border(6.dp, exerciseRating, shape = CircleShape)
                .clip(CircleShape)
                .background(Color.Transparent)
                , contentAlignment = Alignment.TopStart
            ) {
                // The percentage is rounded, not truncated: 0.756 becomes 75.6 and shows as 76.
                Text(
                    "${ (score * 100f).roundToInt() }",
                    color = Color(0xFF303030),
                    fontSize = 100.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp,bottom = 20.dp)
                        .align(Alignment.Center)
                )
            }
            // The rating bar receives the average times five, so 0.756 is passed as 3.78.
            ImageRatingBar(score * 5f,
                modifier = Modifier
                    .padding( top = 40.dp)
                    .align(Alignment.CenterHorizontally),
                spacing = 5.dp,
                scale = 2f,
                color = exerciseRating
            )
        }
        Box(modifier = Modifier.weight(1f)) // this is a spacer
        // An empty message, from an out-of-range score, drops the text and its padding entirely.
        if (msg.isNotEmpty()) Text(msg,
            color      = exerciseInfo,
            fontSize   = 26.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 26.sp * 1.4,
            modifier   = Modifier
                .padding( bottom = 20.dp )
                .align(Alignment.CenterHorizontally)
        )
        // Aligning the row to End places the next button at the right edge of the column.
        Row(
            modifier = Modifier
                .padding(bottom = 20.dp)
                .align(Alignment.End),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A tap only calls onNext. What happens next is left to the caller.
            IconButton(
                onClick = onNext,
                modifier = Modifier
                    .padding(end = 20.dp)
                    .width(60.dp)
                    .height(60.dp)
                    .clip(CircleShape)
                    .background(exerciseIconNext)
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.arrow_back_ios_new_24px),
                    contentDescription = "Next question",
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxSize(),
                    tint = Color.White
                )
            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0x000000)
@Composable
fun ScorePagePreview() {
    MagpieTheme {
        // ScoreView is called with no arguments, so it uses the default view model and a no-op
        // next action.
        ScoreView()
    }
}
