/*
 * Builds the talk screen in Compose. TalkScreen reads the view model's talk flow, config and UI
 * state, then shows either a scrolling list of message rows or one of the exercise views. Below
 * that come an info line, the ChatBox input bar, a wait progress bar and any open confirmation
 * dialogs. User input goes back as ChatBox callbacks that TalkScreen turns into view model calls
 * and UIEvent values sent through onUI. ChatItem draws one message and switches to ExplodedText
 * word chips in selection mode. ChatBox routes its buttons' press interactions to handler objects
 * that share remembered press flags with the drop-down menus those flags open.
 */
package com.solmenia.magpie.screen

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewConfiguration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.exercise.ListeningView
import com.solmenia.magpie.screen.exercise.ScoreView
import com.solmenia.magpie.screen.exercise.SpeakingView
import com.solmenia.magpie.screen.exercise.crop
import com.solmenia.magpie.ui.component.NotifyDialog
import com.solmenia.magpie.ui.theme.*
import com.solmenia.magpie.ui.theme.MagpieTheme
import com.solmenia.magpie.ui.theme.TalkBackground
import com.solmenia.magpie.ui.theme.TalkInfoUser
import com.solmenia.magpie.ui.theme.TalkWaitProg
import com.solmenia.magpie.ui.theme.fuzzySearchBot
import com.solmenia.magpie.ui.theme.fuzzySearchUser
import com.solmenia.magpie.ui.theme.talkItemBot
import com.solmenia.magpie.ui.theme.talkItemUser
import com.solmenia.magpie.ui.theme.talkProgBot
import com.solmenia.magpie.ui.theme.talkTextBot
import com.solmenia.magpie.ui.theme.talkTextUser
import com.solmenia.magpie.utils.Constants
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.Storage
import com.solmenia.magpie.utils.InstructionMetaData
import com.solmenia.magpie.utils.dropInstruction
import com.solmenia.magpie.utils.getInstruction
import com.solmenia.magpie.utils.hasLetterChar
import com.solmenia.magpie.utils.hasUnicodeChar
import com.solmenia.magpie.utils.isOdd
import com.solmenia.magpie.utils.splitToWords
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Talk screen: the message list or the active exercise, the input bar, the wait progress and the dialogs. */
@Composable
fun TalkScreen(
    model: PieViewModel = hiltViewModel(),
    onClose: () -> Unit = {},
    onQuitApp: () -> Unit = {}
) {
    val ctx = LocalContext.current
    // Scope tied to this composition; it drives the search and go-to-top or go-to-bottom scrolls.
    // Chat creation and closing use the view model's own scope instead.
    val scope = rememberCoroutineScope()
    val talk by model.talk.collectAsState()
    val config = model.config.value
    // Number of leading messages hidden from the list. It must match the count dropped when the
    // rows are built below, because every scroll target here is a message index minus this offset.
    // With chat off nothing is dropped and the offset is 0.
    val startIndex = if(model.isChatOn) config.startIndex else 0
    val state = model.uiState.value
    val infoMsg = state.infoMsg
    val explodedAudio = state.explodedAudio
    val searchIndex = state.searchIndex
    // The speaking exercise's question indices are handed unchanged to every row.
    val spkIndex = model.speakingConfig.questIndices
    // Pairs the playing audio's name with its progress. ChatItem compares that name with each
    // message's audio name to find the bubble that is playing.
    val status = PlayStatus(state.audioName, state.audioProgress)
    // Strings are resolved here, during composition, because stringResource is composable and the
    // callbacks that show these messages run outside composition.
    val noChatMsg = stringResource(R.string.server_can_not_create_chat)
    val noSpeakingMsg = stringResource(R.string.can_not_create_speaking)
    val noListenMsg = stringResource(R.string.can_not_create_listening)
    val pad12 = 12.dp
    val pad6 = 6.dp
    val hfb = LocalHapticFeedback.current
    // One list state survives recomposition and is shared by both auto-scroll effects and the
    // ChatBox scroll callbacks. The exercise views do not use it.
    val listState = rememberLazyListState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TalkBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Runs again whenever the message count changes. It jumps without animation to the index
        // equal to the number of shown rows, one past the last of them, so a new message brings
        // the list to its end. Example: 12 messages with a start offset of 2 show 10 rows, and
        // index 10 is requested.
        LaunchedEffect(talk.messages.size) {
            listState.scrollToItem(talk.messages.size - startIndex)
        }
        // Bring the playing message into view unless it is already visible
        LaunchedEffect(state.audioIndex) {
            // An audio index of -1 means nothing is playing, so there is nothing to bring into
            // view.
            if (state.audioIndex == -1) return@LaunchedEffect
            val firstVisibleIndex =
                listState.layoutInfo.visibleItemsInfo.firstOrNull()
            val lastVisibleIndex =
                listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // The target counts as visible only from the first visible row up to, but not
            // including, the last visible row, since that row may be cut off. Example: start
            // offset 0 and rows 3 to 7 visible. Audio index 5 leaves the list where it is, while
            // index 7 scrolls so that row 6 is on top.
            val isTop = firstVisibleIndex != null && lastVisibleIndex != null &&
                    firstVisibleIndex.index <= state.audioIndex - startIndex &&
                    state.audioIndex - startIndex < lastVisibleIndex.index
            if (!isTop) {
                // Targets the item before the playing one, leaving one message above it; the first
                // item has none above it.
                listState.animateScrollToItem((state.audioIndex - startIndex -1).coerceAtLeast(0))
            }
        }
        // Mode 1 is speaking, 2 is listening and 3 is the score view; any other value shows the
        // message list. The two exercise views reach mode 3 through the second of the two
        // callbacks they receive. Only the score view's closing callback brings the screen back to
        // mode 0, after finishing the exercise.
        when(state.exerciseMode){
            1u -> SpeakingView(model,talk,{},{model.onUI(UIEvent.ExerciseModeChanged(3u))},
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 发言
            )
            2u -> ListeningView(model,talk,{},{model.onUI(UIEvent.ExerciseModeChanged(3u))},
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 听力
            )
            3u -> ScoreView(model,
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 得分
            ) {
                // Finishes with true whichever exercise is still open, checking speaking before
                // listening, then returns to the list. If both are open, only speaking is
                // finished; if neither is, only the mode changes.
                if (model.speaking.value != null) model.finishSpeaking(true)
                else if (model.listening.value != null) model.finishListening(true)
                model.onUI(UIEvent.ExerciseModeChanged(0u))
            }
            else -> {
                LazyColumn(// 列表
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(8.dp),
                ) {
                    // Row msgIdx therefore holds message msgIdx plus the start offset, which is
                    // why the scroll effects above subtract that offset.
                    val messages = talk.messages.drop(if(model.isChatOn) config.startIndex else 0)
                    // Each row receives the whole shown list and its own index, rather than a
                    // single message, together with the shared play status, config, UI state and
                    // haptics.
                    items(messages.size) { msgIdx ->
                        TalkItems.TalkContentItem(
                            items = messages, index = msgIdx, scope = this,
                            margin = pad12,
                            explodedAudio = explodedAudio,
                            speakingIndices = spkIndex,
                            playStat = status,
                            config = config,
                            uiState = state,
                            searchIndex = searchIndex,
                            viewMdl = model,
                            haptics = hfb,
                            context = ctx
                        )
                    }
                }
            }
        }

        // Sits between the content and the input bar and takes up space only while an info message
        // is set.
        if (infoMsg.isNotEmpty()) Text(
            text = infoMsg,
            modifier = Modifier.padding(horizontal = pad12).align(Alignment.CenterHorizontally),
            color = TalkInfoUser
        )
        // 用户操作栏
        ChatBox(
            model,
            onSendText = { model.userTalkAsk(it, ByteArray(0)) },
            onSendVoice = { model.userTalkAsk("",null) },
            onStartRec = { if(ContextCompat.checkSelfPermission(ctx,Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED){model.startRec()} },
            onEndRec = model::endRec,
            onChat = { if (it) {
                // Turning chat on needs the assistant to be on. If it is, a chat is created on the
                // IO dispatcher unless one is already running. If it is not, the no-chat message
                // is shown for the info timeout. Turning chat off only opens the close-chat
                // dialog, and only while a chat is on; the chat is closed when that dialog is
                // confirmed.
                if(model.isAsstOn){
                    // Launching in the view model's scope rather than the composition scope keeps
                    // chat creation running even if this screen leaves composition.
                    if(!model.isChatOn) model.viewModelScope.launch(Dispatchers.IO) {createChat(model)}
                } else model.onUI(UIEvent.InfoMessageChanged(noChatMsg, Constants.INFO_MSG_TIMEOUT))
            } else if(model.isChatOn){ model.onUI(UIEvent.ShowCloseChatDialogChanged(true)) } },
            onSearch = { scrollToItemOnClick(scope, model, listState,it) },
            onGotoTop = { scrollToStartOnClick(scope, listState) },
            onGotoBottom = { scrollToModelOnClick(scope, listState, talk) },
            onSpeaking = { if (it) {
                // createSpeaking is called with SPEAKING_NUM and reports success as a Boolean. On
                // success, voice input is switched on before the mode becomes 1, so the speaking
                // view opens with the hold-to-talk button in the bar. Turning speaking off only
                // opens the close-speaking dialog, and only while mode 1 is showing.
                if(model.createSpeaking(Constants.SPEAKING_NUM) ) {
                    model.onUI(UIEvent.UseVoiceChanged(true))
                    model.onUI(UIEvent.ExerciseModeChanged(1u))
                } else model.onUI(UIEvent.InfoMessageChanged(noSpeakingMsg, Constants.INFO_MSG_TIMEOUT))
            } else if(model.uiState.value.exerciseMode == 1u){ model.onUI(UIEvent.ShowCloseSpeakingDialogChanged(true)) } },
            onListening = { onListeningToggled(model,noListenMsg, talk, it) },
            onProfile = {onClose()},
            modifier = Modifier.fillMaxWidth()
                .padding(start = pad12, top = pad6, end = pad12, bottom = if(state.waitProgress == 0f) pad12 else pad12-10.dp)
        )
        // Drawn only while the wait progress is not zero. In that case the input bar above cuts
        // its bottom padding to 2 dp. That 2 dp, plus this bar's 2 dp top padding, 2 dp height and
        // 6 dp bottom padding, adds up to the same 12 dp gap the input bar leaves when the
        // progress is hidden.
        if (state.waitProgress != 0f) LinearProgressIndicator(
            progress = { state.waitProgress },
            modifier = Modifier
                .padding(start = 20.dp, top = 2.dp, end = 20.dp, bottom = pad6)
                .fillMaxWidth().height(2.dp).clip(RoundedCornerShape(50)),
            color = TalkWaitProg,
            trackColor = Color.Transparent,
            drawStopIndicator = {},
        )
        // Each dialog below is shown while its flag in the UI state is set. onShowDialog passes
        // visibility changes back as the matching UIEvent, so the flag and the dialog stay in
        // step.
        if (state.showQuitAppDialog) NotifyDialog(
            R.string.title_quit_app, R.string.message_quit_app,
            ImageVector.vectorResource(id = R.drawable.move_item_24px),
            onShowDialog = { model.onUI(UIEvent.ShowQuitAppDialogChanged(it)) },
            onClickConfirm = onQuitApp
        )
        // Confirming runs createChat in the view model's scope on the IO dispatcher, the same call
        // the option menu makes.
        if (state.showCreateChatDialog) NotifyDialog(
            R.string.title_create_chat, R.string.message_create_chat,
            ImageVector.vectorResource(id = R.drawable.forum_24px),
            onShowDialog = { model.onUI(UIEvent.ShowCreateChatDialogChanged(it)) },
            onClickConfirm = {
                model.viewModelScope.launch(Dispatchers.IO) {createChat(model)}
            }
        )
        // closeChat also runs on the IO dispatcher in the view model's scope, so it is not
        // cancelled if the screen leaves composition.
        if (state.showCloseChatDialog) NotifyDialog(
            R.string.title_close_chat, R.string.message_close_chat,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onShowDialog = { model.onUI(UIEvent.ShowCloseChatDialogChanged(it)) },
            onClickConfirm = {
                model.viewModelScope.launch(Dispatchers.IO) {closeChat(model)}
            }
        )
        // Abandoning an exercise runs four steps in this order: finish it with false, clear the
        // pending answer, return to the list with mode 0, and stop any playback.
        if (state.showCloseSpeakingDialog) NotifyDialog(
            R.string.title_close_speaking, R.string.message_close_speaking,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onShowDialog = { model.onUI(UIEvent.ShowCloseSpeakingDialogChanged(it)) },
            onClickConfirm = {
                model.finishSpeaking(false)
                model.onUI(UIEvent.ExerciseAnswerChanged(null))
                model.onUI(UIEvent.ExerciseModeChanged(0u))
                model.stopPlay()
            }
        )
        // Same steps as for speaking, using finishListening with false; closing the score view
        // passes true instead.
        if (state.showCloseListeningDialog) NotifyDialog(
            R.string.title_close_listening, R.string.message_close_listening,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onShowDialog = { model.onUI(UIEvent.ShowCloseListeningDialogChanged(it)) },
            onClickConfirm = {
                model.finishListening(false)
                model.onUI(UIEvent.ExerciseAnswerChanged(null))
                model.onUI(UIEvent.ExerciseModeChanged(0u))
                model.stopPlay()
            }
        )
    }
}

/**
 * Chat bubble for a single message. Shows the text, or [ExplodedText] in selection mode, with a
 * playback progress bar while the message's audio plays. An indicator icon sits at the top corner
 * for the active message or for a user message carrying an instruction, a check sits at the
 * bottom-end of user messages when [showCheck] is set, and the instruction metadata name and
 * index are shown at the bottom-end.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatItem(
    message: TalkModel.Message,
    playStat: PlayStatus,
    dimmed: Boolean,
    selectionMode: Boolean,
    startOffset: Int,
    endOffset: Int,
    activeIndex: Int,
    showCheck: Boolean,
    modifier: Modifier,
    onSelectRange: (Int, Int) -> Unit = { _, _ -> },
    onTextClick: (String) -> Unit = {},
    onDoubleClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
    onClick: () -> Unit = {},
) {
    val isUser = message.isUser
    val isBot = message.isBot
    val padding25 = 25.dp
    // The top corner on the sender's side is 10 dp and the other three are 25 dp. That corner is
    // top end for user messages and top start for all others.
    val shape = RoundedCornerShape(
        topStart = if (isUser) padding25 else 10.dp,
        topEnd = if (isUser) 10.dp else padding25,
        bottomEnd = padding25,
        bottomStart = padding25,
    )
    // The instruction is read from the raw text, while getMetaData receives the text with the
    // instruction removed, and that result feeds both the bubble text and the metadata row.
    val instruction = message.text.getInstruction()
    val (data, s) = Instruction.getMetaData(
        message.text.dropInstruction()
    )
    // Without an instruction the color falls back to transparent, which later hides the user-side
    // indicator. The icon falls back to null, which later selects the fallback drawable.
    val indicatorColor =
        if (instruction != null) Instruction.getIndicatorColor(instruction) ?: Color.Transparent else Color.Transparent
    val indicatorIcon =
        if (instruction != null) Instruction.getIndicatorIcon(instruction) else null

    // Compares the message's own index field, not its row position in the list, with activeIndex.
    val isActive = message.index == activeIndex
    // Only bot messages show playback. The audio names must match and be non-blank, and a progress
    // of exactly 0 counts as not playing, so a reset clip hides the bar.
    val isPlayingAudio =
        isBot &&
        playStat.audio.isNotBlank() &&
        playStat.audio == message.audio.name
        && playStat.progress != 0f
    val progress = playStat.progress

    var padding12 = 12.dp
    val fontSize = 15.sp
    // The same 15 sp style is used both to draw the plain text and to measure its width for the
    // plain-mode progress bar.
    val style = TextStyle(fontSize = fontSize)

    Box(
        modifier = modifier
    ) {
        // The bubble hugs the sender's side. Clicks are enabled only on bot bubbles and are
        // ignored in selection mode, where ExplodedText handles taps and long presses on each word
        // instead.
        Box(
            modifier = Modifier
                .align(
                    if (isUser)
                        Alignment.CenterEnd
                    else
                        Alignment.CenterStart
                )
                .clip(shape)
                .background(
                    if (isUser)
                        talkItemUser
                    else
                        talkItemBot
                )
                .combinedClickable(
                    enabled = isBot,
                    onLongClickLabel = stringResource(R.string.open_chat_item_context_menu),
                    onLongClick = { if (!selectionMode) onLongClick() },
                    onClick = { if (!selectionMode) onClick() },
                ),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Re-measured on every recomposition from the full message text, instruction
                // included. Only the plain-mode progress bar uses this width.
                val measuredTextWidth = measureTextWidth(
                    message.text,
                    style
                )

                if (selectionMode) {
                    // In selection mode the text is split into tappable words. They use the bot
                    // text color at size 18 and turn bold while the message's audio plays. Words
                    // inside the span from startOffset to endOffset are shaded. A long press on
                    // any word reaches onDoubleClick.
                    ExplodedText(
                        text = s,
                        color = talkTextBot,
                        fontSize = 18f,
                        bold = isPlayingAudio,
                        highlightStart = startOffset,
                        highlightEnd = endOffset,
                        onWordClick = onSelectRange,
                        onTextChange = onTextClick,
                        onClick = onClick,
                        onLongClick = onDoubleClick,
                    )
                }
                else {
                    // While audio plays, the bottom padding shrinks by 8 dp. That 4 dp, plus the
                    // bar's 2 dp height and 6 dp bottom padding, gives the same 12 dp as the other
                    // sides. A dimmed bot bubble draws its text transparent while playing, so only
                    // the bubble and the bar remain visible.
                    Text(
                        text = s,
                        modifier = Modifier
                            .padding(
                                start = padding12,
                                top = padding12,
                                end = padding12,
                                bottom = if (isPlayingAudio)
                                    padding12 - 8.dp
                                else
                                    padding12,
                            ),
                        color =
                            if (isUser)
                                talkTextUser
                            else
                                if (dimmed && isPlayingAudio)
                                    Color.Transparent
                                else
                                    talkTextBot,
                        style = style,
                    )
                }

                if(isPlayingAudio) {
                    // In selection mode the bar is inset 5 dp more at the start, sits 2 dp below
                    // the words and has 4 dp under it. Plain mode uses the text padding with 6 dp
                    // underneath.
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier
                            .padding(
                                start = if (selectionMode)
                                    5.dp + padding12
                                else
                                    padding12,
                                top = if (selectionMode) 2.dp else 0.dp,
                                end = if (selectionMode) {
                                    padding12 += 5.dp
                                    padding12
                                }
                                else
                                    padding12,
                                bottom = if (selectionMode) 4.dp else 6.dp,
                            )
                            .height(2.dp)
                            .clip(RoundedCornerShape(50))
                            .let {
                                // Selection mode lets the bar span the bubble's width. Plain mode
                                // sets the bar to the measured text width, so the bar ends where
                                // the measured text ends.
                                if (selectionMode)
                                    it.fillMaxWidth()
                                else
                                    it.width(measuredTextWidth.dp)
                            },
                        color = talkProgBot,
                        trackColor = Color.Transparent,
                        drawStopIndicator = {},
                    )
                }
            }
        }

        // A bot message shows the corner icon only while active. A user message also shows it when
        // its instruction has a color. For the active message the eye icon and the side's search
        // color take precedence over the instruction's icon and color.
        if (isActive || (isUser && indicatorColor != Color.Transparent)) {
            Box(
                modifier = Modifier
                    .align(
                        if (isUser)
                            Alignment.TopEnd
                        else
                            Alignment.TopStart
                    ),
            ) {
                // For an inactive user message the instruction's own icon is used, with a small
                // fallback drawable when the instruction supplies none.
                Image(
                    painter = painterResource(
                        if (isActive)
                            R.drawable.visibility_fill_24px
                        else
                            indicatorIcon ?: R.drawable.check_indeterminate_small_24px
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(2.dp)
                        .size(15.dp),
                    colorFilter = ColorFilter.tint(
                        if (isActive)
                            if (isUser)
                                fuzzySearchUser
                            else
                                fuzzySearchBot
                        else
                            indicatorColor
                    ),
                )
            }
        }

        // The check is drawn only for user messages; showCheck has no effect on bot bubbles.
        if (isUser && showCheck) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd),
            ) {
                Image(
                    painter = painterResource(R.drawable.check_24px),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(2.dp)
                        .size(15.dp),
                    colorFilter = ColorFilter.tint(Color.Gray),
                )
            }
        }

        // Present only when metadata was found. The name and index sit along the bubble's
        // bottom-end edge in 8 sp text without font padding, so they fit inside the large corner.
        if (data != null) {
            Row(
                modifier = Modifier
                    .padding(
                        bottom = 1.dp,
                    )
                    .align(Alignment.BottomEnd),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val textStyle = TextStyle(
                    color = talkTextUser,
                    fontSize = 8.sp,
                    textAlign = TextAlign.Center,
                    platformStyle = PlatformTextStyle(
                        includeFontPadding = false
                    ),
                )

                // practice entries show only the digits of their name
                val dataText =
                    if(instruction == Instruction.STORY_BY_SERVER)
                        data.name
                    else
                    if(instruction == Instruction.PRACTICE_BY_SERVER)
                        // Example: a practice entry named "Lesson 12b" shows as "12". Story
                        // entries and every other instruction keep the full name.
                        data.name.filter { it.isDigit() }
                    else
                        data.name

                Text(
                    text = dataText,
                    modifier = Modifier
                        .padding(
                            end = 8.dp,
                        ),
                    style = textStyle,
                )

                Text(
                    text = data.index.toString(),
                    modifier = Modifier
                        .padding(
                            end = padding25, // same as the bubble corner radius
                        ),
                    style = textStyle,
                )
            }
        }
    }
}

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
    // Each entry pairs a word's character range in the text with the word itself. onWordClick
    // reports the range's first and last offsets, and the highlight test checks the same range.
    val words = text.splitToWords()
    // Example: with highlightStart 4 and highlightEnd 9, a word spanning 4 to 7 is shaded, while
    // one spanning 8 to 12 is not.
    val wordRanges = words.map { it.first }
    val wordStrings = words.map { it.second }
    // Used only when color is Color.Unspecified. One entry is picked at random each time the row's
    // content is composed, and all words share it, so the color can change on recomposition.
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
    // Gap under each wrapped line. Words are also separated by a third of the horizontal padding,
    // about 2.67 dp.
    val verticalSpace = 2.dp
    // Bold text gets no bottom padding (8 dp minus 8 dp), otherwise 8 dp.
    val corrBold = if (bold) horizontalPadding - 8.dp else horizontalPadding

    // A word is highlighted only when 0 <= highlightStart <= highlightEnd and its whole range lies
    // inside that span, so the -1 defaults highlight nothing. A tap calls onClick, then onWordClick,
    // then onTextChange with the tapped word.
    FlowRow(
        modifier = Modifier
            .padding(
                start = horizontalPadding,
                end = horizontalPadding,
                top = horizontalPadding,
                bottom = corrBold
            ),
        content = {                         //v rainbow if no other color specified
            val ttColor = if (color == Color.Unspecified) palette.random() else color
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
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = {
                                onClick()
                                onWordClick(wordRanges[index].first, wordRanges[index].last)
                                onTextChange(word)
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

/**
 * Input bar with an option button on the left. Voice mode adds a hold-to-talk button and a
 * hide-text button with a vocal menu. Text mode adds a text field with search results, or a
 * hearing progress button, plus a send button with an action menu. The buttons' onClick lambdas
 * are empty: their behaviour comes from interaction sources whose events go to handlers launched
 * once per source. Each handler receives a remembered press flag, and that same flag is the
 * expanded state of the button's drop-down menu, which the menu's items and dismissal clear again.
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
    // Each flag is kept as a MutableState object so the same state can be passed to its handler
    // while this function reads and writes it through the delegated var.
    val rememPressState = remember { mutableStateOf(false) }
    var rememPress by rememPressState
    val optInteractionSource = remember { MutableInteractionSource() }
    val rememOptPressState = remember { mutableStateOf(false) }
    var rememOptPress by rememOptPressState
    val hideInteractionSource = remember { MutableInteractionSource() }
    val rememHidePressState = remember { mutableStateOf(false) }
    var rememHidePress by rememHidePressState
    val sendInteractionSource = remember { MutableInteractionSource() }
    val rememSendPressState = remember { mutableStateOf(false) }
    var rememSendPress by rememSendPressState
    val haptic = LocalHapticFeedback.current

    val talkSize = 50.dp
    val iconPadding = 10.dp
    val textSize = 16.sp
    val textColor = talkTextUser

    val serverUnavailable = stringResource(R.string.server_unavailable)
    val serverBusy = stringResource(R.string.server_busy)
    val chatTextEmpty = stringResource(R.string.chat_text_empty)
    val chatNotStart = stringResource(R.string.chat_not_start)
    // Hold-to-talk: Press starts recording, Release ends recording and sends the voice, while Cancel
    // (for example a drag off the button) ends recording without sending.
    LaunchedEffect(key1 = interactionSource) {
        // Uses collect rather than collectLatest, so each interaction is handled to the end, in
        // order, and a later Release never cancels work still running for its Press.
        interactionSource.interactions.collect(
            TalkChatBoxSpeakCollector(viewMdl, serverUnavailable, serverBusy, chatNotStart,
                onStartRec, onEndRec, onSendVoice, rememPressState)
        )
    }
    // Tap toggles voice input, long press opens the switch menu. The same pattern is used by
    // the hide and send buttons below.
    LaunchedEffect(key1 = optInteractionSource) {
        // Set once a press has been held long enough to count as a long press
        val isLongPress = Ref.BooleanRef()
        // The key never changes, so the handler keeps the view model, callbacks and state passed
        // here for as long as the bar stays composed.
        val handler = TalkChatBoxChatToggleHandler(viewMdl, isLongPress, haptic,
            onChat, onSpeaking, onListening, rememOptPressState)
        // collectLatest cancels a handle call that is still suspended when the next interaction
        // arrives, so a Release can stop work started for its Press.
        optInteractionSource.interactions.collectLatest { handler.handle(it) }
    }
    // Tap toggles hide text, long press opens the vocal selection menu.
    LaunchedEffect(key1 = hideInteractionSource) {
        val isLongPress = Ref.BooleanRef()
        // Same handler pattern as the option button: its tap and long press come from the hide
        // button's interactions, with onProfile and its own press flag.
        val handler = TalkChatBoxProfileHandler(viewMdl, isLongPress, haptic, onProfile, rememHidePressState)
        hideInteractionSource.interactions.collectLatest { handler.handle(it) }
    }
    // Tap sends the typed text after the handler's checks; long press opens the action menu.
    LaunchedEffect(key1 = sendInteractionSource) {
        val isLongPress = Ref.BooleanRef()
        // The handler receives the status strings, the empty-text string and onSendText; sending
        // typed text goes through it, since the send button's onClick does nothing.
        val handler = TalkChatBoxSendHandler(viewMdl, isLongPress, haptic, serverUnavailable,
            chatNotStart, serverBusy, onSendText, chatTextEmpty, rememSendPressState)
        sendInteractionSource.interactions.collectLatest { handler.handle(it) }
    }

    Row(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .wrapContentSize(Alignment.BottomStart)
                .align(Alignment.CenterVertically)
        ) {
            // onClick is empty: taps, long presses and opening the menu all come from
            // optInteractionSource and its handler. The icon shows stop while a chat is on and
            // play otherwise.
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
                            if (viewMdl.isChatOn) R.drawable.stop_24px else R.drawable.play_arrow_24px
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
                        // Each menu item calls its callback with true and then closes the menu by
                        // clearing the shared flag.
                        DropdownMenuItem(
                            text = { Text(text = "Chat") },
                            onClick = {
                                onChat(true)
                                rememOptPress = false
                            }
                        )
                        // Starts the speaking exercise, as the listening item below starts
                        // its own.
                        DropdownMenuItem(
                            text = { Text(text = "Speaking") },
                            onClick = {
                                onSpeaking(true)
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

        // Voice mode shows the hold-to-talk and hide-text buttons. Text mode, in the else branch,
        // shows the text field or hearing progress plus the send button.
        if (uiState.useVoice) {
            // Mode 0 follows the chat state, modes 1 and 2 follow the exercise answer
            val btnColor = when (uiState.exerciseMode) {
                // Example: in mode 1 with no answer yet the button takes the bot color, and once
                // an answer is set it turns gray. Any mode other than 0, 1 or 2 is gray.
                0u -> if (viewMdl.isChatOn) talkItemBot else talkItemGray
                1u, 2u -> if (uiState.exerciseAnswer == null) talkItemBot else talkItemGray
                else -> talkItemGray
            }
            // While held, the button turns transparent and shows no content. Otherwise it shows
            // the hint, or while hearing is in progress a bar whose width is that fraction of the
            // button. Example: 0.25 fills a quarter.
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
                        // A hearing progress of exactly 0 means nothing is being heard.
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
                // The background follows only the chat state, and the icon shows the hideText
                // config flag. Its actions come from hideInteractionSource, as with the option
                // button.
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .width(talkSize)
                        .height(talkSize)
                        .clip(CircleShape)
                        .background(if (viewMdl.isChatOn) talkItemBot else talkItemGray),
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
                // Opened through rememHidePress and drawn 10 dp above its anchor, with its
                // vertical padding cropped by 8 dp.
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
                    // The leading text numbers entries from 1, while VocalIdChanged receives the
                    // zero-based index. Rows alternate backgrounds by index parity.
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
                                    // The config is read when the coroutine runs, after
                                    // VocalIdChanged was sent, and is saved before the settings
                                    // are sent.
                                    Storage.saveConfig(viewMdl.config.value)
                                    viewMdl.userSendSettings()
                                }
                                rememHidePress = false
                            },
                            modifier = Modifier
                                .background(if (i.isOdd()) talkPopupMenuAlt else talkPopupMenu),
                            leadingIcon = {
                                Text(text = "${i + 1}")
                            }
                        )
                    }
                }
            }
        } else {
            // While hearing is in progress, the text field gives way to a progress button, and
            // tapping that button only shows the busy message.
            if (uiState.hearProgress == 0f) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentSize(Alignment.TopStart),
                ) {
                    val textInteractionSource = remember { MutableInteractionSource() }
                    // Every keystroke goes through ChatTextChanged and comes back as
                    // uiState.chatText, so the field shows only the text the view model stores.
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
                                trailingIcon = if (viewMdl.isChatOn) null else {
                                    {
                                        // Shown only with chat off, the same condition under which
                                        // the search drop-down below can open.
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
                    // Results show only while chat is off and there is at least one of them.
                    val expandSearch = !viewMdl.isChatOn && searchVec.isNotEmpty()
                    // The empty onDismissRequest keeps the list open until the results run out or
                    // a chat starts. The non-focusable popup leaves focus with the text field, so
                    // typing can go on while the list is open.
                    DropdownMenu(
                        expanded = expandSearch,
                        onDismissRequest = {},
                        modifier = Modifier.crop(vertical = 8.dp),
                        offset = DpOffset(12.dp, (-10).dp),
                        properties = PopupProperties(focusable = false),
                        shape = RoundedCornerShape(20.dp),
                        containerColor = fuzzySearch,
                    ) {
                        // Tapping a result passes its message index to onSearch, which TalkScreen
                        // turns into a scroll. The result whose index equals uiState.searchIndex
                        // is marked; the others alternate by position.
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
                                            // The checked color takes precedence over the
                                            // alternating colors.
                                            uiState.searchIndex -> fuzzySearchChecked
                                            else -> if (i.isOdd()) fuzzySearchAlt else fuzzySearch
                                        }
                                    )
                            )
                        }
                    }
                }
            } else {
                Button(
                    onClick = { viewMdl.setInfoMsg(serverBusy) },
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
                // Bot color only while a chat is on and nothing is being heard, otherwise gray.
                // Presses still reach the send handler in either case.
                IconButton(
                    onClick = {},
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .width(talkSize)
                        .height(talkSize)
                        .clip(CircleShape)
                        .background(
                            if (viewMdl.isChatOn && uiState.hearProgress == 0f) talkItemBot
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
                // Opened through rememSendPress. With chat on it offers language actions and
                // prompts; with chat off it offers only list navigation.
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
                    val altModifier = Modifier.background(talkPopupMenuAlt)
                    // Position of the next item, used to alternate row backgrounds
                    var row = 0
                    if (viewMdl.isChatOn) {
                        // The trimmed text drives the checks and most actions, while Translate
                        // passes the untrimmed chatText.
                        val text = uiState.chatText.trim()
                        if (text.isNotBlank()) {
                            // A text with no space counts as a single word and gets Repeat three
                            // times instead of Repeat.
                            val isWord = text.indexOf(' ') == -1
                            // Translation is offered only for text with one kind of character.
                            // Text with Unicode characters and no letter characters translates to
                            // English; text with letter characters and no Unicode characters
                            // translates to Chinese. Mixed text gets no Translate row.
                            val toEnglish = text.hasUnicodeChar() && !text.hasLetterChar()
                            val toChinese = text.hasLetterChar() && !text.hasUnicodeChar()
                            if (toEnglish || toChinese) {
                                // Always the first row when present, so it needs no shading
                                // modifier.
                                DropdownMenuItem(
                                    text = { Text(text = "Translate") },
                                    onClick = {
                                        if (viewMdl.isTalkReady) viewMdl.userTalkAsk(
                                            if (toEnglish) Instruction.translate2English(uiState.chatText)
                                            else Instruction.translate2Chinese(uiState.chatText),
                                            ByteArray(0)
                                        )
                                        rememSendPress = false
                                    },
                                    leadingIcon = { Icon(Icons.Default.Refresh, contentDescription = null) }
                                )
                                row++
                            }
                            DropdownMenuItem(
                                text = { Text(text = "What does it mean") },
                                onClick = {
                                    if (viewMdl.isTalkReady) {
                                        // Every action checks isTalkReady at tap time and does
                                        // nothing otherwise; the menu closes either way.
                                        viewMdl.userTalkAsk(Instruction.whatsMeans(text), ByteArray(0))
                                    }
                                    rememSendPress = false
                                },
                                modifier = if (row.isOdd()) altModifier else Modifier,
                                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
                            )
                            row++
                            DropdownMenuItem(
                                text = { Text(text = "Make a sentence") },
                                onClick = {
                                    if (viewMdl.isTalkReady) {
                                        viewMdl.userTalkAsk(Instruction.makeSentence(text), ByteArray(0))
                                    }
                                    rememSendPress = false
                                },
                                modifier = if (row.isOdd()) altModifier else Modifier,
                                leadingIcon = { Icon(Icons.Default.Create, contentDescription = null) }
                            )
                            row++
                            if (!isWord) {
                                DropdownMenuItem(
                                    text = { Text(text = "Repeat") },
                                    onClick = {
                                        if (viewMdl.isTalkReady) {
                                            viewMdl.userTalkAsk(Instruction.repeatOnce(text), ByteArray(0))
                                        }
                                        rememSendPress = false
                                    },
                                    modifier = if (row.isOdd()) altModifier else Modifier,
                                    leadingIcon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                                )
                            } else {
                                DropdownMenuItem(
                                    text = { Text(text = "Repeat three times") },
                                    onClick = {
                                        if (viewMdl.isTalkReady) {
                                            viewMdl.userTalkAsk(Instruction.repeatThrice(text), ByteArray(0))
                                        }
                                        rememSendPress = false
                                    },
                                    modifier = if (row.isOdd()) altModifier else Modifier,
                                    leadingIcon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                                )
                            }
                            row++
                        }
                        // Parity trace with Translate shown: Translate 0, meaning 1, sentence 2,
                        // repeat 3, so row is 4 here. Story gets 4, Practice 5, Echo 6, then row
                        // becomes 7 for Short and easy. Without Translate every step starts one
                        // lower. With blank text Story starts at 0. Either way adjacent rows
                        // alternate shading.
                        DropdownMenuItem(
                            text = { Text(text = "Story") },
                            onClick = {
                                if (viewMdl.isTalkReady) {
                                    // Continues from the metadata of the latest story instruction
                                    // in the talk, or uses the default metadata when there is
                                    // none.
                                    val metaData = viewMdl.talk.value
                                        .lastInstruction(Instruction.STORY_BY_SERVER, null)?.metadata
                                        ?: InstructionMetaData.default
                                    viewMdl.userTalkAsk(Instruction.storyByServer(metaData), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (row.isOdd()) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) }
                        )
                        DropdownMenuItem(
                            text = { Text(text = "Practice") },
                            onClick = {
                                if (viewMdl.isTalkReady) {
                                    // Same lookup for the latest practice instruction, falling
                                    // back to the default metadata.
                                    val metaData = viewMdl.talk.value
                                        .lastInstruction(Instruction.PRACTICE_BY_SERVER, null)?.metadata
                                        ?: InstructionMetaData.default
                                    viewMdl.userTalkAsk(Instruction.practiceByServer(metaData), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if ((row + 1).isOdd()) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Build, contentDescription = null) }
                        )
                        DropdownMenuItem(
                            text = { Text(text = "Echo in English") },
                            onClick = {
                                if (viewMdl.isTalkReady) {
                                    // Echo in English and Short and easy send fixed prompts that
                                    // do not depend on the typed text.
                                    viewMdl.userTalkAsk(Instruction.echoInEnglish(), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if ((row + 2).isOdd()) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) }
                        )
                        // Accounts for Story, Practice and Echo, whose parity was taken from row,
                        // row + 1 and row + 2 without advancing the counter.
                        row += 3
                        DropdownMenuItem(
                            text = { Text(text = "Short and easy") },
                            onClick = {
                                if (viewMdl.isTalkReady) {
                                    viewMdl.userTalkAsk(Instruction.shortAndEasy(), ByteArray(0))
                                }
                                rememSendPress = false
                            },
                            modifier = if (row.isOdd()) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.ThumbUp, contentDescription = null) }
                        )
                    } else {
                        // With chat off the menu holds only the two scroll actions, which call
                        // back into TalkScreen.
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
                            modifier = if (row.isOdd()) altModifier else Modifier,
                            leadingIcon = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) }
                        )
                    }
                }
            }
        }
    }
}

/** Measures the rendered width of [text] in [style], returned in dp. */
@Composable
fun measureTextWidth(text: String, style: TextStyle): Float {
    // The measurer is remembered across recompositions, but the measuring itself runs on every
    // call.
    val measurer = rememberTextMeasurer()
    val layout = measurer.measure(text, style)
    return with(LocalDensity.current) {
        // Converts the pixel width to Dp and returns its bare value. Example: 300 px at density 2
        // gives 150f.
        layout.size.width.toDp().value
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun PieScreenPreview() {
    MagpieTheme {
        // Passes a view model from viewModel() in place of the hiltViewModel() default, with empty
        // close and quit callbacks.
        TalkScreen(viewModel(), { }, { })
    }
}

@Preview(showBackground = true)
@Composable
fun ChatItemPreview() {
    MagpieTheme {
        // Builds a message from text alone; every other field takes its default.
        val msg = TalkModel.Message(text = "今天吃什么？")
        // Selection mode is off, so startOffset 10 and endOffset 0 are never used, and activeIndex
        // 1 marks the bubble only if the message's index is 1.
        ChatItem(
            msg,
            PlayStatus(),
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
            // The highlight span 0 to 0 shades only a word whose range is exactly 0 to 0. Bold
            // removes the row's bottom padding.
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
