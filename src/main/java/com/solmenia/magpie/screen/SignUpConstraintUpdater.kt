/*
 * Captures the layout scope's constraints as a new set each time it is invoked: the first call
 * seeds both start and end states, and later calls send the set through the channel.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class SignUpConstraintUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        updateConstraintSets()
    }

    private fun updateConstraintSets() {
        val constraintSet = RawConstraintSet(scope.containerObject.clone())

        // If either state is still null, both are reseeded.
        if (start.value != null && end.value != null) {
            channel.trySend(constraintSet)
        } else {
            // First pass: seed both the start and end sets with the current constraints
            start.value = constraintSet
            // End shares the very instance just stored in start.
            end.value = start.value
        }
    }
}
