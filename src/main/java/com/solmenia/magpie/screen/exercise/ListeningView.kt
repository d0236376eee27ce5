/*
 * Runs a listening exercise one question at a time. Each question's sentence appears in a card,
 * and tapping the card plays its audio. Once the view model's UI state holds the learner's answer,
 * the screen also shows the answer, the expected solution, a star rating and a graded message.
 * Questions, solutions and audio names are parallel arrays built from the talk's entries at each
 * question's index, all read through the single remembered numQuestion counter. State comes in
 * through model.uiState, and changes go back out through model.onUI events and the play and stop
 * calls.
 */
package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.background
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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.bot.ListeningExercise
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ListeningView(
    model: PieViewModel = hiltViewModel(),
    talk: TalkModel,
    onNext: () -> Unit,
    onFinish: () -> Unit,
    modifier: Modifier
) {
    val uiState = model.uiState.value
    // Pairs the name of the audio now playing with its progress, so the question card can tell
    // whether the playback belongs to the question on screen.
    val playStatus = PlayStatus(uiState.audioName, uiState.audioProgress)
    val exercise: ListeningExercise? = model.listening.value
    val sentences = talk.messageTexts
    // model.listening must already hold an exercise when this composes, since the !! throws on
    // null. Inside the block, bare member names resolve against the exercise first.
    with(exercise!!) {
        // Builds one display string per question from messageTexts at that question's index. The
        // local val shadows the exercise's own questions list from here on, which is why later
        // blocks write this.questions.
        val questions =
            with(questions) { Array(size) { i -> sentences[this[i].index] } }
        val solutions =
            with(this.questions) {
                // Each solution is the sentence just before its question in messageTexts, so
                // every question index must be at least 1. The solution is that sentence without
                // its metadata.
                Array(size) { i ->
                    val dropped =
                        sentences[this[i].index - 1].dropInstruction()
                    // getMetaData returns a pair, and only its second part is kept as the solution
                    // text.
                    val (_, hidden) =
                        Instruction.getMetaData(dropped)
                    hidden
                }
            }
        // Audio names come from talk.messages at the same index used for messageTexts, so the
        // two lists must line up entry for entry.
        val audios =
            with(this.questions) { Array(size) { i -> talk.messages[this[i].index].audio.name } }
        // The current question index survives recomposition but starts again at 0 whenever the
        // composable leaves and re-enters composition.
        var numQuestion by remember {
            mutableIntStateOf(
                0
            )
        }
        // Sent on every composition, so the UI state always names the current question's audio,
        // including right after numQuestion changes.
        model.onUI(UIEvent.ExerciseAudioChanged(audios[numQuestion]))
        val answer = uiState.exerciseAnswer
        // With no answer yet the rating is 0. Otherwise the code expects levenshteinNormalized to
        // return a value from 0 to 1, because the mapping below only covers 0 to 5 after scaling.
        val rating =
            if (answer == null) 0f
            else levenshteinNormalized(answer, solutions[numQuestion])
        val ratingOverFive = rating * 5f
        // Picks a message by star band. For example, rating 0.5 scales to 2.5 and gives
        // rating_message_3. An exact 0 and an exact 1 get their own messages (z and f). Any value
        // outside 0..5 gives an empty string, which hides the message text below.
        val ratingOverFiveMessage =
            if (ratingOverFive in 0f..<1f) {
                if (rating == 0f)
                    stringResource(R.string.rating_message_z)
                else
                    stringResource(R.string.rating_message_1)
            } else if (ratingOverFive in 1f..<2f)
                stringResource(R.string.rating_message_2)
            else if (ratingOverFive in 2f..<3f)
                stringResource(R.string.rating_message_3)
            else if (ratingOverFive in 3f..<4f)
                stringResource(R.string.rating_message_4)
            else if (ratingOverFive >= 4f && ratingOverFive <= 5f)
                if (rating == 1f)
                    stringResource(R.string.rating_message_f)
                else
                    stringResource(R.string.rating_message_5)
            else
                ""
        val currentAudio = playStatus.audio
        // Progress is shown only when some audio name is set and it matches this question's audio.
        // Playback left over from another question shows as 0.
        val audioProgress =
            if (currentAudio.isNotBlank() &&
                currentAudio == audios[numQuestion]
            ) playStatus.progress
            else 0f
        // Scopes the listening configuration so its fontSize is readable as the starting value for
        // the local state below.
        with(model.listeningConfig) {
            // Seeded from the configuration only on first composition. After that the menu updates
            // it directly, which redraws the text without waiting for the configuration to change.
            var fontSize by remember { mutableFloatStateOf(fontSize) }
            val fontSize0 = fontSize.sp
            // Line height is always 1.4 times the font size, for example 24sp gives 33.6sp.
            val lineHeight = fontSize0 * 1.4
            val iconPadding = 10.dp
            Column(modifier) {
                Row(Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 20.dp)) {
                    // The weighted empty box takes the free width, pushing the counter to the
                    // right edge. For example, numQuestion 2 of 10 reads "3 / 10".
                    Box(Modifier.weight(1f))
                    Text(
                        "${numQuestion + 1} / ${questions.size}",
                        Modifier.align(Alignment.CenterVertically),
                        exerciseNumber,
                        26.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The content colour stays transparent while no answer exists and turns white once
                // one does.
                QuestionCard(
                    text = questions[numQuestion],
                    colors = CardDefaults.cardColors(
                        containerColor = exerciseQuestion,
                        contentColor =
                            if (answer == null) Color.Transparent
                            else Color.White
                    ),
                    fontSize = fontSize0,
                    lineHeight = lineHeight,
                    progress = audioProgress,
                    modifier =
                        Modifier
                            .padding(horizontal = 20.dp, vertical = 10.dp)
                            .fillMaxWidth(),
                    onClick = {
                        if (model.isPlaying) model.stopPlay()
                        if (audios[numQuestion] != playStatus.audio)
                            model.startPlay(audios[numQuestion])
                    },
                )
                // The answer, the solution and the star bar appear together, and only after an
                // answer has been stored in the UI state.
                if (answer != null) {
                    QuestionCard(
                        text = answer,
                        colors = CardDefaults.cardColors(
                            containerColor = exerciseAnswer,
                            contentColor = Color.White
                        ),
                        fontSize = fontSize0,
                        lineHeight = lineHeight,
                        modifier =
                            Modifier
                                .padding(horizontal = 20.dp, vertical = 10.dp)
                                .fillMaxWidth()
                    )
                    QuestionCard(
                        text = solutions[numQuestion],
                        colors = CardDefaults.cardColors(
                            containerColor = exerciseSolution,
                            contentColor = Color.White
                        ),
                        fontSize = fontSize0,
                        lineHeight = lineHeight,
                        modifier =
                            Modifier
                                .padding(horizontal = 20.dp, vertical = 10.dp)
                                .fillMaxWidth()
                    )
                    // Receives the 0..5 scaled value, so 0.7 similarity draws 3.5 stars.
                    ImageRatingBar(
                        rating = ratingOverFive,
                        spacing = 5.dp,
                        scale = 2f,
                        color = exerciseRating,
                        modifier =
                            Modifier
                                .padding(top = 40.dp)
                                .align(Alignment.CenterHorizontally)
                    )
                }
                // Weighted spacer that pushes the rating message and the bottom button row to the
                // foot of the column.
                Box(Modifier.weight(1f))
                if (answer != null && ratingOverFiveMessage.isNotEmpty())
                    Text(
                        ratingOverFiveMessage,
                        Modifier
                            .padding(bottom = 20.dp)
                            .align(Alignment.CenterHorizontally),
                        exerciseInfo,
                        fontSize0,
                        fontWeight = FontWeight.Bold,
                        lineHeight = lineHeight
                    )
                Row(Modifier.padding(bottom = 20.dp)) {
                    Box(
                        Modifier
                            .padding(start = 20.dp)
                            .wrapContentSize(Alignment.BottomStart)
                            .align(Alignment.CenterVertically)
                    ) {
                        // Menu visibility is local to this box; the dismiss request and the button
                        // tap are the only places that change it.
                        var showMenu by remember { mutableStateOf(false) }
                        IconButton(
                            onClick = { showMenu = true },
                            modifier = Modifier
                                .width(60.dp)
                                .height(60.dp)
                                .clip(CircleShape)
                                .background(exerciseIconOption),
                        ) {
                            Icon(
                                ImageVector.vectorResource(R.drawable.settings_24px),
                                "Options",
                                Modifier
                                    .padding(iconPadding)
                                    .fillMaxSize(),
                                tint = Color.White
                            )
                        }
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false },
                            modifier = Modifier.crop(vertical = 8.dp),
                            offset = DpOffset(0.dp, (-10).dp),
                            shape = RoundedCornerShape(20.dp),  // Esquinas redondeadas
                            containerColor = talkPopupMenu
                        ) {
                            // Five size choices from 28sp down to 20sp in steps of 2. The label
                            // comes from the resource and the size is the float applied to
                            // fontSize.
                            val fontSizeData = arrayOf(
                                Pair(R.string.exercise_font_size_xl, 28f),
                                Pair(R.string.exercise_font_size_l, 26f),
                                Pair(R.string.exercise_font_size_m, 24f),
                                Pair(R.string.exercise_font_size_s, 22f),
                                Pair(R.string.exercise_font_size_xs, 20f)
                            )
                            for (i in fontSizeData.indices) {
                                // Choosing an entry updates the remembered size immediately and
                                // passes the same value to the view model through
                                // changeListeningFontSize.
                                DropdownMenuItem(
                                    text = {
                                        Text(stringResource(fontSizeData[i].first))
                                    },
                                    onClick = {
                                        fontSize = fontSizeData[i].second
                                        model.changeListeningFontSize(fontSize)
                                    },
                                    Modifier.background(
                                        when {
                                            // The entry equal to the current size is highlighted
                                            // first. The other entries alternate background colour
                                            // by odd index, so rows 1 and 3 use the alternate
                                            // colour unless selected.
                                            fontSize == fontSizeData[i].second -> exerciseMenuItemChecked
                                            i.isOdd() -> talkPopupMenuAlt
                                            else -> talkPopupMenu
                                        }
                                    )
                                )
                            }
                        }
                    }

                    // Weighted spacer that keeps the next button at the right end even when it is
                    // absent, so the options button stays on the left.
                    Box(Modifier.weight(1f))
                    if (answer != null) {
                        // The order matters. The rating is stored against the current index before
                        // numQuestion is incremented, and the answer is cleared so the next
                        // question starts with hidden text. On the last question, onFinish runs
                        // instead of onNext, the index stays on it and no audio starts.
                        IconButton(
                            onClick = {
                                model.stopPlay()
                                model.onUI(UIEvent.ExerciseAnswerChanged(null))
                                model.onUI(
                                    UIEvent.ExerciseRatingChanged(
                                        numQuestion,
                                        rating
                                    )
                                )
                                if (numQuestion + 1 < questions.size) {
                                    // The increment happens before the coroutine runs, so
                                    // audios[numQuestion] inside it already refers to the new
                                    // question.
                                    numQuestion++
                                    model.viewModelScope.launch(Dispatchers.Main) {
                                        // Started on the main dispatcher in the view model's
                                        // scope, so playback is tied to the view model rather than
                                        // to this composition.
                                        model.startPlay(audios[numQuestion])
                                    }
                                    // Called after the index and playback have moved on, letting
                                    // the caller react to a new question being shown.
                                    onNext()
                                } else onFinish()
                            },
                            modifier =
                                Modifier
                                    .padding(end = 20.dp)
                                    .width(60.dp)
                                    .height(60.dp)
                                    .clip(CircleShape)
                                    .background(exerciseIconNext)
                        ) {
                            Icon(
                                ImageVector.vectorResource(R.drawable.arrow_forward_ios_24px),
                                "Next question",
                                Modifier
                                    .padding(iconPadding)
                                    .fillMaxSize(),
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders this preview twice, once in the light theme and once in the dark theme.
 */
@PreviewLightDark
@Composable
fun ListeningExercisePreview() {
    // Wraps the preview in the app theme so the exercise colours and typography match the running
    // app.
    MagpieTheme {
        ComposableSingletonsListeningViewKt.preview()
    }
}
