/*
 * Plays a bot message's audio after stopping any current playback; non-bot messages are ignored.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.audio.PlayStatus
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel

internal fun playBotMessage (m: TalkModel.Message,
		viewMdl: PieViewModel, playStat: PlayStatus
) {
	if (m.isBot) {
		if (viewMdl.isPlaying) viewMdl.stopPlay()
		// A message whose name matches playStat.audio is only stopped, not restarted.
		if (m.audio.name != playStat.audio) viewMdl.startPlay(m.audio.name)
	}
}
