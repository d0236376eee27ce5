/*
 * Pins a composable 22dp from the parent start and places it vertically between the parent top and
 * backImage's bottom, 30% of the way down that gap.
 */
package com.solmenia.magpie.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BackImageStartConstraint (
    private val backImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 22.dp)
        scope.linkTo(scope.parent.top, backImage.bottom, bias = 0.3F)
    }
}
