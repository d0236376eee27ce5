package com.solmenia.magpie.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowBackImageConstraint(
    private val backImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Unlike TopToParentConstraint, the width is left unset, so it keeps its own width while
        // centred.
        constrainAs.top.linkTo(backImage.bottom)
        constrainAs.linkTo(constrainAs.parent.start, constrainAs.parent.end)
    }
}
