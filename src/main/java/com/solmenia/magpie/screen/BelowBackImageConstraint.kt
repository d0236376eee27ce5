/*
 * Places a composable directly under backImage and centres it horizontally between the parent's
 * start and end edges, with no margins.
 */
package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowBackImageConstraint(
    private val backImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(backImage.bottom)
        scope.linkTo(scope.parent.start, scope.parent.end)
    }
}
