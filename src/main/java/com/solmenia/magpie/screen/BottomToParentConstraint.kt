/*
 * Anchors a composable to the parent's bottom and centres it horizontally between the parent's
 * edges.
 */
package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope

internal object BottomToParentConstraint: (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.bottom.linkTo(scope.parent.bottom)
        scope.linkTo(scope.parent.start, scope.parent.end)
    }
}
