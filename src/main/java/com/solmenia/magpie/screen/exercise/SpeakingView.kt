/*
 * Drives one speaking exercise, one question at a time, and rates the learner's spoken answer
 * against the expected reply. SpeakingView takes the question and solution texts from the talk's
 * messages and keeps the question index in composed state. It reads the answer, audio name and
 * progress from the view model's UI state, and sends events back through onUI, startPlay and
 * stopPlay. Each question has three QuestionCards: the question, the answer and the solution. The
 * solution card is tappable and plays its clip, with PlayableText drawing the progress bar.
 * Modifier.crop trims the settings menu's outer padding.
 */
package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.ui.component.ImageRatingBar
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.exerciseAnswer
import com.solmenia.magpie.ui.theme.exerciseIconNext
import com.solmenia.magpie.ui.theme.exerciseIconOption
import com.solmenia.magpie.ui.theme.exerciseInfo
import com.solmenia.magpie.ui.theme.exerciseMenuItemChecked
import com.solmenia.magpie.ui.theme.exerciseNumber
import com.solmenia.magpie.ui.theme.exerciseQuestion
import com.solmenia.magpie.ui.theme.exerciseRating
import com.solmenia.magpie.ui.theme.exerciseSolution
import com.solmenia.magpie.ui.theme.talkPopupMenu
import com.solmenia.magpie.ui.theme.talkPopupMenuAlt
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.dropInstruction
import com.solmenia.magpie.utils.isOdd
import com.solmenia.magpie.utils.levenshteinNormalized

@Composable
fun SpeakingView(
    model: PieViewModel = hiltViewModel(),
    talk: TalkModel,
    onNext: () -> Unit,
    onFinish: () -> Unit,
    modifier: Modifier
) {
    // Reading uiState here makes the whole screen recompose whenever the answer, audio name or
    // audio progress changes.
    val ui = model.uiState.value
    val playState = PlayStatus(ui.audioName, ui.audioProgress)
    // The screen requires a loaded speaking exercise: if model.speaking is null, the !! throws.
    val exercise = model.speaking.value!!

    val messages = talk.messageTexts
    val qs = exercise.questions
    val questions = qs.map { q ->
        val raw = messages[q.index - 1].dropInstruction()
        // Only the second part of the pair from getMetaData is shown as the question text.
        Instruction.getMetaData(raw).second
    }
    // The solution is the message at q.index itself. For example, a question with index 3 shows
    // message 2 as the question and message 3 as the solution.
    val solutions = qs.map { q -> messages[q.index] }
    // Audio comes from talk.messages at the same index as the solution text, so messages and
    // messageTexts must stay index-aligned.
    val audioFiles = qs.map { q -> talk.messages[q.index].audio.name }

    // The question index is kept across recompositions and starts at the first question. Only the
    // next button changes it.
    var qNum by remember { mutableIntStateOf(0) }
    // Runs on every recomposition, so the model's exercise audio always follows the current
    // question.
    model.onUI(UIEvent.ExerciseAudioChanged(audioFiles[qNum]))

    val answer = ui.exerciseAnswer
    // With no answer yet the score is 0, but nothing that uses it is shown until an answer
    // arrives.
    val normDist = if(answer != null) {
        levenshteinNormalized(answer,solutions[qNum])
    } else 0f
    // Maps the normalized score onto the 0 to 5 star scale. For example, 0.73 becomes 3.65, which
    // falls in 3f..<4f and selects rating_message_4.
    val rate = normDist * 5f
    val ratingMessage =
        when (rate) {
            in 0f..<1f -> if(normDist==0f) stringResource(R.string.rating_message_z) else stringResource(R.string.rating_message_1)
            in 1f..<2f -> stringResource(R.string.rating_message_2)
            in 2f..<3f -> stringResource(R.string.rating_message_3)
            in 3f..<4f -> stringResource(R.string.rating_message_4)
            in 4f..5f -> if(normDist==1f) stringResource(R.string.rating_message_f) else stringResource(R.string.rating_message_5)
            else -> ""
    }

    // The bar moves only while the audio in the play state is this question's file. Otherwise
    // progress stays 0, and QuestionCard then hides the bar.
    var progress = 0f
    if (playState.audio.isNotBlank() && playState.audio == audioFiles[qNum]) {
        progress = playState.progress
    }

    // Seeded once from the saved config. After that, only the menu changes it, and the menu also
    // writes the value back through the model.
    var fontSize by remember { mutableFloatStateOf(model.speakingConfig.fontSize) }
    val iconPadding = 10.dp
    val iconSize = 60
    val fntSize = fontSize.sp
    // Line height is 1.4 times the font size, for example 24 sp gives 33.6 sp.
    val lineHeight = fntSize * 1.4

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // pushes the question number to the end of the row
            Box(modifier = Modifier.weight(1f))
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = "${qNum + 1} / ${questions.size}",
                color = exerciseNumber,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
        }
        QuestionCard(
            text = questions[qNum],
            colors = CardDefaults.cardColors(
                containerColor = exerciseQuestion,
                contentColor = Color.White
            ),
            fontSize = fntSize,
            lineHeight = lineHeight,
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 10.dp)
                .fillMaxWidth()
        )
        // The answer, solution, tap-to-play and stars appear only once the model holds an answer.
        if(answer != null) {
            QuestionCard(
                text = answer,
                colors = CardDefaults.cardColors(
                    containerColor = exerciseAnswer,
                    contentColor = Color.White
                ),
                fontSize = fntSize,
                lineHeight = lineHeight,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 10.dp)
                    .fillMaxWidth()
            )
            QuestionCard(
                text = solutions[qNum],
                colors = CardDefaults.cardColors(
                    containerColor = exerciseSolution,
                    contentColor = Color.White
                ),
                fontSize = fntSize,
                lineHeight = lineHeight,
                progress = progress,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 10.dp)
                    .fillMaxWidth()
            ) {
                // A tap always stops any current playback, then starts this question's clip only
                // if the play state names another file. So when the state already names this clip,
                // a tap just stops it.
                if (model.isPlaying)
                    model.stopPlay()
                if (audioFiles[qNum] != playState.audio)
                    model.startPlay(audioFiles[qNum])
            }
            // The rating bar receives the same 0 to 5 value that chose the rating message.
            ImageRatingBar(
                rating = rate,
                spacing = 5.dp,
                scale = 2f,
                color = exerciseRating,
                modifier = Modifier
                    .padding(top = 40.dp)
                    .align(Alignment.CenterHorizontally)
            )
        }
        // Flexible spacer that pushes the rating message and the bottom controls to the bottom of
        // the column.
        Box(modifier = Modifier.weight(1f))
        if(answer != null && ratingMessage.isNotEmpty())
            Text(
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .align(Alignment.CenterHorizontally),
                text = ratingMessage,
                color = exerciseInfo,
                fontSize = fntSize,
                fontWeight = FontWeight.Bold,
                lineHeight = lineHeight,
            )
        Row(
            modifier = Modifier.padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .padding(start = 20.dp)
                    .wrapContentSize(Alignment.BottomStart)
                    .align(Alignment.CenterVertically)
            ) {
                // Menu open state is local to this box and is reset only by onDismissRequest.
                var expanded by remember { mutableStateOf(false) }
                /* triggers opening of the dropdown menu */
                IconButton(
                    onClick = { expanded = true },
                    modifier = Modifier
                        .width(iconSize.dp)
                        .height(iconSize.dp)
                        .clip(CircleShape)
                        .background(exerciseIconOption)
                ) {
                    Icon(
                        modifier = Modifier
                            .padding(iconPadding)
                            .fillMaxSize(),
                        imageVector = ImageVector.vectorResource(R.drawable.settings_24px),
                        contentDescription = "Options",
                        tint = Color.White
                    )
                }
                DropdownMenu(
                    modifier = Modifier.crop(vertical = 8.dp),
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    offset = DpOffset(0.dp, (-10).dp),
                    shape = RoundedCornerShape(20.dp),
                    containerColor = talkPopupMenu
                ) {
                    // Each entry pairs a label resource with a size in sp, largest first.
                    val sizes = arrayOf(
                        R.string.exercise_font_size_xl to 28f,
                        R.string.exercise_font_size_l to 26f,
                        R.string.exercise_font_size_m to 24f,
                        R.string.exercise_font_size_s to 22f,
                        R.string.exercise_font_size_xs to 20f,
                    )
                    repeat(sizes.size) { i ->
                        val checked = fontSize == sizes[i].second
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = stringResource(sizes[i].first),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            },
                            onClick = {
                                fontSize = sizes[i].second
                                model.changeSpeakingFontSize(fontSize)
                            },
                            modifier = Modifier
                                .background( if(checked) exerciseMenuItemChecked else if(i.isOdd()) talkPopupMenuAlt else talkPopupMenu)
                        )
                    }
                }
            }
            Box(modifier = Modifier.weight(1f))
            // The next button appears only after an answer exists. Its click stops audio and
            // clears the answer. It then records normDist for the current qNum before advancing,
            // so the rating lands on the question just answered.
            if(answer != null)
                IconButton(
                    onClick = {
                        model.stopPlay()
                        model.onUI(UIEvent.ExerciseAnswerChanged(null))
                        model.onUI(UIEvent.ExerciseRatingChanged(qNum, normDist))
                        if (qNum + 1 < questions.size) {
                            // Increments only while another question remains. On the last
                            // question, onFinish is called and qNum stays put.
                            qNum++
                            onNext()
                        } else
                            onFinish()
                    },
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .width(iconSize.dp)
                        .height(iconSize.dp)
                        .clip(CircleShape)
                        .background(exerciseIconNext)
                ) {
                    Icon(
                        modifier = Modifier
                            .padding(iconPadding)
                            .fillMaxSize(),
                        tint = Color.White,
                        imageVector = ImageVector.vectorResource(R.drawable.arrow_forward_ios_24px),
                        contentDescription = "Next question",
                    )
                }
        }
    }
}

/**
 * A rounded, elevated, clickable card with bold text. A non-zero progress also draws the play bar
 * under the text. The default onClick does nothing, so only the solution card reacts to taps.
 */
@Composable
fun QuestionCard(
    text: String,
    colors: CardColors,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    progress: Float = 0f,
    elevation: Dp = 6.dp,
    modifier: Modifier,
    onClick: () -> Unit = {}
) {
    // A progress of exactly 0 hides the bar, which is how SpeakingView hides it for audio that
    // isn't this card's.
    val stroke = progress != 0f
    Card(
        modifier = modifier,
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        colors = colors,
        elevation = CardDefaults.cardElevation(
            defaultElevation = elevation
        )
    ) {
        val style = TextStyle(
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            lineHeight = lineHeight,
        )
        // The 20 dp padding goes around the text, and the same value sets the bar's side insets.
        PlayableText(progress, stroke, 20.dp, text, style)
    }
}

/**
 * The card's text inside [padding]; while [stroke] is set, a thin bar below it shows how far the
 * clip has played, as ChatItem does under a playing bot message.
 */
@Composable
fun PlayableText(progress: Float, stroke: Boolean, padding: Dp, text: String, style: TextStyle) {
    Column {
        Text(text = text, modifier = Modifier.padding(padding), style = style)
        if (stroke)
            // The track is transparent and the stop indicator is empty, so only the played
            // fraction is drawn as a thin white line.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .padding(start = padding, end = padding, bottom = 10.dp)
                    .fillMaxWidth()
                    .height(2.dp),
                color = Color.White,
                trackColor = Color.Transparent,
                drawStopIndicator = {},
            )
    }
}

/**
 * Measures the child with the parent's constraints unchanged. It then reports a size shrunk by
 * twice each inset and places the child shifted back by one inset. For example, with vertical = 8
 * dp at density 2, a 200 px tall child reports 168 px and is placed at y = -16. Its outer 16 px on
 * each side then lie outside the reported bounds.
 */
fun Modifier.crop(
    horizontal: Dp = 0.dp,
    vertical: Dp = 0.dp
): Modifier = layout { measurable, constraints ->
    fun Dp.toPxInt(): Int = toPx().toInt()

    val p = measurable.measure(constraints)
    val width = p.width
    val dh = (horizontal * 2).toPxInt()
    val dv = (vertical * 2).toPxInt()
    val nx = -horizontal.toPx().toInt()
    val ny = -vertical.toPx().toInt()
    layout(
        width = width - dh,
        height = p.height - dv
    ) {
        // placeRelative mirrors the x offset in right-to-left layouts.
        p.placeRelative(nx, ny)
    }
}

/**
 * Renders the preview content inside MagpieTheme for the IDE preview.
 */
@Preview
@Composable
fun SpeakingViewPreview() {
    MagpieTheme { ComposableSingletonsSpeakingViewKt.preview() }
}
