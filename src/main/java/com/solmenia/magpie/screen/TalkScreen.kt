package com.solmenia.magpie.screen

import android.content.pm.PackageManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.screen.exercise.ListeningView
import com.solmenia.magpie.screen.exercise.ScoreView
import com.solmenia.magpie.screen.exercise.SpeakingView
import com.solmenia.magpie.ui.component.NotifyDialog
import com.solmenia.magpie.ui.theme.TalkBackground
import com.solmenia.magpie.ui.theme.TalkInfoUser
import com.solmenia.magpie.ui.theme.TalkWaitProg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Talk screen: the message list or the active exercise, the input bar, the wait progress and the dialogs. */
@Composable
fun TalkScreen(
    model: PieViewModel = hiltViewModel(),
    onClose: () -> Unit = {},
    onQuitApp: () -> Unit = {}
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val talk by model.talk.collectAsState()
    val config = model.config.value
    val startIndex = if(model.isChatOn()) config.startIndex else 0
    val state = model.uiState.value
    val infoMsg = state.infoMsg
    val explodedAudio = state.explodedAudio
    val searchIndex = state.searchIndex
    val spkIndex = model.speakingConfig.questIndices
    val status = PlayStatus(state.audioName, state.audioProgress)
    val noChatMsg = stringResource(R.string.server_can_not_create_chat)
    val noSpeakingMsg = stringResource(R.string.can_not_create_speaking)
    val noListenMsg = stringResource(R.string.can_not_create_listening)
    val pad12 = 12.dp
    val pad6 = 6.dp
    val hfb = LocalHapticFeedback.current
    val listState = rememberLazyListState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TalkBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LaunchedEffect(talk.messages.size) {
            // The list shows only messages after startIndex, so this index equals the item count
            // and scrolls to the end. For example, 10 messages with startIndex 4 give 6 items and
            // index 6. It runs only when the message count changes.
            listState.scrollToItem(talk.messages.size - startIndex)
        }
        // Bring the playing message into view unless it is already visible
        LaunchedEffect(state.audioIndex) {
            // -1 means no message is playing.
            if (state.audioIndex == -1) return@LaunchedEffect
            val firstVisibleIndex =
                listState.layoutInfo.visibleItemsInfo.firstOrNull()
            val lastVisibleIndex =
                listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // audioIndex counts messages, so subtracting startIndex gives the list item index. The
            // upper bound is strict, so a playing item in the last visible row still counts as not
            // visible. For example, startIndex 2 and audioIndex 7 give item 5; with items 3..5
            // visible, 5 < 5 is false, so the list scrolls.
            val isTop = firstVisibleIndex != null && lastVisibleIndex != null &&
                    firstVisibleIndex.index <= state.audioIndex - startIndex &&
                    state.audioIndex - startIndex < lastVisibleIndex.index
            if (!isTop) {
                // Targets the item before the playing one, leaving one message above it.
                listState.animateScrollToItem(state.audioIndex - startIndex -1)
            }
        }
        // Modes 1, 2 and 3 show speaking, listening and the score; any other value shows the
        // message list. Both exercise views switch to mode 3 when they finish.
        when(state.exerciseMode){
            1 -> SpeakingView(model,talk,{},{model.onUI(UIEvent.ExerciseModeChanged(3))},
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 发言
            )
            2 -> ListeningView(model,talk,{},{model.onUI(UIEvent.ExerciseModeChanged(3))},
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 听力
            )
            3 -> ScoreView(model,
                Modifier.fillMaxWidth().weight(1f).background(TalkBackground) // 得分
            ) {
                // Leaving the score finishes whichever exercise is active with true, then returns
                // to the list.
                if (model.speaking.value != null) model.finishSpeaking(true)
                else if (model.listening.value != null) model.finishListening(true)
                model.onUI(UIEvent.ExerciseModeChanged(0))
            }
            else -> {
                LazyColumn(// 列表
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(8.dp),
                ) {
                    // Must drop the same count as startIndex so that scroll targets match item
                    // positions.
                    val messages = talk.messages.drop(if(model.isChatOn()) config.startIndex else 0)
                    items(messages.size) { msgIdx ->
                        MessageItem(
                            message = messages[msgIdx],
                            padding = pad12,
                            explodedAudio = explodedAudio,
                            questIndex = spkIndex,
                            status = status,
                            config = config,
                            state = state,
                            searchIndex = searchIndex,
                            model = model,
                            hfb = hfb,
                            ctx = ctx
                        )
                    }
                }
            }
        }

        // The info line is shown only when there is text.
        if (infoMsg.isNotEmpty()) Text(
            text = infoMsg,
            modifier = Modifier.padding(horizontal = pad12).align(Alignment.CenterHorizontally),
            color = TalkInfoUser
        )
        // 用户操作栏
        ChatBox(
            model,
            onSend = { model.userTalkAsk(it, ByteArray(0)) },
            onSendEmpty = { model.userTalkAsk("",null) },
            onRecord = { if(ContextCompat.checkSelfPermission(ctx,"android.permission.RECORD_AUDIO")== PackageManager.PERMISSION_GRANTED){model.startRec()} },
            onRecordEnd = model::endRec,
            onChatToggle = { if (it) {
                // Chat can start only while the assistant is on. Otherwise a notice shows for 5000
                // ms.
                if(model.isAsstOn()){
                    // Launched in viewModelScope on IO, so the start is not cancelled when this
                    // composition leaves, and it is skipped if chat is already on.
                    if(!model.isChatOn()) model.viewModelScope.launch(Dispatchers.IO) {model.startChat()}
                } else model.onUI(UIEvent.InfoMessageChanged(noChatMsg, 5000L))
            } else if(model.isChatOn()){ model.onUI(UIEvent.ShowCloseChatDialogChanged(true)) } },
            onScrollTo = { scrollListTo(scope, model, listState,it) },
            onScrollEnd = { scrollListToEnd(scope, listState) },
            onScrollTalk = { scrollListToTalk(scope, listState, talk) },
            onSpeakingToggle = { if (it) {
                // A false result means no speaking exercise was created, so a notice is shown
                // instead of switching mode.
                if(model.createSpeaking(20) ) {
                    // Voice is turned on before entering speaking mode.
                    model.onUI(UIEvent.UseVoiceChanged(true))
                    model.onUI(UIEvent.ExerciseModeChanged(1))
                } else model.onUI(UIEvent.InfoMessageChanged(noSpeakingMsg, 5000L))
            } else if(model.uiState.value.exerciseMode == 1){ model.onUI(UIEvent.ShowCloseSpeakingDialogChanged(true)) } },
            onListeningToggle = { onListeningToggle(model,noListenMsg, talk, it) },
            onBack = ({onClose()}),
            modifier = Modifier.fillMaxWidth()
                .padding(start = pad12, top = pad6, end = pad12, bottom = if(state.waitProgress == 0f) pad12 else pad12-10.dp)
        )
        // The bar shows only while waitProgress is non-zero. The input bar's bottom padding
        // shrinks by 10.dp at the same time, so the bar sits just below it.
        if (state.waitProgress != 0f) LinearProgressIndicator(
            progress = { state.waitProgress },
            modifier = Modifier
                .padding(start = 20.dp, top = 2.dp, end = 20.dp, bottom = pad6)
                .fillMaxWidth().height(2.dp).clip(RoundedCornerShape(50)),
            color = TalkWaitProg,
            trackColor = Color.Transparent,
            drawStopIndicator = {},
        )
        if (state.showQuitAppDialog) NotifyDialog(
            R.string.title_quit_app, R.string.message_quit_app,
            ImageVector.vectorResource(id = R.drawable.move_item_24px),
            onActiveChange = { model.onUI(UIEvent.ShowQuitAppDialogChanged(it)) },
            onConfirm = onQuitApp
        )
        // Runs in viewModelScope on IO so the work outlives the dialog closing.
        if (state.showCreateChatDialog) NotifyDialog(
            R.string.title_create_chat, R.string.message_create_chat,
            ImageVector.vectorResource(id = R.drawable.forum_24px),
            onActiveChange = { model.onUI(UIEvent.ShowCreateChatDialogChanged(it)) },
            onConfirm = {
                model.viewModelScope.launch(Dispatchers.IO) {model.startCreateChat()}
            }
        )
        // Runs in viewModelScope on IO so closing continues after the dialog is dismissed.
        if (state.showCloseChatDialog) NotifyDialog(
            R.string.title_close_chat, R.string.message_close_chat,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onActiveChange = { model.onUI(UIEvent.ShowCloseChatDialogChanged(it)) },
            onConfirm = {
                model.viewModelScope.launch(Dispatchers.IO) {model.startCloseChat()}
            }
        )
        // Closing early finishes with false, unlike the score path, then clears the answer,
        // returns to the list and stops playback.
        if (state.showCloseSpeakingDialog) NotifyDialog(
            R.string.title_close_speaking, R.string.message_close_speaking,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onActiveChange = { model.onUI(UIEvent.ShowCloseSpeakingDialogChanged(it)) },
            onConfirm = {
                model.finishSpeaking(false)
                model.onUI(UIEvent.ExerciseAnswerChanged(null))
                model.onUI(UIEvent.ExerciseModeChanged(0))
                model.stopPlay()
            }
        )
        // Same steps as closing speaking, applied to the listening exercise.
        if (state.showCloseListeningDialog) NotifyDialog(
            R.string.title_close_listening, R.string.message_close_listening,
            ImageVector.vectorResource(id = R.drawable.block_24px),
            onActiveChange = { model.onUI(UIEvent.ShowCloseListeningDialogChanged(it)) },
            onConfirm = {
                model.finishListening(false)
                model.onUI(UIEvent.ExerciseAnswerChanged(null))
                model.onUI(UIEvent.ExerciseModeChanged(0))
                model.stopPlay()
            }
        )
    }
}
