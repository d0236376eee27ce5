/*
 * After a one-second wait, plays the audio of the message that the first listening question points
 * to.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel

import kotlinx.coroutines.delay

internal suspend fun playFirstListeningQuestion (viewMdl: PieViewModel, talk: TalkModel) {
	delay(1000)

	// Nothing plays when listening is null or has no questions.
	viewMdl.listening.value?.questions?.
			firstOrNull()?.let { firstQuestion ->
		val index = firstQuestion.index
		viewMdl.startPlay(talk.messages[index].audio.name)
	}
}
