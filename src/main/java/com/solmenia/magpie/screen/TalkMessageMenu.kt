/*
 * Builds the items of a message's drop-down menu inside the caller's column, choosing which items
 * to show from the view model's chat flag, the exploded flag and the tag text. A running index
 * gives the odd-numbered items a different background. Each spoken-language item builds an
 * instruction from the working text and sends it through the view model's userTalkAsk, then closes
 * the menu by setting expanded to false. Auto play, play all, explode and copy hand off to the
 * helper functions, which get the message or text and the expanded state.
 */
package com.solmenia.magpie.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Difference
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Filter3
import androidx.compose.material.icons.outlined.Grain
import androidx.compose.material.icons.outlined.LooksOne
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.ui.theme.talkPopupMenuAlt
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.isOdd

/**
 * 会话列表布局-设置消息弹出菜单
 *
 */
@Composable
fun ColumnScope.TalkMessageMenu(
    message: TalkModel.Message,
    viewModel: PieViewModel,
    exploded: Boolean,
    expanded: MutableState<Boolean>,
    tagText: MutableState<String>,
    context: Context
) {
    // 菜单项序号，奇数项使用交替背景
    var index = 0

    // 菜单项交替背景
    val backAlt =
        Modifier
            .background(talkPopupMenuAlt)
    // This starts as the whole message text but is replaced by the tag text in exploded mode. The
    // copy item at the end copies whichever value remains.
    var defaultText = message.text

    /*
    自动播放
     */
    if (viewModel.isChatOn.not()) {
        // This is always the first item when chat is off, so it takes index 0 and keeps the plain
        // background.
        DropdownMenuItem(
            text = { Text(text = stringResource(R.string.chat_auto_play)) },
            onClick = { autoPlayMessage(viewModel, message, expanded) },
            leadingIcon = {
                Icon(
                    Icons.Outlined.Feedback,
                    null
                )
            }
        )
        // The first item takes no modifier, so the index is bumped here by hand. The next item
        // then reads 1 and gets the alternate background, and copy reads 2 and stays plain.
        index++

        DropdownMenuItem(
            text = { Text(text = stringResource(R.string.chat_play_all)) },
            onClick = { autoPlayMessageWithFlag(viewModel, message, expanded) },
            leadingIcon = {
                Icon(
                    Icons.Filled.ContentCopy,
                    null
                )
            },
            modifier = if(index++.isOdd()) backAlt else Modifier
        )

    } else {
        /*
        复读、释义、造句
         */

        // 以句号结尾的标签文本为句子，否则为单词
        var repeatOnce = false
        // Both flags start false and only change for a non-blank tag in exploded mode. With both
        // false, only the copy item follows.
        var repeatThreeTimes = false

        // Exploded mode is only considered while chat is on. With chat off, only auto play, play all
        // and copy are shown.
        if (exploded) {

            // The blank check also keeps last() below from throwing on an empty string.
            if (tagText.value.isNotBlank()) {
                // For example, "apple" does not end in '.', so it is treated as a word and gets
                // the repeat-thrice item.
                repeatThreeTimes = tagText.value.last() != '.'
                // The two flags are always opposite once a non-blank tag is read, so exactly one
                // repeat item is shown.
                repeatOnce = repeatThreeTimes.not()

                // For example, the sentence "Good morning." becomes "Good morning". The trailing
                // period is dropped before the text goes into any instruction or the clipboard.
                defaultText = if (repeatThreeTimes) tagText.value else tagText.value.dropLast(1)
            } else {
                // With a blank tag, the meaning and sentence items are hidden by their blank
                // checks and the copy item copies an empty string.
                defaultText = ""
            }
        }

        // 翻译成中文
        if (exploded.not() || repeatOnce) {
            // Translation is offered for the whole message or for a tagged sentence, but not for a
            // single word. Like the first item in the chat-off branch, it takes no modifier, so it
            // always sits at index 0 when shown.
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.chat_translate_text)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        // If the talk is not ready, the click only closes the menu and sends
                        // nothing. Each instruction item sends an empty byte array as the second
                        // argument.
                        viewModel.userTalkAsk(
                            Instruction.translate2Chinese(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                leadingIcon = {
                    Icon(
                        Icons.Outlined.RecordVoiceOver,
                        null
                    )
                }
            )
            // Because translate is shown at index 0, the next item lands on index 1 and gets the
            // alternate background.
            index++
        }

        /*
        具体释义
         */
        if (defaultText.isBlank().not()) {
            // A blank working text hides this item. This happens for an empty message, or a blank
            // tag in exploded mode.
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.tag_text_what_means)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        // The working text is read when the item is clicked. It is never
                        // reassigned after the branch above, so it matches what the menu was built
                        // from.
                        viewModel.userTalkAsk(
                            Instruction.whatsMeans(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Difference,
                        null
                    )
                }
            )
        }


        /*
        造句
         */
        if (exploded) {
            // Sentence-making is offered only for a tag. For a word tag such as "apple", it
            // follows the meaning item at index 1 with the alternate background.
            if (defaultText.isBlank().not()) {
                // The post-increment reads the current index for the background and then advances
                // it. This keeps the stripes alternating even when earlier items were skipped.
                DropdownMenuItem(
                    text = { Text(text = stringResource(id = R.string.tag_text_make_sentence)) },
                    onClick = {
                        if (viewModel.isTalkReady) {
                            // The tag text sent here has already lost its trailing period if it
                            // was a sentence.
                            viewModel.userTalkAsk(
                                Instruction.makeSentence(
                                    defaultText
                                ), ByteArray(0)
                            )
                        }
                        expanded.value = false
                    },
                    modifier = if (index++.isOdd()) backAlt else Modifier,
                    leadingIcon = {
                        Icon(
                            Icons.Outlined.AddCircle,
                            null
                        )
                    }
                )
            }
        }

        /*
        重复一次
         */
        if (repeatOnce) {
            // For a sentence tag, the order is translate 0, meaning 1, sentence 2, repeat once 3
            // (alternate), then copy 4.
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.tag_text_repeat_once)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        // The sentence text goes into the repeat-once instruction without its
                        // final period.
                        viewModel.userTalkAsk(
                            Instruction.repeatOnce(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.LooksOne,
                        null
                    )
                }
            )
        }

        /*
        重复三次
         */
        if (repeatThreeTimes) {
            // For a word tag, the order is meaning 0, sentence 1, repeat thrice 2, then copy 3
            // (alternate).
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.tag_text_repeat_thrice)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        // The word is sent as-is, since no period was stripped.
                        viewModel.userTalkAsk(
                            Instruction.repeatThrice(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Filter3,
                        null
                    )
                }
            )
        }

        /*
        normally
         */
        if (exploded.not()) {
            // The normal, slow and explode items appear only for the whole message, never for
            // a tag.
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.chat_repeat_normally)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        // Outside exploded mode, the working text is still the whole message text.
                        // For a non-blank message, this item follows translate 0 and meaning 1, so
                        // it sits at index 2 with the plain background.
                        viewModel.userTalkAsk(
                            Instruction.repeatNormally(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Grain,
                        null
                    )
                }
            )

            // This item is at index 3 with the alternate background, after normal speed. Explode
            // then takes index 4 and copy takes index 5.
            DropdownMenuItem(
                text = { Text(text = stringResource(id = R.string.chat_repeat_slowly)) },
                onClick = {
                    if (viewModel.isTalkReady) {
                        viewModel.userTalkAsk(
                            Instruction.repeatSlowly(
                                defaultText
                            ), ByteArray(0)
                        )
                    }
                    expanded.value = false
                },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Grain,
                        null
                    )
                }
            )

            /*
             拆分单词
             */

            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.chat_explode_text)) },
                onClick = { explodeMessageIfReady(viewModel, message, expanded) },
                modifier = if (index++.isOdd()) backAlt else Modifier,
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Feedback,
                        null
                    )
                }
            )
        }
    }

    /*
     复制
      */

    // 复制到剪贴板
    DropdownMenuItem(
        text = { Text(text = stringResource(R.string.chat_copy_text)) },
        onClick = { copyMessageText(context, defaultText, expanded) },
        modifier = if (index++.isOdd()) backAlt else Modifier,
        leadingIcon = {
            Icon(
                Icons.Outlined.Share,
                null
            )
        }
    )
}
