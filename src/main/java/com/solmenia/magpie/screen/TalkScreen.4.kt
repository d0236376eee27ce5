package com.solmenia.magpie.screen

import android.view.ViewConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewModelScope
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.exercise.crop
import com.solmenia.magpie.ui.theme.*
import com.solmenia.magpie.utils.Constants
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.InstructionMetaData
import com.solmenia.magpie.utils.hasLetterChar
import com.solmenia.magpie.utils.hasUnicodeChar
import com.solmenia.magpie.utils.isOdd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Bottom input row of the talk screen. In voice mode it shows a hold-to-talk button and a voice
 * menu button; otherwise it shows a text field (or a progress bar while hearing) and a send
 * button. The buttons leave onClick empty and drive everything from their interaction sources, so
 * taps and long presses can be told apart.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatBox(
    viewMdl: PieViewModel,
    onSendText: (String) -> Unit,
    onSendVoice: () -> Unit,
    onStartRec: () -> Unit,
    onEndRec: () -> Boolean,
    onChat: (Boolean) -> Unit,
    onSearch: (index: Int) -> Unit,
    onGotoTop: () -> Unit,
    onGotoBottom: () -> Unit,
    onSpeaking: (Boolean) -> Unit,
    onListening: (Boolean) -> Unit,
    onProfile: () -> Unit,
    modifier: Modifier,
) {
    val uiState = viewMdl.uiState.value
    val mainConfig = viewMdl.config.value
    val interactionSource = remember { MutableInteractionSource() }
    var rememPress by remember { mutableStateOf(false) }
    val optInteractionSource = remember { MutableInteractionSource() }
    var rememOptPress by remember { mutableStateOf(false) }
    val hideInteractionSource = remember { MutableInteractionSource() }
    var rememHidePress by remember { mutableStateOf(false) }
    val sendInteractionSource = remember { MutableInteractionSource() }
    var rememSendPress by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    val talkSize = 50.dp
    val iconPadding = 10.dp
    val textSize = 16.sp
    val textColor = talkTextUser

    val serverUnavailable = stringResource(R.string.server_unavailable)
    val serverBusy = stringResource(R.string.server_busy)
    val chatTextEmpty = stringResource(R.string.chat_text_empty)
    val chatNotStart = stringResource(R.string.chat_not_start)
    // Hold-to-talk: Press starts recording only when chat is on and talk is ready; otherwise it
    // shows an error and records nothing. Release ends recording and sends the voice, while Cancel
    // (for example a drag off the button) ends recording without sending.
    LaunchedEffect(key1 = interactionSource) {
        interactionSource.interactions.collect {
            when (it) {
                is PressInteraction.Press -> {
                    if (!viewMdl.isChatOn()) viewMdl.showServerErrorMsg(chatNotStart)
                    else if (!viewMdl.isTalkReady()) viewMdl.showServerErrorMsg(serverBusy)
                    else {
                        onStartRec()
                        rememPress = true
                    }
                }

                is PressInteraction.Release, is PressInteraction.Cancel -> {
                    // rememPress is set only when onStartRec ran, so a Release after a refused
                    // Press never calls onEndRec. A false return from onEndRec means the recording
                    // could not be finished, and no voice is sent.
                    if (rememPress) {
                        rememPress = false
                        // onEndRec runs for both Release and Cancel so recording always stops, but
                        // only Release goes on to onSendVoice.
                        if (!onEndRec()) viewMdl.showServerErrorMsg(serverUnavailable)
                        else if (it is PressInteraction.Release) onSendVoice()
                    }
                }
            }
        }
    }
    // Tap toggles chat, long press opens the Speaking/Listening menu. The same pattern is used by
    // the hide and send buttons below.
    LaunchedEffect(key1 = optInteractionSource) {
        // Set once a press has been held long enough to count as a long press
        var isLongPress = false
        // collectLatest cancels the pending delay when the next interaction arrives. A Release
        // before the timeout therefore cancels the delay, leaving isLongPress false, and counts as
        // a tap. If the delay completes, the menu opens and the later Release is ignored. Cancel
        // never triggers the tap action.
        optInteractionSource.interactions.collectLatest {
            if (it is PressInteraction.Press) {
                // Reset on every press so a previous long press does not swallow the next tap.
                isLongPress = false
                // getLongPressTimeout returns milliseconds as Int; delay needs a Long.
                delay(ViewConfiguration.getLongPressTimeout().toLong())
                isLongPress = true
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                rememOptPress = true
            } else if (it is PressInteraction.Release && !isLongPress) {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // Turning chat off also switches speaking and listening off first; turning it on
                // leaves them as they are.
                if (viewMdl.isChatOn()) {
                    onSpeaking(false)
                    onListening(false)
                    onChat(false)
                } else onChat(true)
            }
        }
    }
    // Tap opens the profile, long press opens the vocal selection menu.
    LaunchedEffect(key1 = hideInteractionSource) {
        var isLongPress = false
        hideInteractionSource.interactions.collectLatest {
            if (it is PressInteraction.Press) {
                isLongPress = false
                delay(ViewConfiguration.getLongPressTimeout().toLong())
                isLongPress = true
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                rememHidePress = true
            } else if (it is PressInteraction.Release && !isLongPress) {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onProfile()
            }
        }
    }
    // Tap sends the typed text after the checks below; long press opens the action menu.
    LaunchedEffect(key1 = sendInteractionSource) {
        var isLongPress = false
        sendInteractionSource.interactions.collectLatest {
            if (it is PressInteraction.Press) {
                isLongPress = false
                delay(ViewConfiguration.getLongPressTimeout().toLong())
                isLongPress = true
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                rememSendPress = true
            } else if (it is PressInteraction.Release && !isLongPress) {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // This coroutine is launched once per interaction source, so the captured uiState
                // would be stale. The current text is read from the view model at release time.
                val chatText = viewMdl.uiState.value.chatText
                // Checks run in order: chat off, then talk busy, then empty text. Only the first
                // failing one is reported.
                if (!viewMdl.isChatOn()) viewMdl.showServerErrorMsg(chatNotStart)
                else if (!viewMdl.isTalkReady()) viewMdl.showServerErrorMsg(serverBusy)
                else if (chatText.isEmpty()) viewMdl.showServerErrorMsg(chatTextEmpty)
                else onSendText(chatText)
            }
        }
    }

    Row(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .wrapContentSize(Alignment.BottomStart)
                .align(Alignment.CenterVertically)
        ) {
            // Clicks are handled through optInteractionSource, so onClick stays empty.
            IconButton(
                onClick = {},
                modifier = Modifier
                    .width(talkSize)
                    .height(talkSize)
                    .clip(CircleShape)
                    .background(talkItemUser),
                interactionSource = optInteractionSource,
                content = {
                    Icon(
                        imageVector = ImageVector.vectorResource(
                            if (viewMdl.isChatOn()) R.drawable.stop_24px else R.drawable.play_arrow_24px
                        ),
                        contentDescription = "Button option",
                        modifier = Modifier
                            .padding(iconPadding)
                            .fillMaxSize(),
                        tint = Color.Black
                    )
                    DropdownMenu(
                        expanded = rememOptPress,
                        onDismissRequest = { rememOptPress = false },
                    ) {
                        // Flips the current voice mode; uiState is re-read on each recomposition,
                        // so the lambda sees the latest value.
                        DropdownMenuItem(
                            text = { Text(text = "Speaking") },
                            onClick = {
                                onSpeaking(!uiState.useVoice)
                                rememOptPress = false
                            }
                        )
                        DropdownMenuItem(
                            text = { Text(text = "Listening") },
                            onClick = {
                                onListening(true)
                                rememOptPress = false
                            }
                        )
                    }
                }
            )
        }

        // Voice mode: hold-to-talk button plus voice menu button. Otherwise the text field and
        // send button are shown.
        if (uiState.useVoice) {
            // Mode 0 follows the chat state, modes 1 and 2 follow the exercise answer
            val btnColor = when (uiState.exerciseMode.value) {
                0 -> if (viewMdl.isChatOn()) talkItemBot else talkItemGray
                // In exercise modes the button looks active only while no answer is recorded yet.
                // Any other mode is always gray.
                1, 2 -> if (uiState.exerciseAnswer == null) talkItemBot else talkItemGray
                else -> talkItemGray
            }
            // Recording is driven by interactionSource; while pressed the container turns
            // transparent and the content is hidden.
            Button(
                onClick = {},
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(talkSize)
                    .weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (rememPress) Color.Transparent else btnColor,
                ),
                interactionSource = interactionSource,
                content = {
                    if (!rememPress) {
                        // hearProgress of exactly 0 means nothing is being heard, so the hint is
                        // shown. Otherwise it is a width fraction, e.g. 0.25 fills a quarter of
                        // the button.
                        if (uiState.hearProgress == 0f) {
                            Text(
                                text = stringResource(R.string.voice_text_hint),
                                color = talkTextBot
                            )
                        } else {
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth(uiState.hearProgress)
                                    .clip(RoundedCornerShape(50)),
                                thickness = 12.dp,
                                color = talkHearProgress
                            )
                        }
                    }
                }
            )
            Box(
                modifier = Modifier
                    .wrapContentSize(Alignment.BottomEnd)
                    .align(Alignment.CenterVertically)
            ) {
                // Tap calls onProfile, long press opens the vocal menu. The icon reflects
                // mainConfig.hideText.
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .width(talkSize)
                        .height(talkSize)
                        .clip(CircleShape)
                        .background(if (viewMdl.isChatOn()) talkItemBot else talkItemGray),
                    interactionSource = hideInteractionSource,
                    content = {
                        Icon(
                            imageVector = ImageVector.vectorResource(
                                if (mainConfig.hideText) R.drawable.visibility_off_24px
                                else R.drawable.visibility_24px
                            ),
                            contentDescription = "Toggle hide text",
                            modifier = Modifier
                                .padding(iconPadding)
                                .fillMaxSize(),
                            tint = Color(0xfff0f0f0),
                        )
                    }
                )
                // Lists Constants.VOCAL_NAMES; item i selects vocal id i and is labelled i + 1, so
                // the first entry shows "1".
                DropdownMenu(
                    expanded = rememHidePress,
                    onDismissRequest = {
                        rememHidePress = false
                    },
                    modifier = Modifier.crop(vertical = 8.dp),
                    offset = DpOffset(x = 0.dp, y = (-10).dp),
                    shape = RoundedCornerShape(20.dp),
                    containerColor = talkPopupMenu,
                ) {
                    Constants.VOCAL_NAMES.forEachIndexed { i, name ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = name,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            },
                            onClick = {
                                viewMdl.onUI(UIEvent.VocalIdChanged(i))
                                viewMdl.viewModelScope.launch(Dispatchers.IO) {
                                    // The config is saved on the IO dispatcher in viewModelScope,
                                    // so the write does not run on the main thread and continues
                                    // after the menu closes.
                                    viewMdl.saveConfig()
                                }
                                rememHidePress = false
                            },
                            modifier = Modifier
                                .background(if (isOdd(i)) talkPopupMenuAlt else talkPopupMenu),
                            leadingIcon = {
                                Text(text = "${i + 1}")
                            }
                        )
                    }
                }
            }
        } else {
            // The text field exists only while nothing is being heard; during hearing a progress
            // button takes its place and reports busy when clicked.
            if (uiState.hearProgress == 0f) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentSize(Alignment.TopStart),
                ) {
                    // Shared by the field and its decoration box so the decoration follows the
                    // field's focus and press state.
                    val textInteractionSource = remember { MutableInteractionSource() }
                    BasicTextField(
                        value = uiState.chatText,
                        onValueChange = {
                            viewMdl.onUI(UIEvent.ChatTextChanged(it))
                        },
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .height(talkSize)
                            .fillMaxSize()
                            .border(1.dp, talkItemBot, RoundedCornerShape(50)),
                        singleLine = true,
                        textStyle = TextStyle.Default.copy(color = textColor, fontSize = textSize),
                        visualTransformation = VisualTransformation.None,
                        interactionSource = textInteractionSource,
                        decorationBox = { innerTextField ->
                            TextFieldDefaults.DecorationBox(
                                value = uiState.chatText,
                                innerTextField = innerTextField,
                                enabled = true,
                                singleLine = true,
                                visualTransformation = VisualTransformation.None,
                                interactionSource = textInteractionSource,
                                placeholder = {
                                    Text(
                                        text = stringResource(R.string.chat_text_hint),
                                        color = textColor,
                                        fontSize = textSize
                                    )
                                },
                                trailingIcon = if (viewMdl.isChatOn()) null else {
                                    {
                                        // The search icon shows only while chat is off, when the
                                        // typed text drives the search results below.
                                        Icon(
                                            imageVector = Icons.Default.Search,
                                            contentDescription = "Search",
                                            tint = talkTextBot
                                        )
                                    }
                                },
                                contentPadding = PaddingValues(0.dp)
                            )
                        }
                    )
                    val searchVec = viewMdl.searchResults.value
                    // Results appear only while chat is off and the list is non-empty.
                    // onDismissRequest does nothing, so the popup closes only when one of those
                    // changes.
                    val expandSearch = !viewMdl.isChatOn() && searchVec.isNotEmpty()
                    // focusable = false keeps focus in the text field, so typing continues while
                    // results are shown.
                    DropdownMenu(
                        expanded = expandSearch,
                        onDismissRequest = {},
                        modifier = Modifier.crop(vertical = 8.dp),
                        offset = DpOffset(12.dp, (-10).dp),
                        properties = PopupProperties(focusable = false),
                        shape = RoundedCornerShape(20.dp),
                        containerColor = fuzzySearch,
                    ) {
                        // Each item passes the result's own index to onSearch, not its position i
                        // in this list.
                        searchVec.forEachIndexed { i, search ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = search.string,
                                        fontWeight = FontWeight.Medium,
                                        fontSize = 14.sp,
                                    )
                                },
                                onClick = {
                                    onSearch(search.index)
                                },
                                modifier = Modifier
                                    .background(
                                        when (search.index) {
                                            // The result matching searchIndex is highlighted; the
                                            // others alternate by list position.
                                            uiState.searchIndex -> fuzzySearchChecked
                                            else -> if (isOdd(i)) fuzzySearchAlt else fuzzySearch
                                        }
                                    )
                            )
                        }
                    }
                }
            } else {
                Button(
                    onClick = { viewMdl.showServerErrorMsg(serverBusy) },
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .height(talkSize)
                        .weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = talkItemBot),
                    content = {
                        HorizontalDivider(
                            modifier = Modifier
                                .fillMaxWidth(uiState.hearProgress)
                                .clip(RoundedCornerShape(50)),
                            thickness = 12.dp,
                            color = talkHearProgress
                        )
                    }
                )
            }
            Box(
                modifier = Modifier
                    .wrapContentSize(Alignment.BottomEnd)
                    .align(Alignment.CenterVertically)
            ) {
                // The button looks active only with chat on and nothing being heard; the tap still
                // runs the checks in the send handler.
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .width(talkSize)
                        .height(talkSize)
                        .clip(CircleShape)
                        .background(
                            if (viewMdl.isChatOn() && uiState.hearProgress == 0f) talkItemBot
                            else talkItemGray
                        ),
                    interactionSource = sendInteractionSource,
                    content = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Send,
                            contentDescription = "Send",
                            modifier = Modifier
                                .padding(10.dp)
                                .fillMaxSize(),
                            tint = Color.Black
                        )
                    }
                )
                DropdownMenu(
                    expanded = rememSendPress,
                    onDismissRequest = {
                        rememSendPress = false
                    },
                    modifier = Modifier.crop(vertical = 8.dp),
                    offset = DpOffset(x = 0.dp, y = (-10).dp),
                    shape = RoundedCornerShape(20.dp),
                    containerColor = talkPopupMenu,
                ) {
                    // row counts the items placed so far, so odd positions get the alternate
                    // background. With text and Translate shown, the order is Translate 0, meaning
                    // 1, sentence 2, repeat 3, Story 4, Practice 5, Echo 6, Short 7.
                    val altModifier = Modifier.background(talkPopupMenuAlt)
                    // Position of the next item, used to alternate row backgrounds
                    var row = 0
                    if (viewMdl.isChatOn()) {
                        // Actions use the trimmed text, so surrounding spaces neither block the
                        // blank check nor count as a word break.
                        val text = uiState.chatText.trim()
                        if (text.isNotBlank()) {
                            // No space in the trimmed text means a single word, which gets "Repeat
                            // three times" instead of "Repeat".
                            val isWord = text.indexOf(' ') == -1
                            // Translate appears only when exactly one of hasUnicodeChar and
                            // hasLetterChar holds; text with both or neither offers no
                            // translation.
                            val toEnglish = hasUnicodeChar(text) && !hasLetterChar(text)
                            val toChinese = hasLetterChar(text) && !hasUnicodeChar(text)
                            if (toEnglish || toChinese) {
                                // Translate passes the untrimmed chatText, unlike the other items
                                // here.
                                DropdownMenuItem(
                                    text = { Text(text = "Translate") },
                                    onClick = {
                                        if (viewMdl.isTalkReady()) viewMdl.userTalkAsk(
                                            if (toEnglish) Instruction.translate2English(uiState.chatText)
                                            else Instruction.translate2Chinese(uiState.chatText),
                                            ByteArray(0)
                                        )
                                        rememSendPress = false
                                    },
                                    leadingIcon = { Icon(Icons.Default.Refresh, contentDescription = null) }
                                )
                                // Translate is always at position 0, so it keeps the default
                                // background and needs no modifier.
                                row++
                            }
                            DropdownMenuItem(
                                text = { Text(text = "What does it mean") },
                                onClick = {
                                    if (viewMdl.isTalkReady()) {
                                        // In every item, a press while talk is not ready sends
                                        // nothing but still closes the menu.
                                        viewMdl.userTalkAsk(Instruction.whatsMeans(text), ByteArray(0))
                                    }
                                    rememSendPress = false
                                },
                                modifier = if (isOdd(row)) altModifier else Modifier,
                                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
                            )
                            row++
                            DropdownMenuItem(
                                text = { Text(text = "Make a sentence") },
                                onClick = {
                                    if (viewMdl.isTalkReady()) {
                                        viewMdl.userTalkAsk(Instruction.makeSentence(text), ByteArray(0))
                                    }
                                    rememSendPress = false
                                },
                                modifier = if (isOdd(row)) altModifier else Modifier,
                                leadingIcon = { Icon(Icons.Default.Create, contentDescription = null) }
                            )
                            row++
                            if (!isWord) {
                                DropdownMenuItem(
                                    text = { Text(text = "Repeat") },
                                    onClick = {
                                        if (viewMdl.isTalkReady()) {
                                            viewMdl.userTalkAsk(Instruction.repeatOnce(text), ByteArray(0))
                                        }
                                        rememSendPress = false
                                    },
                                    modifier = if (isOdd(row)) altModifier else Modifier,
                                    leadingIcon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                                )
                            } else {
                                DropdownMenuItem(
                                    text = { Text(text = "Repeat three times") },
                                    onClick = {
                                        if (viewMdl.isTalkReady()) {
                                            viewMdl.userTalkAsk(Instruction.repeatThrice(text), ByteArray(0))
                                        }
                                        rememSendPress = false
                                    },
                                    modifier = if (isOdd(row)) altModifier else Modifier,
                                    leadingIcon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                                )
                            }
                            row++
                        }
                        DropdownMenuItem(
                            text = { Text(text = "Story") },
                            onClick = {
                                if (viewMdl.isTalkReady()) {
                                    // Reuses the metadata of the last "[story by server]"
                                    // instruction; Default is used when there is none or it
                                    // carries no metadata.
                                    val metaData = viewMdl.talk.value
                                        .lastInstruction("[story by server]", null)?.getMetadata
                                        ?: InstructionMetaData.Default
                                    viewMdl.userTalkAsk(Instruction.storyByServer(metaData), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (isOdd(row)) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) }
                        )
                        DropdownMenuItem(
                            text = { Text(text = "Practice") },
                            onClick = {
                                if (viewMdl.isTalkReady()) {
                                    // Same as Story, but keyed on the last "[practice by server]"
                                    // instruction.
                                    val metaData = viewMdl.talk.value
                                        .lastInstruction("[practice by server]", null)?.getMetadata
                                        ?: InstructionMetaData.Default
                                    viewMdl.userTalkAsk(Instruction.practiceByServer(metaData), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (isOdd(row + 1)) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Build, contentDescription = null) }
                        )
                        DropdownMenuItem(
                            text = { Text(text = "Echo in English") },
                            onClick = {
                                if (viewMdl.isTalkReady()) {
                                    viewMdl.userTalkAsk(Instruction.echoInEnglish(), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (isOdd(row + 2)) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) }
                        )
                        // Story, Practice and Echo took positions row, row + 1 and row + 2 without
                        // incrementing, so all three are counted here.
                        row += 3
                        DropdownMenuItem(
                            text = { Text(text = "Short and easy") },
                            onClick = {
                                if (viewMdl.isTalkReady()) {
                                    viewMdl.userTalkAsk(Instruction.shortAndEasy(), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (isOdd(row)) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.ThumbUp, contentDescription = null) }
                        )
                    } else {
                        // With chat off the menu offers only list navigation. Its first item sits
                        // at position 0 and keeps the default background.
                        DropdownMenuItem(
                            text = { Text(text = "Go to top") },
                            onClick = {
                                onGotoTop()
                                rememSendPress = false
                            },
                            leadingIcon = { Icon(Icons.Default.KeyboardArrowUp, contentDescription = null) }
                        )
                        row++
                        DropdownMenuItem(
                            text = { Text(text = "Go to bottom") },
                            onClick = {
                                onGotoBottom()
                                rememSendPress = false
                            },
                            modifier = if (isOdd(row)) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) }
                        )
                    }
                }
            }
        }
    }
}
