/*
 * Draws one chat message row in a lazy list: an optional centred date stamp, the message bubble
 * through ChatItem, and a dropdown of message actions under it. The row reads the message at index
 * from items, then works out two flags: whether it is the exploded bot audio message, and whether
 * it is currently being spoken. Two remembered states are shared by ChatItem's callbacks, the
 * dropdown and TalkMessageMenu. They are the tag text and the menu's expanded flag, so the long
 * press, tag selection and menu items all act on the same state.
 */
package com.solmenia.magpie.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIState
import com.solmenia.magpie.screen.exercise.crop
import com.solmenia.magpie.ui.theme.TalkInfoUser
import com.solmenia.magpie.ui.theme.talkPopupMenu
import com.solmenia.magpie.utils.toDateStamp

object TalkItems {

    /**
     * index must be valid for items, since items[index] throws otherwise. margin is used only for
     * the date stamp's horizontal padding.
     */
    @Composable
    fun TalkContentItem(
        items: List<TalkModel.Message>,
        index: Int,
        scope: LazyItemScope,
        margin: Dp,
        explodedAudio: String,
        speakingIndices: Array<Int>,
        playStat: PlayStatus,
        config: TalkConfig,
        uiState: UIState,
        searchIndex: Int,
        viewMdl: PieViewModel,
        haptics: HapticFeedback,
        context: Context,
    ) {
        val msg: TalkModel.Message = items[index]
        Column(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.TopStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A stamp is drawn only when the stored date ends with '*', and the whole string is
            // passed to toDateStamp. The blank check runs first, so last() is never called on an
            // empty date.
            if (msg.date.isNotBlank() && msg.date.last() == '*')
                Text(
                    text = msg.date.toDateStamp(),
                    modifier = Modifier
                        .padding(
                            start = margin,
                            top = 10.dp,
                            end = margin,
                            bottom = 0.dp
                        )
                        .align(Alignment.CenterHorizontally),
                    color = TalkInfoUser
                )
            // Remembered without keys, so the tag text persists across recompositions of this row
            // rather than resetting when msg changes.
            val tagText = remember { mutableStateOf("") }
            // Starts closed and is flipped through the long-press and dismiss callbacks below.
            val menuExpanded = remember { mutableStateOf(false) }
            // True only for a bot message whose audio name equals a non-blank explodedAudio. A
            // blank explodedAudio marks no message, even one whose audio name is also blank.
            val explodedMsg: Boolean =
                explodedAudio.isNotBlank() && msg.isBot && msg.audio.name == explodedAudio
            // The array is matched against msg.index + 1, so a message with index 0 counts as
            // speaking when the array contains 1. The lookup is a linear scan.
            val speakingMsg: Boolean = speakingIndices.contains(msg.index + 1)
            // The callbacks are remembered per key so recompositions reuse the same lambdas. The
            // play callback is keyed on msg and playStat because it captures both.
            ChatItem(
                msg,
                playStat,
                config.hideText,
                explodedMsg,
                uiState.explodeStartIndex,
                uiState.explodeEndIndex,
                searchIndex,
                speakingMsg,
                Modifier.fillMaxWidth().padding(4.dp),
                remember(viewMdl){ { start: Int, end: Int ->
                    explodeIndicesChanged(viewMdl, start, end)
                } },
                remember (viewMdl) {{ selection: String ->
                    onTagSelected(viewMdl, tagText, menuExpanded, selection)
                } },
                remember(viewMdl) { { clearExplode(viewMdl) }  },
                remember(haptics) { { onLongPress(haptics, menuExpanded) }   },
                remember(msg, viewMdl, playStat){ { playBotMessage(msg, viewMdl, playStat) }}
            )

            // The long-press callback opens this menu, and each item closes it along with its own
            // action.
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = remember { { collapseMessageMenu(menuExpanded) } },
                modifier = Modifier.crop(0.dp, 8.dp),
                offset = DpOffset(4.dp, 0.dp),
                shape = RoundedCornerShape(20.dp),
                containerColor = talkPopupMenu
            ) {
                // Gets the same menuExpanded and tagText states that ChatItem's tag callback
                // receives, plus the explodedMsg flag computed above.
                TalkMessageMenu(msg, viewMdl, explodedMsg, menuExpanded, tagText, context)
            }
        }
    }
}
