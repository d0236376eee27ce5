package com.solmenia.magpie.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmenia.magpie.R
import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.ui.theme.fuzzySearchBot
import com.solmenia.magpie.ui.theme.fuzzySearchUser
import com.solmenia.magpie.ui.theme.talkItemBot
import com.solmenia.magpie.ui.theme.talkItemUser
import com.solmenia.magpie.ui.theme.talkProgBot
import com.solmenia.magpie.ui.theme.talkTextBot
import com.solmenia.magpie.ui.theme.talkTextUser
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.dropInstruction
import com.solmenia.magpie.utils.getInstruction

/**
 * Chat bubble for a single message. Shows the text, or [ExplodedText] in selection mode, with a
 * playback progress bar while the message's audio plays. An indicator icon sits at the top corner
 * for the active message or for a user message carrying an instruction, a check sits at the
 * bottom-end of user messages when [showCheck] is set, and the instruction metadata name and
 * index are shown at the bottom-end.
 */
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
    // The 10.dp corner sits on the top side nearest the sender: top-end for user bubbles, which
    // align to the end, and top-start for bot bubbles.
    val shape = RoundedCornerShape(
        topStart = if (isUser) padding25 else 10.dp,
        topEnd = if (isUser) 10.dp else padding25,
        bottomEnd = padding25,
        bottomStart = padding25,
    )
    val instruction = getInstruction(message.text)
    // The metadata is read from the text with the instruction removed, and `s`, the remainder, is
    // what the bubble displays.
    val (data, s) = Instruction.getMetaData(
        dropInstruction(message.text)
    )
    // A transparent color stands for "no indicator"; the badge check below relies on it.
    val indicatorColor =
        if (instruction != null) Instruction.getIndicatorColor(instruction) ?: Color.Transparent else Color.Transparent
    val indicatorIcon =
        if (instruction != null) Instruction.getIndicatorIcon(instruction) else null

    val isActive = message.index == activeIndex
    // Only bot messages show progress. A blank `playStat.audio` never matches, and a progress of
    // exactly 0f keeps the bar hidden until playback has advanced.
    val isPlayingAudio =
        isBot &&
        playStat.audio.isNotBlank() &&
        playStat.audio == message.audio.name
        && playStat.progress != 0f
    val progress = playStat.progress

    // This is a var because selection mode widens it for the progress bar's end inset. It is reset
    // to 12.dp on every recomposition.
    var padding12 = 12.dp
    val fontSize = 15.sp
    val style = TextStyle(fontSize = fontSize)

    Box(
        modifier = modifier
    ) {
        // Clicks are enabled only for bot bubbles. In selection mode the click and long-click
        // handlers here do nothing, and ExplodedText receives the click callbacks instead.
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
                // Outside selection mode this width sizes the progress bar. Note that it measures
                // the full `message.text`, not `s`.
                val measuredTextWidth = measureTextWidth(
                    message.text,
                    style
                )

                if (selectionMode) {
                    ExplodedText(
                        text = s,
                        fontSize = 18.sp,
                        width = 30.dp,
                        playing = isPlayingAudio,
                        startOffset = startOffset,
                        endOffset = endOffset,
                        onSelectRange = onSelectRange,
                        onTextClick = onTextClick,
                        onClick = onClick,
                        onDoubleClick = onDoubleClick,
                    )
                }
                else {
                    // While a dimmed bot message plays, its text is drawn transparent, so it keeps
                    // its layout space but cannot be seen.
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
                                    // This raises padding12 to 17.dp so the end inset matches the
                                    // start inset of 5.dp + 12.dp. The start argument is evaluated
                                    // first, so it still reads the old 12.dp.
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
                                // ExplodedText has no measured width here, so the bar spans the
                                // column instead.
                                if (selectionMode)
                                    it.fillMaxWidth()
                                else
                                    it.width(measuredTextWidth)
                            },
                        color = talkProgBot,
                        trackColor = Color.Transparent,
                        drawStopIndicator = {},
                    )
                }
            }
        }

        // The badge shows for the active message of either side. For other messages it shows only
        // on user messages whose instruction yields a non-transparent color, so bot instructions
        // get no badge unless the message is active.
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
                // The active state takes precedence over the instruction icon. An instruction with
                // a color but no icon falls back to the indeterminate icon.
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

        // Without metadata, no name or index row is drawn.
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
                    if(instruction == "[story by server]")
                        data.name
                    else
                    if(instruction == "[practice by server]")
                        // For example, a name of "unit 3 part 12" shows as "312".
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
