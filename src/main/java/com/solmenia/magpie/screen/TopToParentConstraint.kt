/*
 * Anchors a composable to the parent's top, centres it horizontally, and stretches its width to
 * span the parent's start and end.
 */
package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object TopToParentConstraint: (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.linkTo(scope.parent.start, scope.parent.end)
        scope.width = Dimension.fillToConstraints
    }
}
